package com.paypal.paypalretailsdk;

/** Stand-in for the SDK's SimulatorUseCase enum; it crosses to the JS side as its int value. */
public enum SimulatorUseCase {
    Approved(0),
    Declined(1);

    private final int value;

    SimulatorUseCase(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
