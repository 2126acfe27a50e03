package com.paypal.paypalretailsdk;

/** Stand-in for the SDK's logLevel enum; it crosses to the JS side as its int value. */
public enum logLevel {
    error(0),
    warn(1),
    info(2),
    debug(3);

    private final int value;

    logLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
