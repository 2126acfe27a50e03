/*
 * createTransaction hands the invoice's JS object and a JS callback to the JS createTransaction on
 * the engine's executor.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;

/** Stand-in for the SDK's TransactionManager wrapper: starts a transaction for an invoice. */
public class TransactionManager extends PayPalRetailObject {

    public interface TransactionCallback {
        void transaction(RetailSDKException error, TransactionContext context);
    }

    TransactionManager(V8Object jsValue) {
        super(jsValue);
    }

    /** The JS side answers later with (error) or (undefined, context). */
    public void createTransaction(final Invoice invoice, final TransactionCallback callback) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.executeVoidFunction("createTransaction", getEngine().createJsArray()
                        .push(getEngine().getConverter().asJs(invoice))
                        .push(jsCallback(TransactionContext.class, new JsAnswer<TransactionContext>() {
                            @Override
                            public void answer(RetailSDKException error, TransactionContext context) {
                                callback.transaction(error, context);
                            }
                        })));
            }
        });
    }
}
