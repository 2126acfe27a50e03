/*
 * Holds one payment transaction row; ConvertDate fills effectiveDate from the effective text, or
 * else from the scheduled text.
 */
package com.alrevel.data;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TransactionListItem {

    public String effective;
    public String scheduled;
    public String status;
    public Double amount;
    public Integer paymentTransactionId;
    public Boolean isCopyAllowed;
    public int responseCode;
    /**
     * Null until ConvertDate succeeds on a non-empty effective or scheduled value.
     */
    public Date effectiveDate;
    public String auditInfo;
    public String paymentTypeDescription;
    public Object redactedAccountInfo;
    public String paymentType;
    public boolean isOptionToshow;
    public Boolean isCopyAllowedForImmediateProcessing;

    /**
     * effective takes precedence over scheduled. Its milliseconds are read between "(" and the
     * first "-", "+" or ")". Example: "/Date(1500000000000-0500)/" gives 1500000000000 with the
     * offset dropped. Text that is not a number makes Long.parseLong throw.
     */
    public void ConvertDate() {
        if (effective != null && !effective.isEmpty()) {
            String subStringDate;
            // The "-" case is tested before "+", so the first "-" anywhere in the text ends the
            // number.
            if (effective.contains("-")) {
                subStringDate = effective.substring(effective.indexOf("(") + 1, effective.indexOf
                        ("-"));
            } else if (effective.contains("+")) {
                subStringDate = effective.substring(effective.indexOf("(") + 1, effective.indexOf
                        ("+"));
            } else {
                subStringDate = effective.substring(effective.indexOf("(") + 1, effective.indexOf
                        (")"));
            }
            Long millisecond = Long.parseLong(subStringDate);
            effectiveDate = new Date(millisecond);
        } else if (scheduled != null && !scheduled.isEmpty()) {
            // The format uses the device's default time zone, and parse reads from the start of
            // the text, ignoring any trailing part such as a time.
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            try {
                effectiveDate = formatter.parse(scheduled);
            } catch (Exception e) {
                // an unparseable date leaves effectiveDate unchanged
            }


        }
    }
}
