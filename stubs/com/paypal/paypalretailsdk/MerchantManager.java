package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;

/** Stand-in for the SDK's MerchantManager wrapper; the app only passes it through as a type. */
public class MerchantManager extends PayPalRetailObject {
    MerchantManager(V8Object jsValue) {
        super(jsValue);
    }
}
