/*
 * Describes an order: its items, ids and numbers, prices, tax and shipping amounts, and
 * home-school and text-reminder flags. It is used both inside SubmitOrderRequest and in
 * SubmitOrderResponse.
 */
package com.alrevel.data.json;

public class SubmitOrder extends BaseModel {

    public boolean isHomeSchool;
    public SubmitOrderItem[] items;
    public Long orderId;
    public String orderNumber;
    public Long recordOfSaleId;
    public String remittanceNumber;
    public Double retailPrice;
    public Double salesTaxAmount;
    public Double salesTaxRate;
    public Double shippingHandlingAmount;
    public boolean textPaymentReminder;
    public Double totalPrice;
}
