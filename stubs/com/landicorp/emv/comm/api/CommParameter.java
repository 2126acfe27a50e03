package com.landicorp.emv.comm.api;

/**
 * Stands in for the Landi comm library's CommParameter; the USB transports only name the type.
 */
public class CommParameter {
}
