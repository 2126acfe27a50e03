package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;

/** Stand-in for the SDK's InvoiceItem wrapper; the app only passes it through as a type. */
public class InvoiceItem extends PayPalRetailObject {
    InvoiceItem(V8Object jsValue) {
        super(jsValue);
    }
}
