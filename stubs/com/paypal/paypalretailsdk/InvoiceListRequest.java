package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;

/** Stand-in for the SDK's InvoiceListRequest wrapper; the app only passes it through as a type. */
public class InvoiceListRequest extends PayPalRetailObject {
    InvoiceListRequest(V8Object jsValue) {
        super(jsValue);
    }
}
