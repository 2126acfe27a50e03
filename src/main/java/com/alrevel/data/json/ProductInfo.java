/*
 * Describes a product by code, description, list priority and an integer retail price.
 */
package com.alrevel.data.json;

public class ProductInfo extends BaseModel {

    public String description;
    public int code;
    public int listPriority;
    public int retailPrice;
}
