package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;

/** Stand-in for the SDK's CardInsertedHandler wrapper; the app only passes it through as a type. */
public class CardInsertedHandler extends PayPalRetailObject {
    CardInsertedHandler(V8Object jsValue) {
        super(jsValue);
    }
}
