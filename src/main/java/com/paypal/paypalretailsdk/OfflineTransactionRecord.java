/*
 * Exposes a JavaScript OfflineTransactionRecord held in impl as read-only Java properties: card,
 * id, validUntil and invoiceNumber. Each getter runs on the engine's executor and returns null
 * when its property is undefined or null. Otherwise it reads the property as a string or, for
 * card, wraps it through the engine's converter. toString returns the object's JSON.stringify
 * output.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;

import java.util.concurrent.Callable;

public class OfflineTransactionRecord extends PayPalRetailObject {
    OfflineTransactionRecord(V8Object jsValue) {
        super(jsValue);
    }

    /**
     * A null or undefined JavaScript value yields null, so callers never receive a wrapper without
     * a usable impl.
     */
    static OfflineTransactionRecord nativeInstanceForObject(V8Object jsValue) {
        if (jsValue == null || jsValue.isUndefined()) {
            return null;
        }

        return new OfflineTransactionRecord(jsValue);
    }

    /**
     * Unlike NetworkResponse and OfflinePaymentStatus, this constructor passes null rather than an
     * empty array as the constructor arguments to createJsObject.
     */
    public OfflineTransactionRecord() {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
        OfflineTransactionRecord.this.impl = PayPalRetailObject.getEngine().createJsObject("OfflineTransactionRecord", null);
            }
        });
    }

    /**
     * card is converted to a Card through the converter's asNative. It is null when the property
     * is undefined or null.
     */
    public Card getCard() {
        return getEngine().getExecutor().run(new Callable<Card>() {
            @Override
            public Card call() {
        int _jsType = OfflineTransactionRecord.this.impl.getType("card");
        // 99 is undefined, 0 is null
        if (_jsType == V8Value.UNDEFINED || _jsType == V8Value.NULL) {
            return null;
        }

        V8Object _card = OfflineTransactionRecord.this.impl.getObject("card");

        return PayPalRetailObject.getEngine().getConverter().asNative(_card, Card.class);
            }
        });
    }

    public String getId() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
        int _jsType = OfflineTransactionRecord.this.impl.getType("id");
        if (_jsType == V8Value.UNDEFINED || _jsType == V8Value.NULL) {
            return null;
        }

        return OfflineTransactionRecord.this.impl.getString("id");
            }
        });
    }

    /**
     * validUntil is returned as the raw stored string. No date parsing or expiry check happens
     * here.
     */
    public String getValidUntil() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
        int _jsType = OfflineTransactionRecord.this.impl.getType("validUntil");
        if (_jsType == V8Value.UNDEFINED || _jsType == V8Value.NULL) {
            return null;
        }

        return OfflineTransactionRecord.this.impl.getString("validUntil");
            }
        });
    }

    /**
     * invoiceNumber is read as a string, or null when undefined or null.
     */
    public String getInvoiceNumber() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
        int _jsType = OfflineTransactionRecord.this.impl.getType("invoiceNumber");
        if (_jsType == V8Value.UNDEFINED || _jsType == V8Value.NULL) {
            return null;
        }

        return OfflineTransactionRecord.this.impl.getString("invoiceNumber");
            }
        });
    }

    /**
     * Passes impl as the only argument to the global JSON.stringify and returns the string it
     * produces.
     */
    @Override
    public String toString(){
        return getEngine().getExecutor().run(new Callable<String>(){
            @Override
            public String call(){
        V8Object objectToExecuteOn = PayPalRetailObject.getEngine().getJsObject("JSON");
        V8Object objectStringify = OfflineTransactionRecord.this.impl;

        V8Array args = PayPalRetailObject.getEngine()
                .createJsArray()
                    .push(objectStringify);

        return objectToExecuteOn.executeStringFunction("stringify", args);
            }
        });
    }
}
