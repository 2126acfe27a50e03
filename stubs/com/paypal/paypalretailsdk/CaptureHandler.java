package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;

/** Stand-in for the SDK's CaptureHandler wrapper; the app only passes it through as a type. */
public class CaptureHandler extends PayPalRetailObject {
    CaptureHandler(V8Object jsValue) {
        super(jsValue);
    }
}
