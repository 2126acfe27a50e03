package com.alrevel.data.json;

/**
 * Template object to be used for a simple credit payment
 */
public class CreditPaymentAuthorization extends BaseModel {

    /**
     * Carries no currencyLiteral, unlike the other card payment templates.
     */
    public Double amount;
    public PaymentCard paymentCard;
    public String type;
}
