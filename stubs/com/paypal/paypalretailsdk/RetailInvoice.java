package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;

/** Stand-in for the SDK's RetailInvoice: an Invoice the JS side marks with _native = "RetailInvoice". */
public class RetailInvoice extends Invoice {
    RetailInvoice(V8Object jsValue) {
        super(jsValue);
    }
}
