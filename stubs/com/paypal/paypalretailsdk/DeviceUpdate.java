package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.JavaVoidCallback;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;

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
                V8Object holder = getEngine().createJsObject();
                holder.registerJavaMethod(new JavaVoidCallback() {
                    @Override
                    public void invoke(V8Object jsThis, V8Array args) {
                        RetailSDKException _error = null;
                        if (args.length() > 0 && args.getType(0) != V8Value.UNDEFINED) {
                            _error = getEngine().getConverter().asNative(args.getObject(0), RetailSDKException.class);
                        }
                        Boolean _installed = null;
                        if (args.length() > 1 && args.getType(1) != V8Value.UNDEFINED) {
                            _installed = args.getBoolean(1);
                        }
                        callback.completed(_error, _installed);
                    }
                }, "_");
                V8Object fn = holder.getObject("_");
                holder.release();
                impl.executeVoidFunction("offer", getEngine().createJsArray().push(fn));
            }
        });
    }
}
