package com.landicorp.usb.parser;

/**
 * Stands in for the Landi USB library's frame parser; the transports only choose its mode.
 */
public final class ParserThread {

    private ParserThread() {
    }

    public enum UsbMode {
        MODE_HID,
        MODE_TLV
    }
}
