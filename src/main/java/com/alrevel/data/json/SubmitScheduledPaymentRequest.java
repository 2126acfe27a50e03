/*
 * Matches the plain payment request but adds a recurring billing day, which defaults to zero;
 * isRecurring starts as false.
 */
package com.alrevel.data.json;

public class SubmitScheduledPaymentRequest<T> extends BaseModel {

    public Boolean isRecurring;
    public T paymentAuthorization;
    public Long recordOfSaleId;
    public int recurringBillingDay;

    public SubmitScheduledPaymentRequest() {
        isRecurring = false;
    }
}
