/*
 * One scheduled payment, with its date text, amount and number. PaymentPlan reads paymentAmount to
 * fill installments.
 */
package com.alrevel.data;

import com.alrevel.data.json.BaseModel;

import java.math.BigDecimal;

public class PlannedPayment extends BaseModel {
    public String paymentDate;

    public BigDecimal paymentAmount;

    public int paymentNumber;
}
