/*
 * Wraps an order that is created empty at construction, together with boxed option flags, a
 * signature capture string and a subscription opt-out; unset flags stay null.
 */
package com.alrevel.data.json;

public class SubmitOrderRequest extends BaseModel {

    public Boolean allowLegacyDiscounting;
    public Boolean allowSalesTaxRateOverride;
    public Boolean allowShippingAndHandlingOverride;
    public Boolean forReview;
    public String signatureCapture;
    public SubmitOrder order;
    public Boolean subscriptionOptOut;

    public SubmitOrderRequest() {
        order = new SubmitOrder();
    }
}
