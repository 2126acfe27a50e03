package com.alrevel.data.json;

/**
 * Template object to define bank draft details
 */
public class PaymentBankDraft extends BaseModel {

    /**
     * Only the draft number; electronic drafts use PaymentElectronicBankDraft with account
     * details.
     */
    public String draftNumber;
}
