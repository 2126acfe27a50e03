package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;

/** Stand-in for the SDK's VaultRecord wrapper: the stored card's token. */
public class VaultRecord extends PayPalRetailObject {
    VaultRecord(V8Object jsValue) {
        super(jsValue);
    }

    public String getVaultId() {
        return getJsString("vaultId");
    }
}
