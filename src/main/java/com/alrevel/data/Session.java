/*
 * Keeps the state of one point-of-sale order in static fields shared across the app: user,
 * configuration, tokens, customer, product selections in CustomerOrders, payment plans and
 * requests, and the money totals. reset clears the user, tokens and stored preferences and then
 * calls resetWithoutUserClear, which clears selections and adapters and calls resetCustomerSession
 * for customer, payment and totals state. CalculateTotal walks CustomerOrders to set PreTotal,
 * LeadProgramTotal, shipping, tax and the Canadian rebate, then calls calculateTotalPrice to set
 * Total. CustomerOrders must be non-null first, and TaxRate, RebateRate and
 * ShippingHandlingAmountAPI are read as they stand at the call.
 */
package com.alrevel.data;

import android.content.Context;
import android.graphics.Bitmap;

import com.alrevel.data.adapters.InstallmentFragmentAdapter;
import com.alrevel.data.adapters.ProductFragmentAdapter;
import com.alrevel.data.json.PointOfSaleConfig;
import com.alrevel.data.json.SubmitOrder;
import com.alrevel.utilites.ConstantsApp;
import com.alrevel.utilites.Log;
import com.alrevel.utilites.PreferenceUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Session {
    public static String FUTURE_PLAN = null;
    public static Bitmap Signature = null;
    public static Customer Customer = null;
    public static double differenceInInstallmentsAmount;
    private static final String TAG = Session.class.getSimpleName();
    /**
     * Set by calculateTotalPrice as PreTotal plus shipping, tax and LeadProgramTotal minus rebate,
     * rounded half-up to two decimals.
     */
    public static BigDecimal Total = BigDecimal.ZERO;
    public static BigDecimal LeadProgramTotal = BigDecimal.ZERO;
    public static BigDecimal PreTotal = BigDecimal.ZERO;
    public static BigDecimal CurrentTotal = BigDecimal.ZERO;
    public static BigDecimal DefaultShippingAmount = BigDecimal.ZERO;
    public static BigDecimal DefaultTaxRate = BigDecimal.ZERO;
    public static BigDecimal TaxRate = BigDecimal.ZERO;
    public static BigDecimal TaxAmount = BigDecimal.ZERO;
    public static BigDecimal DefaultTaxAmount = BigDecimal.ZERO;
    public static BigDecimal RetailPrice = BigDecimal.ZERO;
    public static BigDecimal AmountCollected = BigDecimal.ZERO;
    public static BigDecimal PSTRate = BigDecimal.ZERO;
    public static BigDecimal GSTRate = BigDecimal.ZERO;
    public static BigDecimal RebateRate = BigDecimal.ZERO;
    public static BigDecimal SubTotal = BigDecimal.ZERO;
    public static BigDecimal TipAmount = BigDecimal.ZERO;
    public static BigDecimal Discount = BigDecimal.ZERO;
    public static BigDecimal Surcharge = BigDecimal.ZERO;
    public static BigDecimal ShippingHandlingAmount = BigDecimal.ZERO;
    /**
     * CalculateTotal copies this into ShippingHandlingAmount unless the order is lead-only or
     * allowShippingAmountOverride is set.
     */
    public static BigDecimal ShippingHandlingAmountAPI = BigDecimal.ZERO;
    public static PointOfSaleConfig Config = null;
    public static String LegalAgreementVerbiage;
    /**
     * Starts true; resetWithoutUserClear replaces it with the value read from preferences, and
     * SetTrainingMode writes both.
     */
    public static boolean TrainingMode = true;
    public static boolean AdvantageAccess = false;
    public static boolean isSubscriptionOptOut = false;
    public static boolean AdvantageOnly = false;
    public static boolean isSubscriptionProducts = false;
    public static boolean ShouldBypassAddressVerification = false;
    public static boolean ShouldBypassCustomerMatching = false;
    public static boolean IsShippingHandlingTaxable = false;
    public static boolean isDropShippingAllowed = true;
    public static boolean isTextMessagingSupported = true;
    public static boolean PaymentRequestIsSubscription = false;
    public static boolean ISHST = false;
    public static boolean allowLegacyDiscounting = false;
    public static boolean allowSalesTaxRateOverride = false;
    public static boolean allowShippingAmountOverride = false;
    public static User User = null;
    public static boolean ComingFromCustom = false;
    public static boolean ComingFromFull = false;
    public static boolean CustomShown = false;
    public static String PaymentGatewayCustomerReferenceSourceId;
    public static String AccessToken;
    public static String SubscriptionAccessToken;
    public static String SubscriptionConfirmationUri;
    public static boolean SubCopyPayment = false;
    public static boolean CopiedPayment = false;
    /**
     * resetCustomerSession clears this with a loop bounded at 7, so the array length and that
     * bound must change together.
     */
    public static boolean[] StepsReached = new boolean[7];
    public static int CurrentStep = 0;

    public static int OrderNum = 101;
    public static String firstName = "";
    public static SubmitOrder SubmitOrder;
    public static ArrayList<Section> SwAdv = null;
    public static ArrayList<Section> Additional = null;
    public static ArrayList<Section> Custom = null;
    public static Long ReferenceId;
    public static Long RecordOfSale;
    /**
     * Null until filled elsewhere; CalculateTotal, calculateTotalForLead and
     * removeHiddenProductsFromSelected iterate it with no null check.
     */
    public static HashMap<Product, ProductSetCount> CustomerOrders = null;
    public static com.alrevel.data.PaymentPlan PaymentPlan = null;
    public static ArrayList<PaymentPlan> PlansList = null;
    /**
     * resetCustomerSession replaces this with a new empty list, so it is not null after a reset.
     */
    public static ArrayList<PaymentPlan> CustomInstallments = new ArrayList<>();
    public static com.alrevel.data.json.SubmitPaymentRequestObject<?> PaymentRequest = null;
    public static com.alrevel.data.json.SubmitScheduledPaymentRequestObject<?>
            ScheduledPaymentRequest = null;
    public static String RemittanceNumber = null;
    public static Long OrderId = null;
    public static Date CardScheduled = null;
    public static Date CheckScheduled = null;
    public static String SubCopyPaymentType = null;
    public static ArrayList<String> advSubParams = null;
    /**
     * Canadian rebate, rebuilt from zero on each CalculateTotal and subtracted in
     * calculateTotalPrice.
     */
    public static BigDecimal rebate = BigDecimal.ZERO;
    public static boolean isPermissionGranted = true;
    /**
     * Holds the shipping amount set aside while PreTotal is zero, so CalculateTotal can put it
     * back once non-lead items return.
     */
    private static BigDecimal TempShipping = BigDecimal.ZERO;
    public static boolean isOnlyLeadProduct = false;
    /**
     * Per-call flag that tells CalculateTotal's loop a non-900 item has been seen, so a later 900
     * item cannot set isOnlyLeadProduct.
     */
    private static boolean isContainNonLeadProgram = false;
    public static boolean isHomeSchool = false;
    public static boolean textPaymentReminder = false;
    public static boolean isLeadProduct = false;
    public static boolean isBackPressed = false;

    public static boolean isTaxable = false;

    public static boolean isDropShip = false;


    /**
     * Clears the user, configuration and both tokens and wipes stored preferences before the
     * lighter reset runs.
     */
    public static void reset(Context mContext) {
        User = null;
        Config = null;
        SubscriptionAccessToken = null;
        AccessToken = null;
        // Preferences are cleared first, so resetWithoutUserClear reads TrainingMode from the
        // cleared store rather than the old value.
        PreferenceUtils.getInstance(mContext).clearPreferences();
        resetWithoutUserClear(mContext);
    }


    /**
     * Keeps User, Config, tokens and preferences; drops product selections and sections, restores
     * OrderNum to 101, then resets customer state and both fragment adapters.
     */
    public static void resetWithoutUserClear(Context mContext) {
        CustomerOrders = null;
        OrderNum = 101;
        SwAdv = null;
        Additional = null;
        Custom = null;
        TrainingMode = PreferenceUtils.getInstance(mContext).isTrainingMode();
        resetCustomerSession(mContext);
        resetProductsAdapter();
        resetInstallmentAdapter();
    }

    /**
     * Clears customer, signature, payment-plan and payment-request state and zeroes the money
     * fields; CustomerOrders and the sections are left as they are.
     */
    public static void resetCustomerSession(Context mContext) {
        Customer = null;
        Signature = null;
        TempShipping = BigDecimal.ZERO;
        isPermissionGranted = true;
        allowSalesTaxRateOverride = false;
        allowShippingAmountOverride = false;
        allowLegacyDiscounting = false;

        // One BigDecimal.ZERO instance is assigned through the chain; BigDecimal is immutable, so
        // a later change to one field replaces its reference and never affects the others.
        Session.RetailPrice = Session.TaxAmount = Session.TaxRate = Session.DefaultTaxRate = Session.DefaultShippingAmount =  Session.PreTotal = Session.AmountCollected = Session.Total =  Session.PSTRate = Session.RebateRate = Session.GSTRate = BigDecimal.ZERO;
        Session.ShippingHandlingAmount = Session.Surcharge = Session.Discount = Session.TipAmount = Session.SubTotal = BigDecimal.ZERO;

        ShouldBypassAddressVerification = false;
        ShouldBypassCustomerMatching = false;
        AdvantageOnly = false;
        isSubscriptionOptOut = false;
        AdvantageAccess = false;
        ComingFromCustom = false;
        PaymentRequestIsSubscription = false;
        IsShippingHandlingTaxable = false;
        CopiedPayment = false;
        SubCopyPayment = false;
        CustomShown = false;
        ComingFromFull = false;
        ISHST = false;
        for (int i = 0; i < 7; i++) {
            StepsReached[i] = false;
        }
        CurrentStep = 0;
        PaymentPlan = null;
        PlansList = null;
        PaymentRequest = null;
        ScheduledPaymentRequest = null;
        RemittanceNumber = null;
        OrderId = null;

        CardScheduled = null;
        CheckScheduled = null;
        SubCopyPaymentType = null;
        advSubParams = null;
        CustomInstallments = new ArrayList<>();
        RecordOfSale = null;
        SubscriptionConfirmationUri = null;
    }

    public static void resetProductsAdapter() {
        // No null check here, so getFragments must return a list whenever this runs.
        ProductFragmentAdapter.getFragments().clear();
    }

    /**
     * Unlike resetProductsAdapter, this accepts a null list and then does nothing.
     */
    private static void resetInstallmentAdapter() {
        if (InstallmentFragmentAdapter.getInstallmentFragmentList() != null) {
            InstallmentFragmentAdapter.getInstallmentFragmentList().clear();
        }
    }

    /**
     * Recomputes the order's money from CustomerOrders; isCanadian turns on the rebate for group
     * codes listed in ConstantsApp.CD.
     */
    public static void CalculateTotal(boolean isCanadian) {
        BigDecimal temp_price = new BigDecimal(0);
        BigDecimal temp_price_for_lead = new BigDecimal(0);
        // Flags, rebate and tax start from zero on each call; isOnlyLeadProduct is not set here,
        // so when no item has a positive count it keeps its value from the previous call.
        isContainNonLeadProgram = false;
        rebate = BigDecimal.ZERO;
        TaxAmount = BigDecimal.ZERO;
        for (Map.Entry<Product, ProductSetCount> entry : Session.CustomerOrders.entrySet()) {
            ProductSetCount productCount = entry.getValue();
            // Entries with a null value or a zero count are skipped, which is how
            // removeHiddenProductsFromSelected takes hidden products out of the totals.
            if (productCount != null) {
                if (productCount.getProductCount() > 0) {      // 900 -> Lead program
                        Log.d(TAG, "entry.getKey().retailPrice = " + entry.getKey().retailPrice);
                        Log.d(TAG, isContainNonLeadProgram + "");
                        if (isCanadian) {
                            // Arrays.binarySearch gives a meaningful result only when
                            // ConstantsApp.CD is sorted ascending; each match adds RebateRate
                            // times retail price times the product's productCount field.
                            if (Arrays.binarySearch(ConstantsApp.CD,
                                    entry.getKey().groupCode) >= 0) {
                                Session.rebate = Session.rebate.add(Session.RebateRate
                                        .multiply(entry.getKey().retailPrice
                                                .multiply(new BigDecimal(entry.getKey()
                                                        .productCount))));
                            }
                        }
                        // Non-900 items add to PreTotal, 900 items to LeadProgramTotal.
                        // isOnlyLeadProduct ends true only when some counted item is 900 and none
                        // is other, in any map order, because a non-900 item sets it false and
                        // blocks any later 900 item from setting it true.
                        if (entry.getKey().groupCode != 900) {

                            Log.d(TAG, "Group code: " + entry.getKey().groupCode);
                            isContainNonLeadProgram = true;
                            isOnlyLeadProduct = false;
                            temp_price = temp_price.add(entry.getKey().retailPrice
                                    .multiply(new BigDecimal(productCount.getProductCount())));
                        } else {
                            temp_price_for_lead = temp_price_for_lead.add(entry.getKey()
                                    .retailPrice
                                    .multiply(new BigDecimal(productCount.getProductCount())));
                            if (!isContainNonLeadProgram) {
                                isOnlyLeadProduct = true;
                            }
                        }
                }
            }
        }
        // Lead-only orders carry no shipping; otherwise the API amount replaces the current one
        // unless the override flag keeps a manually set amount.
        if (!isOnlyLeadProduct) {
            if (!Session.allowShippingAmountOverride) {
                Session.ShippingHandlingAmount = Session.ShippingHandlingAmountAPI;
            }
        } else {
            ShippingHandlingAmount = BigDecimal.ZERO;
        }
        Session.PreTotal = temp_price;
        Log.d(TAG, "Session.PreTotal before rounding = " + Session.PreTotal);
        // Example: items at 19.995 and 10.00 give 29.995, stored as 30.00.
        Session.PreTotal = Session.PreTotal.setScale(2, BigDecimal.ROUND_HALF_UP);
        Log.d(TAG, "Session.PreTotal after rounding = " + Session.PreTotal);

        if (Session.ShippingHandlingAmount == null || Session.ShippingHandlingAmount.doubleValue() == 0) {
            Session.ShippingHandlingAmount = new BigDecimal(0);
        }
        // With PreTotal zero on an order that is not lead-only, shipping is parked in TempShipping
        // and zeroed, then restored once items return with shipping still zero. Example: override
        // on, shipping 10, all items removed gives shipping 0; adding one back gives 10 again,
        // since the override skipped the API copy.
        if (Session.PreTotal.compareTo(BigDecimal.ZERO) == 0 && !isOnlyLeadProduct) {
            TempShipping = Session.ShippingHandlingAmount;
            ShippingHandlingAmount = BigDecimal.ZERO;
        } else if (ShippingHandlingAmount.
                compareTo(BigDecimal.ZERO) == 0 && TempShipping.compareTo(BigDecimal.ZERO) != 0 && !isOnlyLeadProduct) {
            ShippingHandlingAmount = TempShipping;
        }

        if (Session.TaxRate == null) {
            Session.TaxRate = new BigDecimal(0);
        }
        // Tax stays at the zero set at the top for lead-only orders and UK dealers, and is not
        // rounded here. Example: TaxRate 0.05, PreTotal 100.00, taxable shipping 10.00 gives
        // 5.5000; non-taxable gives 5.0000.
        if (Session.IsShippingHandlingTaxable && !isOnlyLeadProduct && !PreferenceUtils.getInstance().isUkDealer()) {
            Session.TaxAmount = Session.TaxRate.multiply(Session.PreTotal.add(Session.ShippingHandlingAmount));
        } else if (!isOnlyLeadProduct && !PreferenceUtils.getInstance().isUkDealer()) {
            Session.TaxAmount = Session.TaxRate.multiply(Session.PreTotal);
        }
        Log.d(TAG, "Session.TaxAmount before rounding = " + Session.TaxAmount);
        Log.d(TAG, "Session.TaxAmount after rounding = " + Session.TaxAmount);

        // The shipping share is added only when some item already earned a rebate; RebateRate 0.05
        // and shipping 10.00 add 0.5000.
        if (isCanadian) {
            if (rebate.floatValue() != 0) {
                BigDecimal rebateAmount = (Session.RebateRate.multiply(
                        Session.ShippingHandlingAmount));
                rebate = (rebate.add(rebateAmount));
            }
        }

        Session.LeadProgramTotal = temp_price_for_lead;

        calculateTotalPrice();
    }

    /**
     * Reads only stored fields, so it can run alone after shipping, tax or rebate change; rounding
     * happens once on the sum, which also rounds an unrounded tax.
     */
    public static void calculateTotalPrice() {
        // Example: PreTotal 100.00, shipping 10.00, tax 5.125, rebate 0 and LeadProgramTotal 20.00
        // sum to 135.125, rounded to 135.13.
        Session.Total = (Session.PreTotal
                .add(Session.ShippingHandlingAmount
                        .add(Session.TaxAmount.subtract(rebate))))
                .add(LeadProgramTotal);
        Log.d(TAG, "Session.Total before rounding = " + Session.Total);
        Session.Total = Session.Total.setScale(2, BigDecimal.ROUND_HALF_UP);
        Log.d(TAG, "Session.Total after rounding = " + Session.Total);
    }

    /**
     * Persisting the flag is what lets resetWithoutUserClear restore it later.
     */
    public static void SetTrainingMode(Context mContext, boolean flag) {

        TrainingMode = flag;
        PreferenceUtils.getInstance(mContext).setTrainingMode(flag);
    }

    /**
     * Sums retail price times count over every entry, with no group-code or zero-count filter and
     * no rounding, and changes no Session field.
     */
    public static BigDecimal calculateTotalForLead() {
        BigDecimal total = BigDecimal.ZERO;
        for (Map.Entry<Product, ProductSetCount> entry : CustomerOrders.entrySet()) {
            ProductSetCount productCount = entry.getValue();
            total = total.add(entry.getKey().retailPrice
                    .multiply(BigDecimal.valueOf(productCount.getProductCount())));
        }
        return total;
    }

    /**
     * Zeroes the set and product counts of hidden products but leaves their entries in the map;
     * CalculateTotal then skips them through its positive-count check.
     */
    public static void removeHiddenProductsFromSelected() {
        for (Map.Entry<Product, ProductSetCount> tempProduct : CustomerOrders.entrySet()) {
            if (tempProduct.getKey().isHiddenForSelection) {
                tempProduct.getValue().setSetCount(0);
                tempProduct.getValue().setProductCount(0);
            }
        }
    }

}
