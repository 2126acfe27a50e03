package com.alrevel.data.json;

/**
 * Template object to be used for a credit card payment
 */
public class CopiedCreditCardPaymentAuthorization extends BaseModel {

    public Double amount;
    public String currencyLiteral;
    public PaymentCard paymentCard;
    public Long referenceId;
    public String type;
    /**
     * scheduled starts null; the WoSch variant leaves this field out entirely.
     */
    public String scheduled = null;
}
