package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.JavaVoidCallback;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;

import java.util.concurrent.Callable;

/**
 * Stand-in for the card-reader SDK's PayPalRetailObject: the base of every Java wrapper, holding
 * the JS object in impl and reaching the one engine (see JsEngine) through getEngine().
 */
public class PayPalRetailObject {
    private static JsEngine engine;

    protected V8Object impl;

    /** The answer of a JS callback that is called with (error) or (undefined, value). */
    interface JsAnswer<T> {
        void answer(RetailSDKException error, T value);
    }

    protected PayPalRetailObject() {
    }

    protected PayPalRetailObject(V8Object impl) {
        this.impl = impl;
    }

    public static synchronized JsEngine getEngine() {
        if (engine == null) {
            engine = new JsEngine();
        }
        return engine;
    }

    // Property reads shared by the hand-written wrappers: undefined and null both give null.

    String getJsString(final String key) {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                int _jsType = impl.getType(key);
                return _jsType == V8Value.UNDEFINED || _jsType == V8Value.NULL ? null : impl.getString(key);
            }
        });
    }

    Boolean getJsBoolean(final String key) {
        return getEngine().getExecutor().run(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int _jsType = impl.getType(key);
                return _jsType == V8Value.UNDEFINED || _jsType == V8Value.NULL ? null : impl.getBoolean(key);
            }
        });
    }

    <T> T getJsObject(final String key, final Class<T> type) {
        return getEngine().getExecutor().run(new Callable<T>() {
            @Override
            public T call() {
                return getEngine().getConverter().asNative(impl.get(key), type);
            }
        });
    }

    /**
     * The JS function that hands its (error) or (undefined, value) arguments, as native objects,
     * to the answer. Must run on the engine's executor.
     */
    static <T> V8Object jsCallback(final Class<T> valueType, final JsAnswer<T> answer) {
        V8Object holder = getEngine().createJsObject();
        holder.registerJavaMethod(new JavaVoidCallback() {
            @Override
            public void invoke(V8Object jsThis, V8Array args) {
                answer.answer(getEngine().getConverter().asNative(args.get(0), RetailSDKException.class),
                        getEngine().getConverter().asNative(args.get(1), valueType));
            }
        }, "_");
        V8Object fn = holder.getObject("_");
        holder.release();
        return fn;
    }
}
