package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;

/** Stand-in for the SDK's PaymentDevice wrapper: a connected card reader. */
public class PaymentDevice extends PayPalRetailObject {
    PaymentDevice(V8Object jsValue) {
        super(jsValue);
    }

    /** null when the reader needs no update. */
    public DeviceUpdate getPendingUpdate() {
        return getJsObject("pendingUpdate", DeviceUpdate.class);
    }
}
