package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;

/** Stand-in for the SDK's SdkEnvironmentInfo wrapper; the app only passes it through as a type. */
public class SdkEnvironmentInfo extends PayPalRetailObject {
    SdkEnvironmentInfo(V8Object jsValue) {
        super(jsValue);
    }
}
