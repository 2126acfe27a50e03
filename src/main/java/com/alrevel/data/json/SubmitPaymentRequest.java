/*
 * Pairs a payment authorization of any type T with a record-of-sale id; isRecurring starts as
 * false.
 */
package com.alrevel.data.json;

public class SubmitPaymentRequest<T> extends BaseModel {

    public Boolean isRecurring;
    public T paymentAuthorization;
    public Long recordOfSaleId;

    public SubmitPaymentRequest() {
        isRecurring = false;
    }
}
