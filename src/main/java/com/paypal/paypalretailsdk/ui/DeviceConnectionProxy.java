package com.paypal.paypalretailsdk.ui;

import android.content.Intent;

import com.paypal.paypalretailsdk.PayPalRetailObject;
import com.paypal.paypalretailsdk.RetailSDK;

/**
 * This is the DeviceConnectionProxy class used for sharing attributes and passing
 * information between the SDK and the DeviceConnectionActivity. This acts as a JavaScript bridge
 * between the SDK and the DeviceConnectionActivity class.
 */
public class DeviceConnectionProxy extends PayPalRetailObject {
    /**
     * getInstance returns this when set. While it is null, each call builds a new proxy with its
     * own JS object.
     */
    public static DeviceConnectionProxy mDeviceConnectionProxy;
    public Intent connectReaderIntent;

    /**
     * Constructor for the proxy object which helps in creating the native object and registering
     * the equivalent JavaScript functions for each native one.
     */
    public DeviceConnectionProxy() {
        // The JS engine object must exist before methods can be registered on it. jsOnConnected is
        // exposed to JavaScript under the name "onConnected".
        this.impl = PayPalRetailObject.getEngine().createJsObject();
        this.impl.registerJavaMethod(this, "jsOnConnected", "onConnected", null);
    }

    /**
     * This function is used to retrieve an existing instance of DeviceConnectionProxy. If none
     * exists, a new one is created.
     *
     * @return Returns a DeviceConnectionProxy
     */
    public static DeviceConnectionProxy getInstance() {
        if (mDeviceConnectionProxy == null)
            return new DeviceConnectionProxy();
        else
            return mDeviceConnectionProxy;
    }

    /**
     * This method is used to create an empty intent needed for creating the DeviceConnectionActivity
     *
     * @return Returns an intent for the DeviceConnectionActivity.
     */
    public Intent createGenericIntent() {
        // Uses the current foreground activity as context. Each call overwrites
        // connectReaderIntent, and the caller must add "PRESENTER_TO_OPEN" before starting it.
        connectReaderIntent = new Intent(RetailSDK.getAppState().getCurrentActivity(), DeviceConnectionActivity.class);
        return connectReaderIntent;
    }

    /**
     * Called from JavaScript as onConnected; does nothing.
     */
    public void jsOnConnected() {
    }
}
