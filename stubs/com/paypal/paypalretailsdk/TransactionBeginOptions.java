/*
 * Each setter writes one key onto the JS object on the engine's executor; the public constructor
 * creates that object there, so impl must be set before any setter runs.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;

/**
 * Stand-in for the SDK's TransactionBeginOptions wrapper: the options of beginPayment. Boolean
 * setters unbox, so a null value throws, as in the generated wrappers.
 */
public class TransactionBeginOptions extends PayPalRetailObject {
    TransactionBeginOptions(V8Object jsValue) {
        super(jsValue);
    }

    public TransactionBeginOptions() {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl = getEngine().createJsObject("TransactionBeginOptions", null);
            }
        });
    }

    private void set(final String key, final boolean value) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add(key, value);
            }
        });
    }

    private void set(final String key, final int value) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add(key, value);
            }
        });
    }

    public void setShowPromptInCardReader(Boolean value) {
        set("showPromptInCardReader", value);
    }

    public void setShowPromptInApp(Boolean value) {
        set("showPromptInApp", value);
    }

    public void setIsAuthCapture(Boolean value) {
        set("isAuthCapture", value);
    }

    public void setAmountBasedTipping(Boolean value) {
        set("amountBasedTipping", value);
    }

    public void setQuickChipEnabled(Boolean value) {
        set("quickChipEnabled", value);
    }

    public void setTippingOnReaderEnabled(Boolean value) {
        set("tippingOnReaderEnabled", value);
    }

    public void setVaultProvider(TransactionBeginOptionsVaultProvider value) {
        set("vaultProvider", value.getValue());
    }

    public void setVaultType(TransactionBeginOptionsVaultType value) {
        set("vaultType", value.getValue());
    }

    public void setVaultCustomerId(final String value) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("vaultCustomerId", value);
            }
        });
    }
}
