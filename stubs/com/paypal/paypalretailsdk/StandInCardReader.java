package com.paypal.paypalretailsdk;

import java.time.Year;

/**
 * Stand-in for the physical card reader the SDK finds and pairs with. Its state is settings:
 * whether it is in range, the card it holds, a pending required firmware update, and a number of
 * connection attempts that fail before one succeeds. reset() restores the defaults: in range, a
 * valid Visa test card, no update, no failures.
 */
public final class StandInCardReader {
    static final String READER_ID = "PayPal Reader 4F2A";
    static final String READER_DESCRIPTION = "Chip and swipe card reader";
    static final String READER_IMAGE = "sdk_reader_chip_swipe";

    private static boolean inRange;
    private static String cardNumber;
    private static String cardExpiry;
    private static String cardholderName;
    private static boolean updatePending;
    private static int failingConnects;

    static {
        reset();
    }

    private StandInCardReader() {
    }

    public static synchronized void reset() {
        inRange = true;
        setCard("4111111111111111", String.format("12%02d", (Year.now().getValue() + 3) % 100), "TEST CARDHOLDER");
        updatePending = false;
        failingConnects = 0;
    }

    /** false: no reader is found by a scan ("no reader present"). */
    public static synchronized void setInRange(boolean value) {
        inRange = value;
    }

    /** The card the reader reads next: number, expiry as MMYY, holder name. */
    public static synchronized void setCard(String number, String expiryMMYY, String holderName) {
        cardNumber = number;
        cardExpiry = expiryMMYY;
        cardholderName = holderName;
    }

    /** true: the reader reports a required update, installed when the app accepts the offer. */
    public static synchronized void setUpdatePending(boolean value) {
        updatePending = value;
    }

    /** The next count connection attempts fail (reader busy or out of range). */
    public static synchronized void setFailingConnects(int count) {
        failingConnects = count;
    }

    static synchronized boolean isInRange() {
        return inRange;
    }

    static synchronized boolean isUpdatePending() {
        return updatePending;
    }

    static synchronized void installUpdate() {
        updatePending = false;
    }

    /** One connection attempt: refused while failures are left or the reader is out of range. */
    static synchronized boolean acceptConnection() {
        if (failingConnects > 0) {
            failingConnects--;
            return false;
        }
        return inRange;
    }

    /** The card as read: number, expiry (MMYY), holder. */
    static synchronized String[] readCard() {
        return new String[] {cardNumber, cardExpiry, cardholderName};
    }
}
