package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;

/** Stand-in for the SDK's InvoicePaymentTerm wrapper; the app only passes it through as a type. */
public class InvoicePaymentTerm extends PayPalRetailObject {
    InvoicePaymentTerm(V8Object jsValue) {
        super(jsValue);
    }
}
