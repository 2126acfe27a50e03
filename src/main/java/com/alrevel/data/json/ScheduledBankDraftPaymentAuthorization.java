package com.alrevel.data.json;

/**
 * Template object to be used for bank draft scheduled payments
 */
public class ScheduledBankDraftPaymentAuthorization extends BaseModel {

    public Double amount;
    public PaymentBankDraft bankDraft;
    public String currencyLiteral;
    /**
     * scheduled is what separates this from BankDraftPaymentAuthorization; other fields match.
     */
    public String scheduled;
    public String type;
}
