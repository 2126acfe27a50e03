/*
 * Names a page and holds its product sections as an array.
 */
package com.alrevel.data.json;

public class ProductPage extends BaseModel {
    public String name;
    public ProductSection[] productSections;
}
