package com.paypal.paypalretailsdk;

/** Stand-in for the SDK's ReceiptScreenOrientation enum; it crosses to the JS side as its int value. */
public enum ReceiptScreenOrientation {
    portrait(0),
    landscape(1);

    private final int value;

    ReceiptScreenOrientation(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** An unknown value gives the first constant. */
    public static ReceiptScreenOrientation fromInt(int value) {
        for (ReceiptScreenOrientation item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return values()[0];
    }
}
