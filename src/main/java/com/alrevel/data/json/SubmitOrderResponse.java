/*
 * Carries the order, a result, legal agreement text and a list of planned payments.
 */
package com.alrevel.data.json;

import com.alrevel.data.PlannedPayment;

import java.util.List;

public class SubmitOrderResponse extends BaseModel {

    public String legalAgreementVerbiage;
    public SubmitOrder order;
    public List<PlannedPayment> plannedPayments;
    public Result result;
}
