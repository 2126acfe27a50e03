/*
 * Gathers the full point-of-sale setup: three product pages, the product line, the country and
 * state lists, dealer settings and payment integration settings.
 */
package com.alrevel.data.json;

import com.google.gson.annotations.SerializedName;
import com.alrevel.data.Product;

public class PointOfSaleConfig extends BaseModel {
    public ProductPage additionalProductPage;
    public CountryInfo[] countryInfoList;
    public ProductPage customSetPage;
    /**
     * The annotation names the same key as the field, so the JSON key stays dealerConfig.
     */
    @SerializedName("dealerConfig")
    public DealerConfig dealerConfig;
    public PaymentIntegrationConfig paymentIntegrationConfig;
    public Product[] productLine;
    public ProductPage standardProductPage;
    public StateProvinceInfo[] stateProvinceInfoList;
}
