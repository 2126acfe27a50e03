/*
 * Variant of the HID manager that frames each write with a type byte and an explicit length. It
 * keeps its own singleton and version string, and its static getInstance methods hide the
 * parent's, so calls made through this class return the TLV instance. Open asks the USB layer for
 * TLV parsing, and writes go out as type-17 frames. Received type-17 and type-18 frames are copied
 * and routed to onReceive and onProgress on the shared callback.
 */
package com.landicorp.emv.comm.api;

import android.content.Context;
import android.util.Log;

import com.landicorp.usb.manager.UsbCallback;
import com.landicorp.usb.parser.ParserThread;

public class UsbManager_TLV extends UsbManager_HID implements UsbCallback
{
    /**
     * Kept apart from the parent's hidInstance; both can exist at once and share the parent's
     * static context.
     */
    private static UsbManager_TLV tlvInstance = null;
    private static String tlvLibVersion = "1.1.6.1008";
    protected UsbManager_TLV(Context context) {
        super(context);
    }


    /**
     * Static methods hide rather than override the parent's, so which singleton a caller gets
     * depends on the class named in the call.
     */
    public static UsbManager_HID getInstance() {
        return getTlvInstance();
    }

    public static UsbManager_HID getInstance(Context context) {
        return getTlvInstance(context);
    }

    public static String getLibVersion() {
        return tlvLibVersion;
    }
    /**
     * Creates the instance lazily as the parent does: a null context with no instance yet yields
     * null.
     */
    public static synchronized UsbManager_TLV getTlvInstance(Context context) {
        Log.d("UsbManager_TLV", "UsbManager_TLV version=" + tlvLibVersion);
        if (tlvInstance != null) {
            return tlvInstance;
        } else {
            if (context != null) {
                tlvInstance = new UsbManager_TLV(context);
            }

            return tlvInstance;
        }
    }

    public static synchronized UsbManager_TLV getTlvInstance() {
        if (tlvInstance != null) {
            return tlvInstance;
        } else {
            return null;
        }
    }

    /**
     * Copies the first length bytes, so length must not exceed data.length or the copy throws.
     * Type 17 goes to onReceive and type 18 to onProgress; any other type is dropped after the
     * null check.
     */
    public void onReceive(byte type, int length, byte[] data) {
        Log.d("UsbManager_TLV", "TLV onReceive: suceess! type:[" + type + "]len:[" + length + "]data:[" + data + "]");
        if (this.mCallBack == null) {
            Log.e("UsbManager_TLV", "TLV onReceive: fail, CallBack is null");
        } else {
            if (type == 17) {
                byte[] received = new byte[length];

                for(int i = 0; i < length; ++i) {
                    received[i] = data[i];
                }

                this.mCallBack.onReceive(received);
                Log.d("UsbManager_TLV", "TLV onReceive recvData=" + received);
            } else if (type == 18) {
                byte[] received = new byte[length];

                for(int i = 0; i < length; ++i) {
                    received[i] = data[i];
                }

                this.mCallBack.onProgress(received);
                Log.d("UsbManager_TLV", "TLV onProgress recvData=" + received);
            }

        }
    }

    /**
     * Handles state as the parent does but asks the USB layer for TLV parsing, so incoming frames
     * reach onReceive with their type byte.
     */
    protected int openDevice(CommunicationCallBack cb, CommunicationMode mode) {
        int ret = this.mUsbManager.openDevice(this, ParserThread.UsbMode.MODE_TLV);
        if (ret == 0) {
            this.mOpenFlag = true;
            this.mCallBack = cb;
            this.mCommMode = mode;
            Log.d("UsbManager_TLV", "TLV OpenDevice: success");
            this.mbIsconnected = true;
            return 0;
        } else {
            Log.e("UsbManager_TLV", "TLV OpenDevice: fail, ret=" + ret);
            return ret;
        }
    }

    protected int WriteDevice(byte[] sendDate) {
        // Example: a 3-byte payload goes out as type 17 with length 3, and onReceive uses the same
        // type 17 to recognise replies.
        int ret = this.mUsbManager.writeDevice((byte)17, sendDate.length, sendDate, TIME_OUT);
        if (ret < 0) {
            Log.e("UsbManager_TLV", "TLV exchangeData: fail, ret=" + ret);
            return ret;
        } else {
            Log.d("UsbManager_TLV", "TLV exchangeData: success");
            this.mCallBack.onSendOK();
            return 0;
        }
    }

    public DeviceCommunicationChannel getDeviceCommunicationChannel() {
        return DeviceCommunicationChannel.USB_TLV;
    }
}
