package com.paypal.paypalretailsdk;

/** Stand-in for the SDK's PaymentState enum; it crosses to the JS side as its int value. */
public enum PaymentState {
    idle(0),
    inProgress(1),
    retry(2),
    complete(3);

    private final int value;

    PaymentState(int value) {
        this.value = value;
    }

    /** An unknown value gives the first constant. */
    public static PaymentState fromInt(int value) {
        for (PaymentState item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return values()[0];
    }
}
