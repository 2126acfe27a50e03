package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;

/** Stand-in for the SDK's BraintreeManager wrapper; the app only passes it through as a type. */
public class BraintreeManager extends PayPalRetailObject {
    BraintreeManager(V8Object jsValue) {
        super(jsValue);
    }
}
