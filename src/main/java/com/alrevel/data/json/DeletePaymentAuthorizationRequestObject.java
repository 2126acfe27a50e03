/*
 * Wraps a DeletePaymentAuthorizationRequest that is created at construction, so a caller only
 * needs to set its paymentAuthorizationId.
 */
package com.alrevel.data.json;

public class DeletePaymentAuthorizationRequestObject extends BaseModel {

    public DeletePaymentAuthorizationRequest deletePaymentAuthorizationRequest;

    public DeletePaymentAuthorizationRequestObject() {
        deletePaymentAuthorizationRequest = new DeletePaymentAuthorizationRequest();
    }
}
