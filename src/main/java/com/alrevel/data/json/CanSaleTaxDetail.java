/*
 * Groups GST and PST rates, an HST flag and a rebate amount.
 */
package com.alrevel.data.json;

import java.math.BigDecimal;

public class CanSaleTaxDetail extends BaseModel {
    public BigDecimal gstRate;
    public boolean hstApplies;
    public BigDecimal pstRate;
    public BigDecimal rebateAmount;
}
