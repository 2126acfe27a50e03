package com.landicorp.emv.comm.api;

/**
 * Stands in for the Landi comm library's link modes; the USB transports only work duplex.
 */
public enum CommunicationMode {
    MODE_DUPLEX,
    MODE_HALF_DUPLEX
}
