package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;

/** Stand-in for the SDK's Merchant wrapper: the merchant account the JS side initialised. */
public class Merchant extends PayPalRetailObject {
    Merchant(V8Object jsValue) {
        super(jsValue);
    }

    public String getCurrency() {
        return getJsString("currency");
    }
}
