package com.dalrotia.object;

/**
 * Common type of the ways a person can pay (Check, CreditCard) kept in Person.Wallet.
 */
public class PayOption {
}
