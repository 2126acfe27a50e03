/*
 * Holds an order's id, order and remittance numbers and total price; RecordOfSaleInfos sums
 * totalPrice across orders.
 */
package com.alrevel.data.json;

import java.math.BigDecimal;

public class Order extends BaseModel {

    public int orderId;
    public String orderNumber;
    public String remittanceNumber;
    public BigDecimal totalPrice;
}
