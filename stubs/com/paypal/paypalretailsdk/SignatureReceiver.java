package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;

/** Stand-in for the SDK's SignatureReceiver wrapper; the app only passes it through as a type. */
public class SignatureReceiver extends PayPalRetailObject {
    SignatureReceiver(V8Object jsValue) {
        super(jsValue);
    }
}
