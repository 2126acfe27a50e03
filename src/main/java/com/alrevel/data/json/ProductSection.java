/*
 * Names a section and lists its products by boxed Integer product codes.
 */
package com.alrevel.data.json;

public class ProductSection extends BaseModel {
    public String name;
    public Integer[] productCodes;
}
