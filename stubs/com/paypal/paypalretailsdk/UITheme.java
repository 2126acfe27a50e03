package com.paypal.paypalretailsdk;

/** Stand-in for the SDK's UITheme enum; it crosses to the JS side as its int value. */
public enum UITheme {
    dark(0),
    light(1);

    private final int value;

    UITheme(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** An unknown value gives the first constant. */
    public static UITheme fromInt(int value) {
        for (UITheme item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return values()[0];
    }
}
