/*
 * Carries the outcome of a customer submission: the result, the record-of-sale id, matching
 * customers, a payment gateway reference, tax details, and shipping and handling settings. The
 * Boolean fields are boxed, so each may be null when not set.
 */
package com.alrevel.data.json;

import java.math.BigDecimal;

public class SubmitCustomerResponse extends BaseModel {

    public CanSaleTaxDetail canadianSalesTaxDetail;
    public Boolean isDropShippingAllowed;
    public Boolean isShippingHandlingTaxable;
    public Boolean isTextMessagingSupported;
    public CustomerPacket[] matchingCustomerContactInfos;
    public String paymentGatewayCustomerReferenceSourceId;
    public Long recordOfSaleId;
    public Result result;
    public BigDecimal salesTaxRate;
    public BigDecimal shippingHandlingAmount;
}
