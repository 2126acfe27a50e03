package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;

/** Stand-in for the SDK's InvoiceRefund wrapper; the app only passes it through as a type. */
public class InvoiceRefund extends PayPalRetailObject {
    InvoiceRefund(V8Object jsValue) {
        super(jsValue);
    }
}
