/*
 * Describes one sales session by id, description, and opened and closed strings.
 */
package com.alrevel.data.json;

import android.text.TextUtils;

public class DealerSalesSessions {

    public int dealerSalesSessionId;
    public String salesSessionClosed;
    public String salesSessionDescription;
    public String salesSessionOpened;

    public String getYearString() {
        if (!TextUtils.isEmpty(salesSessionOpened)) {
            // Returns the text before the first hyphen, so a yyyy-MM-dd value yields its year; a
            // value without a hyphen comes back whole.
            return salesSessionOpened.split("-")[0];
        }
        return "";
    }
}
