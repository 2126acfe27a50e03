package com.landicorp.emv.comm.api;

/**
 * Stands in for the Landi comm library's DeviceInfo; the USB transports only name the type.
 */
public class DeviceInfo {
}
