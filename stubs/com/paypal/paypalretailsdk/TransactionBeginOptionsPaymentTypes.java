package com.paypal.paypalretailsdk;

/** Stand-in for the SDK's TransactionBeginOptionsPaymentTypes enum; it crosses to the JS side as its int value. */
public enum TransactionBeginOptionsPaymentTypes {
    card(0),
    keyIn(1),
    cash(2),
    check(3);

    private final int value;

    TransactionBeginOptionsPaymentTypes(int value) {
        this.value = value;
    }

    /** An unknown value gives the first constant. */
    public static TransactionBeginOptionsPaymentTypes fromInt(int value) {
        for (TransactionBeginOptionsPaymentTypes item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return values()[0];
    }
}
