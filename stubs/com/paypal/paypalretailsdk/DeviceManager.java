package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8ResultUndefined;

import java.util.concurrent.Callable;

/** Stand-in for the SDK's DeviceManager wrapper: the connected reader and a search without UI. */
public class DeviceManager extends PayPalRetailObject {
    DeviceManager(V8Object jsValue) {
        super(jsValue);
    }

    /** null while no reader is connected. */
    public PaymentDevice getActiveReader() {
        return getEngine().getExecutor().run(new Callable<PaymentDevice>() {
            @Override
            public PaymentDevice call() {
                try {
                    V8Object retVal = impl.executeObjectFunction("getActiveReader", getEngine().getEmptyArray());
                    return getEngine().getConverter().asNative(retVal, PaymentDevice.class);
                } catch (V8ResultUndefined ex) {
                    return null;
                }
            }
        });
    }

    public void searchAndConnectWithoutCallback() {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.executeVoidFunction("searchAndConnectWithoutCallback", getEngine().getEmptyArray());
            }
        });
    }
}
