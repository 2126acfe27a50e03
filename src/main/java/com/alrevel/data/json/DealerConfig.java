/*
 * Holds a dealer's account, contact and currency settings, its array of sales sessions, a division
 * code, a field tax rate and a flag for showing product pricing.
 */
package com.alrevel.data.json;

import java.math.BigDecimal;

public class DealerConfig extends BaseModel {

    public String accountNumber;
    public String contactEmailAddress;
    public String contactFirstName;
    public String contactLastName;
    public String currencyLiteral;
    public String currencySymbol;
    public DealerSalesSessions[] dealerSalesSessions;
    public int divisionCode;
    public BigDecimal fieldTaxRate;
    public boolean showProductPricing;
}
