package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;

/** Stand-in for the SDK's AccountSummary wrapper; the app only passes it through as a type. */
public class AccountSummary extends PayPalRetailObject {
    AccountSummary(V8Object jsValue) {
        super(jsValue);
    }
}
