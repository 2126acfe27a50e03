/*
 * One payment slot in a plan, with its display name, Paid and Due amounts and a paid flag.
 * PaymentPlan creates these and may adjust Paid and Due after they are built.
 */
package com.alrevel.data;

import java.io.Serializable;
import java.math.BigDecimal;

public class Installment implements Serializable
{
    private static final long serialVersionUID = -3076960447878049157L;

    private static final String TAG = "Installment";

    public boolean isPaid;

    public BigDecimal Paid;
    public BigDecimal Due;
    public String Name;

    public Installment(BigDecimal installmentPaid, BigDecimal totalDue, String num, boolean isPaid)
    {
        Name = num;
        Paid = installmentPaid;
        Due = totalDue;
        this.isPaid = isPaid;
    }
}
