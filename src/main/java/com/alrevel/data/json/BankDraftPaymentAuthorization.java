package com.alrevel.data.json;

/**
 * Template object to be used for bank draft payments
 */
public class BankDraftPaymentAuthorization extends BaseModel {

    /**
     * Boxed Double lets amount stay null until set, instead of defaulting to 0.
     */
    public Double amount;
    public PaymentBankDraft bankDraft;
    public String currencyLiteral;
    public String type;
}
