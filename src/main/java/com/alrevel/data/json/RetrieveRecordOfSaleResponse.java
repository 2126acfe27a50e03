/*
 * Wraps a RetrieveRecordOfSale in the field retrieveRecordOfSaleResponse.
 */
package com.alrevel.data.json;

public class RetrieveRecordOfSaleResponse extends BaseModel {

    public RetrieveRecordOfSale retrieveRecordOfSaleResponse;
}
