/*
 * Wraps a single RecordOfSaleInfos in the field recordOfSaleInfo.
 */
package com.alrevel.data.json;

public class RetrieveRecordOfSale extends BaseModel {
    public RecordOfSaleInfos recordOfSaleInfo;
}
