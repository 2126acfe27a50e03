package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;

/** Stand-in for the SDK's InvoiceTemplate: an Invoice the JS side marks with _native = "InvoiceTemplate". */
public class InvoiceTemplate extends Invoice {
    InvoiceTemplate(V8Object jsValue) {
        super(jsValue);
    }
}
