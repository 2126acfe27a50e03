package com.alrevel.data.json;

/**
 * Template object to be used for electronic draft payments
 */
public class CopiedElectronicPaymentAuthorization extends BaseModel {

    public Double amount;
    public String currencyLiteral;
    public PaymentElectronicBankDraft eftRecord;
    public Long referenceId;
    /**
     * Adds scheduled to the copied electronic template; the WoSch variant leaves it out.
     */
    public String scheduled;
    public String type;
}
