package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;

/** Stand-in for the SDK's DiscoveredCardReader wrapper: one reader found by a scan. */
public class DiscoveredCardReader extends PayPalRetailObject {
    DiscoveredCardReader(V8Object jsValue) {
        super(jsValue);
    }

    public String getReaderId() {
        return getJsString("readerId");
    }

    public String getReaderDescription() {
        return getJsString("readerDescription");
    }

    /** Name of the drawable that shows this reader model. */
    public String getReaderImgId() {
        return getJsString("readerImgId");
    }

    public boolean getIsConnected() {
        return Boolean.TRUE.equals(getJsBoolean("isConnected"));
    }
}
