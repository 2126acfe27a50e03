/*
 * Wraps a JS "Country" object that carries a code and a name. Construction and each property read
 * run through the engine's executor, and a property that is missing or null on the JS side is
 * returned as null.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;

import java.util.concurrent.Callable;

public class Country extends PayPalRetailObject {

    Country(V8Object jsValue) {
        super(jsValue);
    }

    static Country nativeInstanceForObject(V8Object jsValue) {
        if (jsValue != null && !jsValue.isUndefined()) {
            return new Country(jsValue);
        }
        return null;
    }

    /**
     * The JS constructor receives the country code first and the name second, so the push order
     * here must match what it expects.
     */
    public Country(final String countryCode, final String countryName) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                V8Array args = getEngine().createJsArray()
                .push(countryCode)
                .push(countryName);

                impl = getEngine().createJsObject("Country", args);
            }
        });
    }

    /**
     * Does no work and leaves impl unassigned here.
     */
    protected Country() {

    }

    public String getCode() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                // Treats an undefined and a null "code" property the same way and returns null for
                // both; only other values reach getString.
                int jsType = impl.getType("code");
                if (jsType == V8Value.UNDEFINED || jsType == V8Value.NULL) return null;
                return impl.getString("code");
            }
        });
    }

    public String getName() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                // Uses the same null handling for "name" as getCode uses for "code".
                int jsType = impl.getType("name");
                if (jsType == V8Value.UNDEFINED || jsType == V8Value.NULL) return null;
                return impl.getString("name");
            }
        });
    }

    @Override
    public String toString() {
        // Returns the JSON.stringify text of the wrapped JS object.
        return getEngine().getExecutor().run(new Callable<String>() {
            public String call() {
                V8Object objectToExecuteOn = getEngine().getJsObject("JSON");
                V8Object objectStringify = impl;
                V8Array args = getEngine().createJsArray().push(objectStringify);

                return objectToExecuteOn.executeStringFunction("stringify", args);
            }
        });
    }

}
