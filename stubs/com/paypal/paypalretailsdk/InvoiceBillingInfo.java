package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;

/** Stand-in for the SDK's InvoiceBillingInfo wrapper; the app only passes it through as a type. */
public class InvoiceBillingInfo extends PayPalRetailObject {
    InvoiceBillingInfo(V8Object jsValue) {
        super(jsValue);
    }
}
