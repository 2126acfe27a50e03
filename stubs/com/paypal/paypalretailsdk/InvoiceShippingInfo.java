package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;

/** Stand-in for the SDK's InvoiceShippingInfo wrapper; the app only passes it through as a type. */
public class InvoiceShippingInfo extends PayPalRetailObject {
    InvoiceShippingInfo(V8Object jsValue) {
        super(jsValue);
    }
}
