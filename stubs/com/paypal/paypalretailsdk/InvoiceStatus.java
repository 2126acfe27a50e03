package com.paypal.paypalretailsdk;

/** Stand-in for the SDK's InvoiceStatus enum; it crosses to the JS side as its int value. */
public enum InvoiceStatus {
    DRAFT(0),
    SENT(1),
    PAID(2),
    CANCELLED(3),
    REFUNDED(4);

    private final int value;

    InvoiceStatus(int value) {
        this.value = value;
    }

    /** An unknown value gives the first constant. */
    public static InvoiceStatus fromInt(int value) {
        for (InvoiceStatus item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return values()[0];
    }
}
