package com.alrevel.utilites;

import java.util.Arrays;
import java.util.List;

/**
 * App-wide constants: currency symbol, payment limits, group codes and card prefixes.
 */
public class ConstantsApp {

    /**
     * Set from the dealer's stored currency symbol; stripped from amounts before they are parsed.
     */
    public static String DOLLAR_SYMBOL = "$";

    public static final double REMIT_MIN_VALUE = 1;
    public static final double REMIT_MAX_VALUE = 5000;
    public static final double CREDIT_CARD_MIN_VALUE = 10;
    public static final double CREDIT_CARD_MAX_VALUE = 5000;
    public static final double SHIPPING_MAX_VALUE = 25.95;

    /**
     * Group codes that earn the Canadian PST rebate, sorted ascending for Arrays.binarySearch.
     */
    public static final int[] CD = {100, 300};

    /**
     * Lead program groups: no delivered-now or drop-ship choice on the review step.
     */
    public static final List<Integer> LeadGroups = Arrays.asList(900, 901);

    public static final String[] PREFIXES_AMERICAN_EXPRESS = {"34", "37"};
    public static final String[] PREFIXES_DISCOVER = {"60", "62", "64", "65"};
    public static final String[] PREFIXES_JCB = {"35"};
    public static final String[] PREFIXES_DINERS_CLUB = {"300", "301", "302", "303", "304", "305", "309", "36", "38", "39"};
    public static final String[] PREFIXES_VISA = {"4"};
    public static final String[] PREFIXES_MASTERCARD = {"2221", "2222", "2223", "2224", "2225", "2226", "2227", "2228", "2229", "223", "224", "225", "226", "227", "228", "229", "23", "24", "25", "26", "270", "271", "2720", "50", "51", "52", "53", "54", "55"};
}
