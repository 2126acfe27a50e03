/*
 * Wraps a SubmitCustomerRequest; it is not created by default, so it starts null.
 */
package com.alrevel.data.json;

public class SubmitCustomerRequestObject extends BaseModel {
    public SubmitCustomerRequest submitCustomerRequest;
}
