/*
 * Payment option for a check, holding the account holder, the numbers and a BigDecimal amount.
 */
package com.dalrotia.object;

import java.math.BigDecimal;

public class Check extends PayOption {
    public String AccountName;
    public long AccountNumber;
    public long RoutingNumber;
    public long CheckNumber;
    public BigDecimal Amount;
}
