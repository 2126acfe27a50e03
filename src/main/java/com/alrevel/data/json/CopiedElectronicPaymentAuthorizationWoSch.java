package com.alrevel.data.json;

/**
 * Template object to be used for electronic draft payments
 */
public class CopiedElectronicPaymentAuthorizationWoSch extends BaseModel {

    /**
     * Copied electronic draft template with referenceId but no scheduled field.
     */
    public Double amount;
    public String currencyLiteral;
    public PaymentElectronicBankDraft eftRecord;
    public Long referenceId;
    public String type;
}
