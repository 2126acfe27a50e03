package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;

/** Stand-in for the SDK's InvoiceMetaData wrapper; the app only passes it through as a type. */
public class InvoiceMetaData extends PayPalRetailObject {
    InvoiceMetaData(V8Object jsValue) {
        super(jsValue);
    }
}
