package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;

/** Stand-in for the SDK's InvoiceNotification wrapper; the app only passes it through as a type. */
public class InvoiceNotification extends PayPalRetailObject {
    InvoiceNotification(V8Object jsValue) {
        super(jsValue);
    }
}
