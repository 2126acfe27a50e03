/*
 * A mutable pair of ints, a set count and a product count, read and written through plain getters
 * and setters. The no-argument constructor leaves both at zero, and the two-argument one sets both
 * at once.
 */
package com.alrevel.data;

public class ProductSetCount {
    private int setCount;
    private int productCount;
    public ProductSetCount() {

    }

    public ProductSetCount(int setCount, int productCount) {
        this.setCount = setCount;
        this.productCount = productCount;
    }

    public int getSetCount() {
        return setCount;
    }

    public void setSetCount(int setCount) {
        this.setCount = setCount;
    }

    public int getProductCount() {
        return productCount;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }
}
