package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;

/**
 * Stand-in for the card-reader SDK's RetailSDKException: a JS error object (domain, code, message,
 * developerMessage) seen from Java; asJs gives the same JS object back.
 */
public class RetailSDKException extends Exception {
    final V8Object jsError;

    RetailSDKException(V8Object jsError) {
        super(read(jsError, "domain") + " error " + read(jsError, "code") + ": " + read(jsError, "message"));
        this.jsError = jsError;
    }

    public String getCode() {
        return read(jsError, "code");
    }

    public String getDeveloperMessage() {
        return read(jsError, "developerMessage");
    }

    private static String read(V8Object jsError, String key) {
        return jsError.getType(key) == V8Value.STRING ? jsError.getString(key) : null;
    }
}
