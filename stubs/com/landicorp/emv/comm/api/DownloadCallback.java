package com.landicorp.emv.comm.api;

/**
 * Stands in for the Landi comm library's DownloadCallback; the USB transports only name the type.
 */
public interface DownloadCallback {
}
