/*
 * Card payment option that stores the name, number and expiry as strings.
 */
package com.dalrotia.object;

public class CreditCard extends PayOption {
    public String cardName;
    public String cardNum;
    public String cardExp;
}
