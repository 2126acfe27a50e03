package com.alrevel.data.json;

/**
 * Template object to define electronic draft details
 */
public class PaymentElectronicBankDraft extends BaseModel {

    /**
     * All fields are strings, so leading zeros in account or routing numbers are kept.
     */
    public String accountHolderName;
    public String accountNumber;
    public String draftNumber;
    public String routingNumber;
}
