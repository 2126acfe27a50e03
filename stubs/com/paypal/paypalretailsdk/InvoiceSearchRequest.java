package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;

/** Stand-in for the SDK's InvoiceSearchRequest wrapper; the app only passes it through as a type. */
public class InvoiceSearchRequest extends PayPalRetailObject {
    InvoiceSearchRequest(V8Object jsValue) {
        super(jsValue);
    }
}
