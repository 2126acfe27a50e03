package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;

/** Stand-in for the SDK's PayPalErrorInfo wrapper; the app only passes it through as a type. */
public class PayPalErrorInfo extends PayPalRetailObject {
    PayPalErrorInfo(V8Object jsValue) {
        super(jsValue);
    }
}
