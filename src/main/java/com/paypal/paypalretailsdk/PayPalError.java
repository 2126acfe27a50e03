/*
 * Wraps a JavaScript PayPalError object held in impl. It exposes domain, code, message, debugId
 * and developerMessage as string getters and setters that run on the engine's executor. Getters
 * return null for undefined or null properties, and setters write directly into impl. The static
 * makeError calls the JavaScript class's makeError with an error and an info object converted to
 * JavaScript, then wraps the result back as a PayPalError. equals forwards to the JavaScript
 * equals method, and toString serializes impl with JSON.stringify.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8ResultUndefined;
import com.eclipsesource.v8.V8Value;

import java.util.concurrent.Callable;

public class PayPalError extends PayPalRetailObject {
    PayPalError(V8Object jsValue) {
        super(jsValue);
    }

    /**
     * A null or undefined JavaScript value yields null. The class has no public constructor, so
     * wrapping an existing object goes through here or through the package-private V8Object
     * constructor.
     */
    static PayPalError nativeInstanceForObject(V8Object jsValue) {
        if (jsValue == null || jsValue.isUndefined()) {
            return null;
        }

        return new PayPalError(jsValue);
    }

    public String getDomain() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
        // Checking the type first keeps an undefined or null domain from being read as a string,
        // so Java null comes back instead.
        int _jsType = PayPalError.this.impl.getType("domain");
        // 99 is undefined, 0 is null
        if (_jsType == V8Value.UNDEFINED || _jsType == V8Value.NULL) {
            return null;
        }

        return PayPalError.this.impl.getString("domain");
            }
        });
    }

    /**
     * Writes value under the domain key in impl. getDomain reads the same key.
     */
    public void setDomain(String value) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
        PayPalError.this.impl.add("domain", value);
            }
        });
    }

    public String getCode() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
        int _jsType = PayPalError.this.impl.getType("code");
        if (_jsType == V8Value.UNDEFINED || _jsType == V8Value.NULL) {
            return null;
        }

        return PayPalError.this.impl.getString("code");
            }
        });
    }

    public void setCode(String value) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
        PayPalError.this.impl.add("code", value);
            }
        });
    }

    public String getMessage() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
        int _jsType = PayPalError.this.impl.getType("message");
        if (_jsType == V8Value.UNDEFINED || _jsType == V8Value.NULL) {
            return null;
        }

        return PayPalError.this.impl.getString("message");
            }
        });
    }

    public void setMessage(String value) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
        PayPalError.this.impl.add("message", value);
            }
        });
    }

    public String getDebugId() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
        int _jsType = PayPalError.this.impl.getType("debugId");
        if (_jsType == V8Value.UNDEFINED || _jsType == V8Value.NULL) {
            return null;
        }

        return PayPalError.this.impl.getString("debugId");
            }
        });
    }

    public void setDebugId(String value) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
        PayPalError.this.impl.add("debugId", value);
            }
        });
    }

    public String getDeveloperMessage() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
        int _jsType = PayPalError.this.impl.getType("developerMessage");
        if (_jsType == V8Value.UNDEFINED || _jsType == V8Value.NULL) {
            return null;
        }

        return PayPalError.this.impl.getString("developerMessage");
            }
        });
    }

    public void setDeveloperMessage(String value) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
        PayPalError.this.impl.add("developerMessage", value);
            }
        });
    }

    /**
     * error and info are each converted with the converter's asJs and pushed in that order, error
     * first. The static makeError on the JavaScript PayPalError class is then invoked. If that
     * call yields undefined, V8ResultUndefined is caught and null is returned. Any other result is
     * wrapped as a PayPalError through asNative.
     */
    public static PayPalError makeError(final PayPalError error, final PayPalErrorInfo info) {
        return getEngine().getExecutor().run(new Callable<PayPalError>() {
            @Override
            public PayPalError call() {
        V8Array args = PayPalRetailObject.getEngine().createJsArray()
            .push(PayPalRetailObject.getEngine().getConverter().asJs(error))
            .push(PayPalRetailObject.getEngine().getConverter().asJs(info));

        V8Object jsClass = PayPalRetailObject.getEngine().getJSClass("PayPalError");
        V8Object retVal;
        try {
            retVal = jsClass.executeObjectFunction("makeError", args);
        } catch (V8ResultUndefined e) {
            return null;
        }

        return PayPalRetailObject.getEngine().getConverter().asNative(retVal, PayPalError.class);
            }
        });
    }

    /**
     * Takes a PayPalError and returns void, so it overloads rather than overrides Object.equals.
     * It converts the argument with asJs and calls the JavaScript equals method on impl, and
     * because executeVoidFunction is used, any result is discarded.
     */
    public void equals(final PayPalError paypalError) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
        V8Array args = PayPalRetailObject.getEngine().createJsArray()
            .push(PayPalRetailObject.getEngine().getConverter().asJs(paypalError));

        PayPalError.this.impl.executeVoidFunction("equals", args);
            }
        });
    }

    /**
     * Calls the global JSON.stringify with impl as its only argument and returns the resulting
     * string.
     */
    @Override
    public String toString(){
        return getEngine().getExecutor().run(new Callable<String>(){
            @Override
            public String call(){
        V8Object objectToExecuteOn = PayPalRetailObject.getEngine().getJsObject("JSON");
        V8Object objectStringify = PayPalError.this.impl;

        V8Array args = PayPalRetailObject.getEngine()
                .createJsArray()
                    .push(objectStringify);

        return objectToExecuteOn.executeStringFunction("stringify", args);
            }
        });
    }
}
