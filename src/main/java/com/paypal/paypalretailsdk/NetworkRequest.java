/*
 * Wraps a JavaScript request object held in a V8 runtime and exposes its url, method, format,
 * headers and body properties as Java getters and setters. Every read, write and call is handed to
 * the engine's executor, and all of them work on the shared V8 object in impl. Getters return null
 * when the JS property is undefined or null. continueWithResponse passes an error, a handled flag
 * and a response back into the script's own continuation. toString returns the object as JSON
 * text.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;

import java.util.Map;
import java.util.concurrent.Callable;

public class NetworkRequest extends PayPalRetailObject {

    NetworkRequest(V8Object jsValue) {
        super(jsValue);
    }

    /**
     * Returns null rather than a wrapper when the JS value is missing or undefined, so callers can
     * test for an absent request with a null check.
     */
    static NetworkRequest nativeInstanceForObject(V8Object jsValue) {
        if (jsValue != null && !jsValue.isUndefined()) {
            return new NetworkRequest(jsValue);
        }
        return null;
    }

    public String getUrl(){
        return getEngine().getExecutor().run(new Callable<String>(){
            public String call() {
                // Checks the property's V8 type first, so an unset or null url yields null instead
                // of a string read on a non-string value.
                int _jsType = impl.getType("url");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    return impl.getString("url");
                }
                return null;
            }
        });
    }

    public void setUrl(final String value){
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("url", value);            }
        });
    }

    public String getMethod(){
        return getEngine().getExecutor().run(new Callable<String>(){
            public String call() {
                // Uses the same undefined-or-null guard as getUrl, here for the method property.
                int _jsType = impl.getType("method");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    return impl.getString("method");
                }
                return null;
            }
        });
    }

    public void setMethod(final String value){
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("method", value);            }
        });
    }

    public String getFormat(){
        return getEngine().getExecutor().run(new Callable<String>(){
            public String call() {
                int _jsType = impl.getType("format");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    return impl.getString("format");
                }
                return null;
            }
        });
    }

    public void setFormat(final String value){
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("format", value);            }
        });
    }

    public Map<String, ? super Object> getHeaders(){
        return getEngine().getExecutor().run(new Callable<Map<String, ? super Object>>(){
            public Map<String, ? super Object> call() {
                int _jsType = impl.getType("headers");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    // Headers live as a nested JS object, so they are turned into a native map by
                    // the engine's converter; setHeaders does the reverse with asJsObject.
                    V8Object _headers = impl.getObject("headers");
                    return getEngine().getConverter().asNativeObject(_headers);
                }
                return null;
            }
        });
    }

    public void setHeaders(final Map<String, ? super Object> value){
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("headers", getEngine().getConverter().asJsObject(value));
            }
        });
    }

    public String getBody(){
        return getEngine().getExecutor().run(new Callable<String>(){
            public String call() {
                int _jsType = impl.getType("body");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    return impl.getString("body");
                }
                return null;
            }
        });
    }

    public void setBody(final String value){
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("body", value);            }
        });
    }

    public void continueWithResponse(final RetailSDKException err, final Boolean didHandle, final NetworkResponse response){
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // Arguments are pushed in the order error, handled flag, response; the error and
                // response are converted to JS values first, while the Boolean is pushed as is.
                V8Array args = getEngine().createJsArray()
                        .push(getEngine().getConverter().asJs(err))
                        .push(didHandle)
                        .push(getEngine().getConverter().asJs(response));
                impl.executeVoidFunction("continueWithResponse", args);
                // Releases the temporary argument array once the JS function returns, because J2V8
                // handles hold native V8 memory until released.
                args.release();
            }
        });
    }

    @Override
    public String toString(){
        return getEngine().getExecutor().run(new Callable<String>() {
            public String call() {
                // Calls the runtime's global JSON.stringify with the wrapped object as its only
                // argument, so the string reflects the object's current JS state.
                V8Object objectToExecuteOn = getEngine().getJsObject("JSON");
                V8Object objectStringify = impl;
                V8Array args = getEngine().createJsArray().push(objectStringify);
                String retVal = objectToExecuteOn.executeStringFunction("stringify", args);
                // Frees the argument array before returning, as in continueWithResponse.
                args.release();
                return retVal;
            }
        });
    }

}
