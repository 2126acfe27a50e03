/*
 * Carries only the Result of a payment submission.
 */
package com.alrevel.data.json;

public class SubmitPaymentResponse extends BaseModel {
    public Result result;
}
