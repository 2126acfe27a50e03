package com.alrevel.data.json;

/**
 * Template object to be used for electronic draft scheduled payments
 */
public class ScheduledElectronicPaymentAuthorization extends BaseModel {

    public Double amount;
    public String currencyLiteral;
    public PaymentElectronicBankDraft eftRecord;
    /**
     * Same as ElectronicPaymentAuthorization plus the scheduled value.
     */
    public String scheduled;
    public String type;
}
