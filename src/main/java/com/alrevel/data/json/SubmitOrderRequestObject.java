/*
 * Constructing this builds the whole chain down to an empty SubmitOrder, ready to fill.
 */
package com.alrevel.data.json;

public class SubmitOrderRequestObject extends BaseModel {

    public SubmitOrderRequest submitOrderRequest;

    public SubmitOrderRequestObject() {
        submitOrderRequest = new SubmitOrderRequest();
    }
}
