/*
 * Wraps a JavaScript NetworkResponse object held in impl and exposes its statusCode, format,
 * headers and body as Java getters and setters. Every accessor hands its work to the engine's
 * executor and returns what that work returns, so reads and writes reach the V8 object only
 * through that executor. Getters turn an undefined or null property into Java null. Headers go
 * through the engine's converter in both directions. toString serializes impl with JSON.stringify.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;

import java.util.Map;
import java.util.concurrent.Callable;

public class NetworkResponse extends PayPalRetailObject {
    NetworkResponse(V8Object jsValue) {
        super(jsValue);
    }

    /**
     * Gives back null instead of a wrapper when the JavaScript side passes nothing or undefined,
     * so no NetworkResponse exists without a usable impl.
     */
    static NetworkResponse nativeInstanceForObject(V8Object jsValue) {
        if (jsValue == null || jsValue.isUndefined()) {
            return null;
        }

        return new NetworkResponse(jsValue);
    }

    /**
     * Calls the JavaScript NetworkResponse constructor with an empty argument list. impl is
     * assigned inside the executor task, and every accessor below reads that impl.
     */
    public NetworkResponse() {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
        V8Array args = PayPalRetailObject.getEngine().createJsArray();
        NetworkResponse.this.impl = PayPalRetailObject.getEngine().createJsObject("NetworkResponse", args);
            }
        });
    }

    /**
     * The type is checked before reading, so an undefined or null statusCode returns Java null
     * instead of being asked of V8 as a string.
     */
    public String getStatusCode() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
        int _jsType = NetworkResponse.this.impl.getType("statusCode");
        // 99 is undefined, 0 is null
        if (_jsType == V8Value.UNDEFINED || _jsType == V8Value.NULL) {
            return null;
        }

        return NetworkResponse.this.impl.getString("statusCode");
            }
        });
    }

    /**
     * Stores value under the statusCode key, replacing any earlier value. getStatusCode reads the
     * same key back.
     */
    public void setStatusCode(String value) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
        NetworkResponse.this.impl.add("statusCode", value);
            }
        });
    }

    public String getFormat() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
        int _jsType = NetworkResponse.this.impl.getType("format");
        if (_jsType == V8Value.UNDEFINED || _jsType == V8Value.NULL) {
            return null;
        }

        return NetworkResponse.this.impl.getString("format");
            }
        });
    }

    public void setFormat(String value) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
        NetworkResponse.this.impl.add("format", value);
            }
        });
    }

    /**
     * headers is fetched as a V8 object and turned into a Java map by the converter's
     * asNativeObject. An undefined or null headers property returns null before getObject is
     * called.
     */
    public Map<String, ?super Object> getHeaders() {
        return getEngine().getExecutor().run(new Callable<Map<String, ?super Object>>() {
            @Override
            public Map<String, ?super Object> call() {
        int _jsType = NetworkResponse.this.impl.getType("headers");
        if (_jsType == V8Value.UNDEFINED || _jsType == V8Value.NULL) {
            return null;
        }

        V8Object _headers = NetworkResponse.this.impl.getObject("headers");

        return PayPalRetailObject.getEngine().getConverter().asNativeObject(_headers);
            }
        });
    }

    /**
     * The map is passed through the converter's asJsObject before it is stored, which is the
     * reverse of the conversion getHeaders applies.
     */
    public void setHeaders(Map<String, ?super Object> value) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
        NetworkResponse.this.impl.add("headers", PayPalRetailObject.getEngine().getConverter().asJsObject(value));
            }
        });
    }

    public String getBody() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
        int _jsType = NetworkResponse.this.impl.getType("body");
        if (_jsType == V8Value.UNDEFINED || _jsType == V8Value.NULL) {
            return null;
        }

        return NetworkResponse.this.impl.getString("body");
            }
        });
    }

    public void setBody(String value) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
        NetworkResponse.this.impl.add("body", value);
            }
        });
    }

    /**
     * Calls the global JSON.stringify with impl as its only argument. The argument array is
     * released before the resulting string is returned.
     */
    @Override
    public String toString(){
        return getEngine().getExecutor().run(new Callable<String>(){
            @Override
            public String call(){
        V8Object objectToExecuteOn = PayPalRetailObject.getEngine().getJsObject("JSON");
        V8Object objectStringify = NetworkResponse.this.impl;

        V8Array args = PayPalRetailObject.getEngine()
                .createJsArray()
                    .push(objectStringify);

        String retVal = objectToExecuteOn.executeStringFunction("stringify", args);
        args.release();
        return retVal;
            }
        });
    }
}
