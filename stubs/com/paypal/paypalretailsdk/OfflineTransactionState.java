package com.paypal.paypalretailsdk;

/** Stand-in for the SDK's OfflineTransactionState enum; it crosses to the JS side as its int value. */
public enum OfflineTransactionState {
    active(0),
    inactive(1);

    private final int value;

    OfflineTransactionState(int value) {
        this.value = value;
    }

    /** An unknown value gives the first constant. */
    public static OfflineTransactionState fromInt(int value) {
        for (OfflineTransactionState item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return values()[0];
    }
}
