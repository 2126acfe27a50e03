/*
 * Wraps a SubmitPaymentRequest of the same type T, which is created at construction with
 * isRecurring set to false.
 */
package com.alrevel.data.json;

public class SubmitPaymentRequestObject<T> extends BaseModel {

    public SubmitPaymentRequest<T> submitPaymentAuthorizationRequest;

    public SubmitPaymentRequestObject() {
        submitPaymentAuthorizationRequest = new SubmitPaymentRequest<>();
    }
}
