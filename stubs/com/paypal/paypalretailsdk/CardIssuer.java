package com.paypal.paypalretailsdk;

/** Stand-in for the SDK's CardIssuer enum; it crosses to the JS side as its int value. */
public enum CardIssuer {
    Unknown(0),
    Visa(1),
    MasterCard(2),
    Amex(3),
    Discover(4);

    private final int value;

    CardIssuer(int value) {
        this.value = value;
    }

    /** An unknown value gives the first constant. */
    public static CardIssuer fromInt(int value) {
        for (CardIssuer item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return values()[0];
    }
}
