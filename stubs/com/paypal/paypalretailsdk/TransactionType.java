package com.paypal.paypalretailsdk;

/** Stand-in for the SDK's TransactionType enum; it crosses to the JS side as its int value. */
public enum TransactionType {
    Sale(0),
    Auth(1),
    Refund(2);

    private final int value;

    TransactionType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** An unknown value gives the first constant. */
    public static TransactionType fromInt(int value) {
        for (TransactionType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return values()[0];
    }
}
