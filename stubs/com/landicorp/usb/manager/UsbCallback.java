package com.landicorp.usb.manager;

/**
 * Stands in for the Landi USB library's callback: frames and errors coming from the reader.
 */
public interface UsbCallback {
    void onError(int code);

    void onReceive(byte type, int length, byte[] data);
}
