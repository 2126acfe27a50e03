package com.alrevel.data.json;

/**
 * Template object for deleting payment authorization definitions
 */
public class DeletePaymentAuthorizationRequest extends BaseModel {
    /**
     * Primitive long, so an unset id is sent as 0 rather than left out.
     */
    public long paymentAuthorizationId;
}
