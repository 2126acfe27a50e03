package com.alrevel.data.json;

/**
 * Template object to be used for electronic draft payments
 */
public class ElectronicPaymentAuthorization extends BaseModel {

    /**
     * Immediate electronic draft template; the scheduled variant adds a scheduled field.
     */
    public Double amount;
    public String currencyLiteral;
    public PaymentElectronicBankDraft eftRecord;
    public String type;
}
