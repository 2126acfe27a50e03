/*
 * One order line: product code and quantity, plus ids and flags for delivery and drop shipping.
 */
package com.alrevel.data.json;

public class SubmitOrderItem extends BaseModel {

    public boolean isDelivered;
    public boolean isDropShipped;
    public Long orderId;
    public Long orderItemId;
    public Long productCode;
    public Long quantity;
}
