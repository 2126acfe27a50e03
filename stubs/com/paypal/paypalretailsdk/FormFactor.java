package com.paypal.paypalretailsdk;

/** Stand-in for the SDK's FormFactor enum; it crosses to the JS side as its int value. */
public enum FormFactor {
    MagneticCardSwipe(0),
    Chip(1),
    Contactless(2),
    ManualCardEntry(3);

    private final int value;

    FormFactor(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
