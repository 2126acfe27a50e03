package com.alrevel.data.json;

/**
 * Template object to be used for credit card payments
 */
public class ScheduledCardPaymentAuthorization extends BaseModel {

    public Double amount;
    public String currencyLiteral;
    public PaymentCard paymentCard;
    /**
     * Same as CreditCardPaymentAuthorization plus the scheduled value.
     */
    public String scheduled;
    public String type;
}
