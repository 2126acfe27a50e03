package com.paypal.paypalretailsdk;

/** Stand-in for the SDK's TransactionBeginOptionsVaultType enum; it crosses to the JS side as its int value. */
public enum TransactionBeginOptionsVaultType {
    PayOnly(0),
    VaultOnly(1),
    PayAndVault(2);

    private final int value;

    TransactionBeginOptionsVaultType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
