package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;

/** Stand-in for the SDK's DeviceUpdate wrapper: a reader firmware update offered to the app. */
public class DeviceUpdate extends PayPalRetailObject {

    public interface CompletedCallback {
        void completed(RetailSDKException error, Boolean installed);
    }

    DeviceUpdate(V8Object jsValue) {
        super(jsValue);
    }

    public Boolean getIsRequired() {
        return getJsBoolean("isRequired");
    }

    public Boolean getWasInstalled() {
        return getJsBoolean("wasInstalled");
    }

    /** Installs the update; the JS side answers later with (error) or (undefined, installed). */
    public void offer(final CompletedCallback callback) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.executeVoidFunction("offer", getEngine().createJsArray().push(jsCallback(Boolean.class,
                        new JsAnswer<Boolean>() {
                            @Override
                            public void answer(RetailSDKException error, Boolean installed) {
                                callback.completed(error, installed);
                            }
                        })));
            }
        });
    }
}
