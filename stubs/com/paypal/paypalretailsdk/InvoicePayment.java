package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;

/** Stand-in for the SDK's InvoicePayment wrapper; the app only passes it through as a type. */
public class InvoicePayment extends PayPalRetailObject {
    InvoicePayment(V8Object jsValue) {
        super(jsValue);
    }
}
