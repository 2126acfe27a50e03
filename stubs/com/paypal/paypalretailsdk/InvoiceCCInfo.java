package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;

/** Stand-in for the SDK's InvoiceCCInfo wrapper; the app only passes it through as a type. */
public class InvoiceCCInfo extends PayPalRetailObject {
    InvoiceCCInfo(V8Object jsValue) {
        super(jsValue);
    }
}
