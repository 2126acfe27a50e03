/*
 * Carries tax detail, newsletter and marketing consent flags, and a nullable order id.
 */
package com.alrevel.data.json;

public class OrderConfirmation extends BaseModel {

    public CanSaleTaxDetail canadianSalesTaxDetail;
    public boolean includesNewsletter;
    public boolean marketingConsent;
    public Long orderId;
}
