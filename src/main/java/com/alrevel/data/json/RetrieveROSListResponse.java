/*
 * Wraps a RetrieveRecordOfSaleList in the field retrieveRecordOfSaleListResponse.
 */
package com.alrevel.data.json;

public class RetrieveROSListResponse extends BaseModel {

    public RetrieveRecordOfSaleList retrieveRecordOfSaleListResponse;
}
