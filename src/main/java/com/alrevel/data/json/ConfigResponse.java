/*
 * Wraps a single PointOfSaleConfig in the field pointOfSaleConfiguration.
 */
package com.alrevel.data.json;

public class ConfigResponse extends BaseModel {

    public PointOfSaleConfig pointOfSaleConfiguration;
}
