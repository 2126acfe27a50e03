/*
 * Adapts a lower-level USB manager to the CommunicationManagerBase interface in HID mode, as a
 * process-wide singleton. openDevice obtains the USB manager, opens it with this object as its
 * UsbCallback, and records the callback and duplex mode. exchangeData then turns a byte list into
 * an array and writes it. The USB layer reports back through onReceive and onError, which forward
 * to the stored CommunicationCallBack. mOpenFlag and mbIsconnected gate exchangeData and
 * cancelExchange, and closeDevice clears them together. Subclasses change the framing by
 * overriding the protected openDevice and WriteDevice.
 */
package com.landicorp.emv.comm.api;

import android.content.Context;
import android.util.Log;

import com.landicorp.usb.manager.UsbCallback;
import com.landicorp.usb.manager.UsbManagerAPI;
import com.landicorp.usb.parser.ParserThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UsbManager_HID extends CommunicationManagerBase implements UsbCallback
{
    /**
     * cancelExchange reports this through CommunicationCallBack.onError even though it marks
     * success, not a failure.
     */
    public static final int CANCEL_SUCCESS = 12;
    /**
     * onError maps codes -1 to -5, -10 and -11 to messages; FRAME_DATA_LENGTH_ERROR and any other
     * code are only logged.
     */
    public static final int FRAME_DATA_LENGTH_ERROR = -6;
    public static final int FRAME_ETX_ERROR = -5;
    public static final int FRAME_LENGTH_ERROR = -3;
    public static final int FRAME_LOST_PACKAGE = -11;
    public static final int FRAME_LRC_ERROR = -4;
    public static final int FRAME_STX_ERROR = -1;
    public static final int FRAME_SUCCESS = 0;
    public static final int FRAME_USB_UNPLUG_ERROR = -10;
    public static final int FRAME_VERSION_ERROR = -2;
    public static final int MAX_SEND_LENGTH = 2048;
    /**
     * Static, so every instance, including the subclass singleton, shares the context from the
     * most recent construction; startDiscovery and openDevice use it.
     */
    protected static Context mContext = null;
    /**
     * openDevice stores a mode only after rejecting anything other than MODE_DUPLEX.
     */
    protected CommunicationMode mCommMode = CommunicationMode.MODE_DUPLEX;
    /**
     * Receives data, send confirmations and errors. A successful open replaces it, and so does
     * exchangeData when given a non-null callback.
     */
    protected CommunicationCallBack mCallBack = null;

    protected UsbManagerAPI mUsbManager = null;
    protected boolean mOpenFlag = false;
    /**
     * Timeout passed to each USB write call.
     */
    public static final int TIME_OUT = 3000;
    protected boolean mbIsconnected = false;
    /**
     * Kept apart from the singleton in UsbManager_TLV, so getInstance called on this class never
     * returns a TLV instance.
     */
    private static UsbManager_HID hidInstance = null;
    private static String hidLibVersion = "1.1.7.0815";
    protected UsbManager_HID(Context context) {
        mContext = context;
    }

    public void setCallBack(CommunicationCallBack cb) {
        this.mCallBack = cb;
    }

    public CommunicationCallBack getCallBack() {
        return mCallBack;
    }

    public static String getLibVersion() {
        return hidLibVersion;
    }
    /**
     * Creates the instance on the first call that has a non-null context; with a null context and
     * no instance yet, it returns null. Later calls ignore the context argument.
     */
    public static synchronized UsbManager_HID getInstance(Context context) {
        Log.d("UsbManager_HID", "UsbManager_HID version=" + hidLibVersion);
        if (hidInstance != null) {
            return hidInstance;
        } else {
            if (context != null) {
                hidInstance = new UsbManager_HID(context);
            }

            return hidInstance;
        }
    }

    /**
     * Returns the existing instance or null and never creates one, so getInstance(Context) must
     * run first.
     */
    public static synchronized UsbManager_HID getInstance() {
        if (hidInstance != null) {
            return hidInstance;
        } else {
            return null;
        }
    }

    /**
     * Called by the USB layer to turn frame codes into text for mCallBack; with no callback set,
     * the code is only logged.
     */
    public void onError(int code) {
        Log.d("UsbManager_HID", "onError! " + code);
        if (this.mCallBack == null) {
            Log.e("UsbManager_HID", "onError: fail, CallBack is null");
        } else {
            if (code == FRAME_STX_ERROR) {
                this.mCallBack.onError(code, "protocol stx error");
                Log.d("UsbManager_HID", "onError: code[" + code + "] protocol stx error");
            } else if (code == FRAME_VERSION_ERROR) {
                this.mCallBack.onError(code, "protocol version error");
                Log.d("UsbManager_HID", "onError: code[" + code + "] protocol version error");
            } else if (code == FRAME_LENGTH_ERROR) {
                this.mCallBack.onError(code, "protocol length error");
                Log.d("UsbManager_HID", "onError: code[" + code + "] protocol length error");
            } else if (code == FRAME_LRC_ERROR) {
                this.mCallBack.onError(code, "protocol lrc error");
                Log.d("UsbManager_HID", "onError: code[" + code + "] protocol lrc error");
            } else if (code == FRAME_ETX_ERROR) {
                this.mCallBack.onError(code, "protocol etx error");
                Log.d("UsbManager_HID", "onError: code[" + code + "] protocol etx error");
            } else if (code == FRAME_USB_UNPLUG_ERROR) {
                // The device is closed first, so isConnected already reports false when the
                // callback runs.
                this.closeDevice();
                this.mCallBack.onError(code, "usb device unpluged");
                Log.d("UsbManager_HID", "onError: code[" + code + "] usb device unpluged");
            } else if (code == FRAME_LOST_PACKAGE) {
                this.mCallBack.onError(code, "package lost");
                Log.d("UsbManager_HID", "onError: code[" + code + "] package lost");
            }

        }
    }

    /**
     * HID mode forwards the whole data array as received, while type and length are only logged.
     */
    public void onReceive(byte type, int length, byte[] data) {
        Log.i("UsbManager_HID", "HID onReceive: suceess! type:[" + type + "]len:[" + length + "]data:[" + data + "]");
        if (this.mCallBack == null) {
            Log.e("UsbManager_HID", "HID onReceive: fail, CallBack is null");
        } else {
            this.mCallBack.onReceive(data);
            Log.i("UsbManager_HID", "HID onReceive recvData=" + data);
        }
    }

    /**
     * Creates the USB manager lazily from the context saved at construction, then returns its
     * discovery map.
     */
    public synchronized Map<String, String> startDiscovery(Context ctx) {
        Log.d("UsbManager_HID", "USB startDiscovery...");
        if (this.mUsbManager == null) {
            this.mUsbManager = UsbManagerAPI.getInstance(mContext);
        }

        return this.mUsbManager.StartDiscovery();
    }

    /**
     * Both short overloads reach the four-argument openDevice with a null callback and duplex
     * mode, so a later exchangeData must supply its own callback.
     */
    public int openDevice(String identifier) {
        return this.openDevice(identifier, (CommParameter)null);
    }

    public int openDevice(String identifier, CommParameter param) {
        return this.openDevice(identifier, param, null, CommunicationMode.MODE_DUPLEX);
    }

    public synchronized int openDeviceWithSetpin(String identifier, String pinCode, CommunicationCallBack cb) {
        return 0;
    }

    public synchronized int openDeviceWithSetpin(String identifier, String pinCode, CommunicationCallBack cb, CommunicationMode mode) {
        return 0;
    }

    /**
     * Writes the raw bytes in HID mode. A negative result from the USB layer is returned
     * unchanged; any other result becomes 0 after onSendOK. mCallBack is non-null here because
     * exchangeData calls this only after storing a non-null callback.
     */
    protected int WriteDevice(byte[] sendDate) {
        int ret = this.mUsbManager.writeDevice_hid(sendDate, TIME_OUT);
        if (ret < 0) {
            Log.e("UsbManager_HID", "HID exchangeData: fail, ret=" + ret);
            return ret;
        } else {
            Log.d("UsbManager_HID", "HID exchangeData: success");
            this.mCallBack.onSendOK();
            return 0;
        }
    }

    /**
     * Checks connection, then open state, then mode and callback, returning -1 for either of the
     * first two failures and -2 for the last. Example: the list [0x01, 0x02] becomes a two-byte
     * array that is passed to WriteDevice.
     */
    public synchronized int exchangeData(List<Byte> data, long timeout, CommunicationCallBack cb) {
        int notReady = -1;
        Log.d("UsbManager_HID", "exchangeData data:" + data + ", timeout:" + timeout);
        if (!this.mbIsconnected) {
            Log.e("UsbManager_HID", "usb device is not connected!");
            return notReady;
        } else if (!this.mOpenFlag) {
            Log.e("UsbManager_HID", "exchangeData: fail, is not open");
            return notReady;
        } else if (CommunicationMode.MODE_DUPLEX == this.mCommMode && cb != null) {
            // The given callback replaces the stored one, so onSendOK and later replies go to this
            // caller.
            this.mCallBack = cb;
            byte[] bytes = new byte[data.size()];

            for(int i = 0; i < bytes.length; ++i) {
                bytes[i] = data.get(i);
            }

            return this.WriteDevice(bytes);
        } else {
            Log.e("UsbManager_HID", "exchangeData: fail, the communication mode is not duplex, or the CallBack parameter is null");
            return -2;
        }
    }

    public synchronized int openDevice(String identifier, CommunicationCallBack cb) {
        return this.openDevice(identifier, null, cb, CommunicationMode.MODE_DUPLEX);
    }

    public int openDevice(String identifier, CommunicationCallBack cb, CommunicationMode mode) {
        return this.openDevice(identifier, null, cb, mode);
    }

    /**
     * Reuses the stored callback; if none is set, the call returns -2.
     */
    public synchronized int exchangeData(List<Byte> data, long timeout) {
        return this.exchangeData(data, timeout, this.mCallBack);
    }

    /**
     * Sends a type-22 frame with no payload. On success, onError reports CANCEL_SUCCESS (12) to
     * mCallBack when one is set.
     */
    public synchronized int cancelExchange() {
        // Runs the same connection, open and duplex checks as exchangeData, returning -1, -1 and
        // -2 respectively.
        Log.d("UsbManager_HID", "cancelExchange()");
        if (!this.mbIsconnected) {
            Log.e("UsbManager_HID", "cancelExchange: usb device is not connected!");
            return -1;
        } else if (!this.mOpenFlag) {
            Log.e("UsbManager_HID", "cancelExchange: fail, is not open");
            return -1;
        } else if (CommunicationMode.MODE_DUPLEX != this.mCommMode) {
            Log.e("UsbManager_HID", "cancelExchange: fail, the communication mode is not duplex");
            return -2;
        } else {
            // The frame has type 22, zero length and no data. A non-negative result is returned as
            // is, unlike WriteDevice, which returns 0.
            int ret = this.mUsbManager.writeDevice((byte)22, 0, null, TIME_OUT);
            if (ret < 0) {
                Log.e("UsbManager_HID", "cancelExchange: send fail, ret=" + ret);
                return ret;
            } else {
                Log.d("UsbManager_HID", "cancelExchange: success");
                if (this.mCallBack != null) {
                    this.mCallBack.onError(CANCEL_SUCCESS, "Cancel success.");
                }
                return ret;
            }
        }
    }

    /**
     * Does nothing unless the device is open, so repeated calls have no effect; clearing both
     * flags lets openDevice run again.
     */
    public synchronized void closeDevice() {
        if (this.mOpenFlag) {
            this.mUsbManager.closeDevice();
            this.mOpenFlag = false;
            Log.d("UsbManager_HID", "closeDevice: success");
            this.mbIsconnected = false;
        }

    }

    public synchronized void closeResource() {
    }

    public synchronized boolean calibrateCommParameter(String identifiers, CalibrateParamCallback cpcb) {
        return true;
    }

    public synchronized void stopCalibrate() {
    }

    public synchronized boolean isConnected() {
        return this.mbIsconnected;
    }

    public void downLoad(String path, DownloadCallback dlCB) {
    }

    public void newDownload(String path, DownloadCallback dlCB) {
    }

    public void cancelDownload() {
    }

    public void breakOpenProcess() {
    }

    /**
     * Opens the USB manager in HID parsing mode, with this object receiving onReceive and onError.
     * State changes only on a 0 result, so a failed open keeps the previous callback and flags.
     */
    protected int openDevice(CommunicationCallBack cb, CommunicationMode mode) {
        int ret = this.mUsbManager.openDevice(this, ParserThread.UsbMode.MODE_HID);
        if (ret == 0) {
            this.mOpenFlag = true;
            this.mCallBack = cb;
            this.mCommMode = mode;
            Log.d("UsbManager_HID", "HID OpenDevice: success");
            this.mbIsconnected = true;
            return 0;
        } else {
            Log.e("UsbManager_HID", "HID OpenDevice: fail, ret=" + ret);
            return ret;
        }
    }

    /**
     * If the device is already open, this returns 0 without taking the new callback or mode.
     * Otherwise the USB manager is fetched again before the overridable two-argument openDevice
     * runs, so a UsbManager_TLV instance opens in TLV mode.
     */
    public int openDevice(String identifier, CommParameter param, CommunicationCallBack cb, CommunicationMode mode) {
        Log.d("UsbManager_HID", "OpenDevice");
        if (this.mOpenFlag) {
            Log.e("UsbManager_HID", "OpenDevice: already open");
            return 0;
        } else if (mode != CommunicationMode.MODE_DUPLEX) {
            Log.e("UsbManager_HID", "OpenDevice: fail, the communication mode is not duplex");
            return -5;
        } else {
            this.mUsbManager = UsbManagerAPI.getInstance(mContext);
            return this.openDevice(cb, mode);
        }
    }

    public ArrayList<DeviceInfo> getBondedDevices() {
        return null;
    }

    /**
     * Maps duplex to 1 and any other mode to 0.
     */
    public int getCommunicationMode() {
        if (this.mCommMode == CommunicationMode.MODE_DUPLEX) {
            return 1;
        } else {
            Log.e("UsbManager_HID", "getCommunicationMode: the communication mode is not duplex");
            return 0;
        }
    }

    public DeviceCommunicationChannel getDeviceCommunicationChannel() {
        return DeviceCommunicationChannel.USB_HID;
    }
}
