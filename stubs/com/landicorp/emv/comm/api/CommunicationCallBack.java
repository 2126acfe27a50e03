package com.landicorp.emv.comm.api;

/**
 * Stands in for the Landi comm library's transport callback: send done, data, progress, errors.
 */
public interface CommunicationCallBack {
    void onSendOK();

    void onReceive(byte[] data);

    void onError(int code, String message);

    void onProgress(byte[] data);
}
