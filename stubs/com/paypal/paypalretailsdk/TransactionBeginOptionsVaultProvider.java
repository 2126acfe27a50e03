package com.paypal.paypalretailsdk;

/** Stand-in for the SDK's TransactionBeginOptionsVaultProvider enum; it crosses to the JS side as its int value. */
public enum TransactionBeginOptionsVaultProvider {
    Braintree(0);

    private final int value;

    TransactionBeginOptionsVaultProvider(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
