package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;

/** Stand-in for the SDK's TransactionRecord wrapper: the result of an approved payment. */
public class TransactionRecord extends PayPalRetailObject {
    TransactionRecord(V8Object jsValue) {
        super(jsValue);
    }

    public String getTransactionNumber() {
        return getJsString("transactionNumber");
    }

    public String getAuthCode() {
        return getJsString("authCode");
    }

    /** The processor's numeric response code as a string ("00" approved). */
    public String getResponseCode() {
        return getJsString("responseCode");
    }

    public Card getCard() {
        return getJsObject("card", Card.class);
    }
}
