package com.alrevel.data.json;

/**
 * Template object to be used for submitting a payment
 */
public class PaymentAuthorization extends BaseModel {

    public Double amount;
    public String currencyLiteral;
    /**
     * A String here, while the copied templates carry a Long referenceId.
     */
    public String refernceId;
    public String scheduled;
    public String type;
}
