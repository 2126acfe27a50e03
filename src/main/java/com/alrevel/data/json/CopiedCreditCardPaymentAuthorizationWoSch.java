package com.alrevel.data.json;

/**
 * Template object to be used for a credit card payment
 */
public class CopiedCreditCardPaymentAuthorizationWoSch extends BaseModel {

    /**
     * Same as CopiedCreditCardPaymentAuthorization but with no scheduled field.
     */
    public Double amount;
    public String currencyLiteral;
    public PaymentCard paymentCard;
    public Long referenceId;
    public String type;
}
