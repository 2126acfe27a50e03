package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;

/** Stand-in for the SDK's DeviceConnectorOptions wrapper; the app only passes it through as a type. */
public class DeviceConnectorOptions extends PayPalRetailObject {
    DeviceConnectorOptions(V8Object jsValue) {
        super(jsValue);
    }
}
