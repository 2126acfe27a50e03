package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;

/** Stand-in for the SDK's TokenExpirationHandler wrapper; the app only passes it through as a type. */
public class TokenExpirationHandler extends PayPalRetailObject {
    TokenExpirationHandler(V8Object jsValue) {
        super(jsValue);
    }
}
