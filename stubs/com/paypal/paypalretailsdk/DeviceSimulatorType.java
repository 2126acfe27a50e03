package com.paypal.paypalretailsdk;

/** Stand-in for the SDK's DeviceSimulatorType enum; it crosses to the JS side as its int value. */
public enum DeviceSimulatorType {
    Swipe(0),
    Chip(1);

    private final int value;

    DeviceSimulatorType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
