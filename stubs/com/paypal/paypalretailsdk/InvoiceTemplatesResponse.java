package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;

/** Stand-in for the SDK's InvoiceTemplatesResponse wrapper; the app only passes it through as a type. */
public class InvoiceTemplatesResponse extends PayPalRetailObject {
    InvoiceTemplatesResponse(V8Object jsValue) {
        super(jsValue);
    }
}
