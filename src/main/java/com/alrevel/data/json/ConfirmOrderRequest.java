/*
 * Wraps an OrderConfirmation that is created empty at construction, so callers can fill it in
 * directly.
 */
package com.alrevel.data.json;

public class ConfirmOrderRequest extends BaseModel {

    public OrderConfirmation orderConfirmation;

    public ConfirmOrderRequest() {
        orderConfirmation = new OrderConfirmation();
    }
}
