/*
 * Wraps a JavaScript Page object in impl and reads its name, action and parent through the
 * engine's executor. Undefined or null properties return null. getParent wraps the parent as
 * another Page through the engine's converter, so a chain of pages can be followed by calling
 * getParent until it returns null.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;

import java.util.concurrent.Callable;

public class Page extends PayPalRetailObject {
    Page(V8Object jsValue) {
        super(jsValue);
    }

    /**
     * Returns null for a null or undefined JavaScript value instead of a Page with no usable
     * backing object.
     */
    static Page nativeInstanceForObject(V8Object jsValue) {
        if (jsValue == null || jsValue.isUndefined()) {
            return null;
        }

        return new Page(jsValue);
    }

    /**
     * This constructor creates no JavaScript object itself. A Page backed by a JavaScript value
     * comes from nativeInstanceForObject or the V8Object constructor.
     */
    protected Page() {}

    public String getName() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
        int _jsType = Page.this.impl.getType("name");
        // 99 is undefined, 0 is null
        if (_jsType == V8Value.UNDEFINED || _jsType == V8Value.NULL) {
            return null;
        }

        return Page.this.impl.getString("name");
            }
        });
    }

    public String getAction() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
        int _jsType = Page.this.impl.getType("action");
        if (_jsType == V8Value.UNDEFINED || _jsType == V8Value.NULL) {
            return null;
        }

        return Page.this.impl.getString("action");
            }
        });
    }

    /**
     * The parent property is converted with asNative into a Page, the same type as this object. A
     * top-level page with no parent returns null.
     */
    public Page getParent() {
        return getEngine().getExecutor().run(new Callable<Page>() {
            @Override
            public Page call() {
        int _jsType = Page.this.impl.getType("parent");
        if (_jsType == V8Value.UNDEFINED || _jsType == V8Value.NULL) {
            return null;
        }

        V8Object _parent = Page.this.impl.getObject("parent");

        return PayPalRetailObject.getEngine().getConverter().asNative(_parent, Page.class);
            }
        });
    }

    /**
     * Serializes impl with the global JSON.stringify and returns the text.
     */
    @Override
    public String toString(){
        return getEngine().getExecutor().run(new Callable<String>(){
            @Override
            public String call(){
        V8Object objectToExecuteOn = PayPalRetailObject.getEngine().getJsObject("JSON");
        V8Object objectStringify = Page.this.impl;

        V8Array args = PayPalRetailObject.getEngine()
                .createJsArray()
                    .push(objectStringify);

        return objectToExecuteOn.executeStringFunction("stringify", args);
            }
        });
    }
}
