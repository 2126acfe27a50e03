package com.alrevel.data.json;

/**
 * Template object to be used for swiped credit card payment
 */
public class SwipedCreditCardPaymentAuthorization extends BaseModel {

    public Double amount;
    public String currencyLiteral;
    public SwipedPaymentCard paymentCard;
    /**
     * Carries a paymentTransaction record alongside the card, unlike
     * CreditCardPaymentAuthorization.
     */
    public PaymentTransaction paymentTransaction;
    public String type;
}
