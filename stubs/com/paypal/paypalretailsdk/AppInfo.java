package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;

/** Stand-in for the SDK's AppInfo wrapper: the host app's name and version. */
public class AppInfo extends PayPalRetailObject {
    AppInfo(V8Object jsValue) {
        super(jsValue);
    }

    public AppInfo(final String appName, final String version, final String build) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl = getEngine().createJsObject("AppInfo", null)
                        .add("appName", appName)
                        .add("version", version)
                        .add("build", build);
            }
        });
    }
}
