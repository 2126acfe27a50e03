package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;

/** Stand-in for the SDK's InvoiceAttachment wrapper; the app only passes it through as a type. */
public class InvoiceAttachment extends PayPalRetailObject {
    InvoiceAttachment(V8Object jsValue) {
        super(jsValue);
    }
}
