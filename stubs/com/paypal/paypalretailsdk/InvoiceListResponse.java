package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;

/** Stand-in for the SDK's InvoiceListResponse wrapper; the app only passes it through as a type. */
public class InvoiceListResponse extends PayPalRetailObject {
    InvoiceListResponse(V8Object jsValue) {
        super(jsValue);
    }
}
