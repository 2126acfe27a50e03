package com.alrevel.data.json;

/**
 * Template object to be used for a credit card payment
 */
public class CreditCardPaymentAuthorization extends BaseModel {

    /**
     * Immediate card payment: no scheduled or referenceId field, unlike the scheduled and copied
     * variants.
     */
    public Double amount;
    public String currencyLiteral;
    public PaymentCard paymentCard;
    public String type;
}
