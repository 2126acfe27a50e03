/*
 * Exposes the static functions of the JS "Countries" class to Java. Each call is run through the
 * engine's executor, and an undefined JS result becomes null. The list result is converted element
 * by element into Country wrappers.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8ResultUndefined;
import com.paypal.manticore.IManticoreTypeConverter;

import java.util.List;
import java.util.concurrent.Callable;

public class Countries extends PayPalRetailObject {

    Countries(V8Object jsValue) {
        super(jsValue);
    }

    static Countries nativeInstanceForObject(V8Object jsValue) {
        if (jsValue != null && !jsValue.isUndefined()) {
            return new Countries(jsValue);
        }
        return null;
    }

    /**
     * Creates a JS "Countries" instance with no arguments. The static methods below do not use
     * this instance; they call the JS class directly.
     */
    public Countries() {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl = getEngine().createJsObject("Countries", null);
            }
        });
    }

    /**
     * Calls the class-level JS function countries with no arguments. An undefined result returns
     * null rather than an empty list; otherwise each array element is converted to a Country by
     * the engine's converter.
     */
    public static List<Country> countries() {
        return getEngine().getExecutor().run(new Callable<List<Country>>() {
            @Override
            public List<Country> call() {

                V8Array args = getEngine().getEmptyArray();

                V8Object jsClass = getEngine().getJSClass("Countries");
                V8Array retVal;
                try {
                    retVal = jsClass.executeArrayFunction("countries", args);
                } catch (V8ResultUndefined e) {
                    return null;
                }
                
                return getEngine().getConverter().toNativeArray(retVal, new IManticoreTypeConverter.NativeElementConverter<Country>() {
                    @Override
                    public Country convert(Object jsValue) {
                        return getEngine().getConverter().asNative(jsValue, Country.class);
                    }
                });
            }
        });
    }

    /**
     * Passes the code as the only argument and returns the JS string. An undefined result is
     * caught and returned as null.
     */
    public static String countryForCountryCode(final String countryCode) {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {

                V8Array args = getEngine().createJsArray()
                .push(countryCode);

                V8Object jsClass = getEngine().getJSClass("Countries");
                try {
                    return jsClass.executeStringFunction("countryForCountryCode", args);
                } catch (V8ResultUndefined e) {
                    return null;
                }
            }
        });
    }

    @Override
    public String toString() {
        // Serializes the wrapped JS object with JSON.stringify, so the text reflects JS state.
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
