package com.landicorp.emv.comm.api;

/**
 * Stands in for the Landi comm library's base of all transports; the USB transports need nothing
 * from it.
 */
public abstract class CommunicationManagerBase {
}
