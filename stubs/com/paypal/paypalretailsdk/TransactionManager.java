package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.JavaVoidCallback;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;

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
                V8Object holder = getEngine().createJsObject();
                holder.registerJavaMethod(new JavaVoidCallback() {
                    @Override
                    public void invoke(V8Object jsThis, V8Array args) {
                        RetailSDKException _error = null;
                        if (args.length() > 0 && args.getType(0) != V8Value.UNDEFINED) {
                            _error = getEngine().getConverter().asNative(args.getObject(0), RetailSDKException.class);
                        }
                        TransactionContext _context = null;
                        if (args.length() > 1 && args.getType(1) != V8Value.UNDEFINED) {
                            _context = getEngine().getConverter().asNative(args.getObject(1), TransactionContext.class);
                        }
                        callback.transaction(_error, _context);
                    }
                }, "_");
                V8Object fn = holder.getObject("_");
                holder.release();
                impl.executeVoidFunction("createTransaction", getEngine().createJsArray()
                        .push(getEngine().getConverter().asJs(invoice))
                        .push(fn));
            }
        });
    }
}
