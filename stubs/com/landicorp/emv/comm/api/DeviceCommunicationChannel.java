package com.landicorp.emv.comm.api;

/**
 * Stands in for the Landi comm library's channel names.
 */
public enum DeviceCommunicationChannel {
    USB_HID,
    USB_TLV
}
