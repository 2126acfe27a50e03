package com.paypal.paypalretailsdk;

/** Stand-in for the SDK's TippingState enum; it crosses to the JS side as its int value. */
public enum TippingState {
    notStarted(0),
    inProgress(1),
    complete(2);

    private final int value;

    TippingState(int value) {
        this.value = value;
    }

    /** An unknown value gives the first constant. */
    public static TippingState fromInt(int value) {
        for (TippingState item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return values()[0];
    }
}
