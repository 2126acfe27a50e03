/*
 * Records a transaction's approval code, id, numeric response code and source id.
 */
package com.alrevel.data.json;

public class PaymentTransaction extends BaseModel {

    public String approvalCode;
    public String id;
    public int responseCode;
    public String sourceId;
}
