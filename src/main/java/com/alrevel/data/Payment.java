/*
 * Plain holder for one payment's effective date, type, status and amount, all null after
 * construction.
 */
package com.alrevel.data;

import java.math.BigDecimal;
import java.util.Date;

public class Payment
{
    public Date EffectiveDate;
    public String Type;
    public String Status;
    public BigDecimal Amount;

    public Payment()
    {
    }
}
