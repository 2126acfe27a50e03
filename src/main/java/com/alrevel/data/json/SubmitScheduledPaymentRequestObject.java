/*
 * Wraps a scheduled request of type T under the same field name as the unscheduled wrapper, so
 * both serialize with the same outer key.
 */
package com.alrevel.data.json;

public class SubmitScheduledPaymentRequestObject<T> extends BaseModel {

    public SubmitScheduledPaymentRequest<T> submitPaymentAuthorizationRequest;

    public SubmitScheduledPaymentRequestObject() {
        submitPaymentAuthorizationRequest = new SubmitScheduledPaymentRequest<>();
    }
}
