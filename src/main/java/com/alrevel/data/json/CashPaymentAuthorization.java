package com.alrevel.data.json;

import com.alrevel.utilites.PreferenceUtils;

/**
 * Template object to be used for a cash payment
 */
public class CashPaymentAuthorization extends BaseModel {

    public Double amount;
    public String currencyLiteral;
    /**
     * type is fixed to Cash here, while callers set it on the other templates.
     */
    public String type = "Cash";

    /**
     * Currency comes from stored preferences when the object is built, not from the caller.
     */
    public CashPaymentAuthorization(double amnt) {
        amount = amnt;
        currencyLiteral = PreferenceUtils.getInstance().getCurrency();
    }
}
