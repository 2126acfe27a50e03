package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;

/** Stand-in for the SDK's InvoiceCustomAmount wrapper; the app only passes it through as a type. */
public class InvoiceCustomAmount extends PayPalRetailObject {
    InvoiceCustomAmount(V8Object jsValue) {
        super(jsValue);
    }
}
