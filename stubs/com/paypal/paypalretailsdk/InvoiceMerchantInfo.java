package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;

/** Stand-in for the SDK's InvoiceMerchantInfo wrapper; the app only passes it through as a type. */
public class InvoiceMerchantInfo extends PayPalRetailObject {
    InvoiceMerchantInfo(V8Object jsValue) {
        super(jsValue);
    }
}
