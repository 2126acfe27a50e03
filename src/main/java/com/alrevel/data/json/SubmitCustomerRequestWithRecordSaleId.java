/*
 * Extends the customer request with a record-of-sale id kept as a string.
 */
package com.alrevel.data.json;

public class SubmitCustomerRequestWithRecordSaleId extends SubmitCustomerRequest {
    public String recordOfSaleId;

    public SubmitCustomerRequestWithRecordSaleId(Long recordOfSale) {
        // Concatenation gives 42 as "42", and a null argument as the text "null".
        recordOfSaleId = "" + recordOfSale;
    }
}
