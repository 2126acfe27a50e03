/*
 * Shows one installment payment plan as a selectable card: price, shipping, tax rate, tax, an
 * optional rebate, total, one row per installment and the balance. Edits to shipping, tax, total
 * or an installment are turned into updated Session amounts and recalculated installments.
 * initView builds the fields and rows, giving each installment view an id equal to its index so
 * that later code finds rows by position. Losing focus on a field drives the recalculations:
 * onFocusChange routes to the update methods, which write Session, refresh the plan and fields
 * through updatePlan, and report to the parent fragment through InstallmentListener. Tapping the
 * card deselects the other cards held by InstallmentFragmentAdapter and makes this card's fields
 * editable.
 */
package com.alrevel.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.alrevel.BaseOrderActivity;
import com.alrevel.R;
import com.alrevel.customview.CustomLinearLayout;
import com.alrevel.data.PaymentPlan;
import com.alrevel.data.Session;
import com.alrevel.data.adapters.InstallmentFragmentAdapter;
import com.alrevel.utilites.ConstantsApp;
import com.alrevel.utilites.DialogUtils;
import com.alrevel.utilites.Log;
import com.alrevel.utilites.PreferenceUtils;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * The fragment is itself the focus-change listener for its amount fields and the touch listener
 * for its card layout, so one onFocusChange and one onTouch serve all of them.
 */
public class CustomInstallmentPlan extends BaseFragment implements View.OnFocusChangeListener, View.OnTouchListener {
    protected static final String TAG = "CustomInstallmentPlan";
    TextView mTitle;
    TextView mPrice;
    TextView mBalance;
    private EditText mShipping;
    private EditText mTax;
    private TextView textView_rebate;
    private TextView textView_tax;
    private EditText etext_RebateAmount;
    private EditText mTaxRate;
    private EditText mTotal;
    private PaymentPlan mPlan;
    private CustomLinearLayout installmentParent;
    /**
     * True between enableFragment and disableFragment; onTouch checks it so that tapping an
     * already selected card does nothing.
     */
    boolean isFragmentSelected;
    private EditText globalEditTextView;
    /**
     * Static, so it is shared by every instance: it holds whichever field last gained focus.
     * onFocusChange sets it on gain and sets it to null on loss, and the weak reference does not
     * keep the view alive.
     */
    public static WeakReference<EditText> globalFocusEditTextView;

    private TableRow rebate_row;
    private TableLayout tableLayout;

    /**
     * Only attaches the arguments; the plan still has to be supplied through setPlan before the
     * view is created.
     */
    public static CustomInstallmentPlan newInstance(Bundle args) {
        CustomInstallmentPlan cstmInstallmentPlan = new CustomInstallmentPlan();
        cstmInstallmentPlan.setArguments(args);
        return cstmInstallmentPlan;
    }

    /**
     * Field initializers run before the constructor body, so the constructor below can adjust this
     * format in place.
     */
    private final DecimalFormat percentage = new DecimalFormat("00.00");

    /**
     * These calls override the digit counts implied by the "00.00" pattern. With a minimum of one
     * integer digit, 0.5 prints as "0.50" rather than "00.50". The US symbols and the explicit '.'
     * keep the decimal point whatever the device locale.
     */
    public CustomInstallmentPlan() {
        percentage.setMaximumIntegerDigits(2);
        percentage.setMinimumIntegerDigits(1);
        percentage.setMaximumFractionDigits(2);
        percentage.setMinimumFractionDigits(2);

        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        otherSymbols.setDecimalSeparator('.');
        percentage.setDecimalFormatSymbols(otherSymbols);
        percentage.setGroupingUsed(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.installment_plan, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initView has to run before the texts below are set, because it is what assigns mTitle,
        // mPrice and the other fields.
        setupUI(view);

        initView(view);

        mTitle.setText(mPlan.title);

        // When the order holds only the lead program, its total alone is the price; otherwise the
        // pre-tax total and the lead program total are added together.
        if (Session.isOnlyLeadProduct)
            mPrice.setText(BaseOrderActivity.currency.format(Session.LeadProgramTotal));
        else
            mPrice.setText(BaseOrderActivity.currency.format(Session.PreTotal.add(Session.LeadProgramTotal)));

        mShipping.setText(BaseOrderActivity.currency.format(Session.ShippingHandlingAmount));

        mTaxRate.setText(getTaxRate());
        mTax.setText(BaseOrderActivity.currency.format(Session.TaxAmount));

        mTotal.setText(BaseOrderActivity.currency.format(mPlan.getTotal().doubleValue()));
    }

    /**
     * Turns the session's fractional tax rate into display text: 0.0825 × 100 = 8.25, shown as
     * "8.25%". A null rate, or any exception while formatting, gives the fixed fallback string.
     */
    private String getTaxRate() {
        String value = "0.00 %";

        try {
            if (Session.TaxRate != null)
                value = percentage.format(Session.TaxRate.multiply(new BigDecimal(100))) + "%";
        } catch (Exception e) {
            value = "0.00 %";
        }

        return value;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The parent fragment, not the activity, must implement InstallmentListener, or creation
        // fails with a RuntimeException. updateAmntInfo depends on this listener, so nothing may
        // call it before this method has run.
        if (getParentFragment() instanceof InstallmentListener) {
            this.listener = (InstallmentListener) getParentFragment();
        } else {
            throw new RuntimeException("CustomInstallmentPlan parent must implements InstallmentListener");
        }
    }

    InstallmentListener listener = null;

    /**
     * Callback to the parent fragment after amounts change. The flag is true after a tax or
     * shipping edit, and false after a total edit, an installment edit or selection of the card.
     */
    public interface InstallmentListener {
        public void updateAmount(PaymentPlan plan, boolean isCalcFromTaxAmnt);
    }


    private void initView(View rootView) {
        rebate_row = rootView.findViewById(R.id.row_rebate);
        installmentParent = rootView.findViewById(R.id.ll_installment_plan);
        mTitle = rootView.findViewById(R.id.tvCustomPlanTitle);
        mPrice = rootView.findViewById(R.id.custom_price_amount);
        mShipping = rootView.findViewById(R.id.custom_shipping_amount);
        mTax = rootView.findViewById(R.id.custom_tax_amount);
        mBalance = rootView.findViewById(R.id.custom_balance_amount);
        tableLayout = rootView.findViewById(R.id.loPrice);
        mTaxRate = rootView.findViewById(R.id.custom_pricing_tax_rate_amount);
        // The tax rate is display-only; updateTaxAmountClicked derives it from the tax amount
        // instead.
        mTaxRate.setEnabled(false);
        String totalLabel = "Total";
        final String currency = PreferenceUtils.getInstance().getCurrency();
        // Canadian dealers get a currency suffix on the total label, HST or GST/PST labels, a
        // read-only tax amount, and a rebate row shown only when the session rebate is non-zero.
        // The rebate and tax label fields are assigned only here, and updatePlan touches them only
        // under the same isCanadian check.
        if (PreferenceUtils.getInstance().isCanadian()) {
            TextView totalTextView = rootView.findViewById(R.id.custom_total_text);
            totalLabel = totalLabel + " (" + currency + ")";
            totalTextView.setText(totalLabel);

            textView_tax = rootView.findViewById(R.id.custom_tax_text);
            textView_rebate = rootView.findViewById(R.id.custom_rebate_text);
            if (Session.ISHST) {
                textView_tax.setText("HST");
                textView_rebate.setText("HST Rebate");

            } else {
                textView_tax.setText("GST/PST");
                textView_rebate.setText("PST Rebate");

            }
            etext_RebateAmount = rootView.findViewById(R.id.custom_rebate_amount);
            etext_RebateAmount.setText(BaseOrderActivity.currency.format(Session.rebate.doubleValue()));
            etext_RebateAmount.setEnabled(false);
            mTax.setEnabled(false);
            mTax.setBackgroundColor(Color.TRANSPARENT);
            if (Session.rebate.floatValue() != 0) {
                rebate_row.setVisibility(View.VISIBLE);
            } else {
                rebate_row.setVisibility(View.GONE);
            }
        } else {
            rebate_row.setVisibility(View.GONE);
        }


        // mTotal has to be found before the listeners below are attached to it.
        mTotal = rootView.findViewById(R.id.custom_total_amount);

        installmentParent.setOnTouchListener(this);
        // Each field is routed to its own case in onFocusChange, where losing focus applies the
        // typed value.
        mTotal.setOnFocusChangeListener(this);
        mShipping.setOnFocusChangeListener(this);
        mTax.setOnFocusChangeListener(this);
        // Pressing Done clears focus, which fires onFocusChange with hasFocus false and so commits
        // the entry. Returning false leaves the action unconsumed, so the default Done handling
        // still runs.
        mShipping.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                mShipping.clearFocus();
            }
            return false;
        });
        mTax.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                mTax.clearFocus();
            }
            return false;
        });

        // In this case addPaymentRow creates no row for the last installment, and the balance
        // field stands for it.
        if (mPlan != null && mPlan.lastDueAtDelivery) {
            TextView textView = rootView.findViewById(R.id.bal_delivery_text);
            textView.setVisibility(View.VISIBLE);
        }

        mBalance.setText(BaseOrderActivity.currency.format(mPlan.getBalanceDue().doubleValue()));
        updateBalanceTextColor();
        // The rows added here get view ids 0 to numberOfInstallments - 1.
        addPaymentRow();
    }

    private void updateBalanceTextColor() {
        Log.d(TAG, "updateBalanceTextColor, mPlan.getBalanceDue().doubleValue() = " + mPlan.getBalanceDue().doubleValue());
        // A balance that rounds to zero cents counts as non-negative: -0.004 stays black, while
        // -0.005 turns red.
        if (mPlan.getBalanceDue().doubleValue() < -0.0049) {
            mBalance.setTextColor(Color.RED);
        } else {
            mBalance.setTextColor(Color.BLACK);
        }
    }

    /**
     * For CUSTOM and HALF plans, every installment but the last gets an editable row whose focus
     * loss is handled in onFocusChange's default case. The last gets a read-only row or, when it
     * is due at delivery, no row, with the balance field showing it instead. Other plan types get
     * read-only rows throughout.
     */
    private void addPaymentRow() {
        Context context = getActivity();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = null;

        for (int installments = 0; installments < mPlan.numberOfInstallments; installments++) {

            if (mPlan.mType == PaymentPlan.Type.CUSTOM || mPlan.mType == PaymentPlan.Type.HALF) {
                if (installments == mPlan.numberOfInstallments - 1) {
                    if (mPlan.lastDueAtDelivery) {
                        mBalance.setText(BaseOrderActivity.currency.format(mPlan.getBalanceDue().doubleValue()));
                        updateBalanceTextColor();
                    } else {
                        view = inflater.inflate(R.layout.tablerow_textview, tableLayout, false);
                        TextView label_tv = view.findViewById(R.id.label_tv);
                        TextView payment_tv = view.findViewById(R.id.payment_tv);
                        // The id equals the installment index. updatePaymentRow, updateBalance,
                        // enableFragment and disableFragment look rows up by this id, and
                        // updateInstallments indexes mPlan.installments with it.
                        payment_tv.setId(installments);
                        label_tv.setText(mPlan.installments[installments].Name);
                        payment_tv.setText(BaseOrderActivity.currency.format(mPlan.installments[installments].Due));
                        tableLayout.addView(view);
                    }

                } else {
                    view = inflater.inflate(R.layout.tablerow_edittext, tableLayout, false);
                    TextView label_tv = view.findViewById(R.id.label_tv);
                    EditText payment_et = view.findViewById(R.id.payment_et);
                    payment_et.setId(installments);
                    label_tv.setText(mPlan.installments[installments].Name);
                    payment_et.setText(BaseOrderActivity.currency.format(mPlan.installments[installments].Due));
                    payment_et.setOnFocusChangeListener(this);
                    tableLayout.addView(view);
                }
            } else {
                view = inflater.inflate(R.layout.tablerow_textview, tableLayout, false);
                TextView label_tv = view.findViewById(R.id.label_tv);
                TextView payment_tv = view.findViewById(R.id.payment_tv);
                payment_tv.setId(installments);
                label_tv.setText(mPlan.installments[installments].Name);
                payment_tv.setText(BaseOrderActivity.currency.format(mPlan.installments[installments].Due));
                tableLayout.addView(view);
            }
        }
    }

    /**
     * Removes the dollar sign and commas, parses the text, and derives the rate as tax /
     * (pre-total + shipping) to four places, HALF_UP. With a pre-total of 90.00, shipping of 10.00
     * and tax of 8.25, the rate is 0.0825. Text that does not parse is only logged, and nothing
     * changes.
     */
    public boolean updateTaxAmountClicked(boolean isCalcFromTotal) {
        boolean isTaxAmount = false;
        String sTaxAmount = mTax.getText().toString().replace(ConstantsApp.DOLLAR_SYMBOL, "").replaceAll(",", "");

        try {
            sTaxAmount = limitCharacters(sTaxAmount);
            BigDecimal taxAmount = new BigDecimal(sTaxAmount);

            Session.TaxAmount = taxAmount;
            Session.TaxRate = Session.TaxAmount.divide(Session.PreTotal.add(Session.ShippingHandlingAmount), 4, RoundingMode.HALF_UP);
            double taxRate = Session.TaxRate.doubleValue();

            // The amount counts as an override only when it differs from the default tax amount
            // after that default is formatted with decimalFormat, so retyping the default is no
            // override.
            if (Session.TaxAmount.compareTo(new BigDecimal(BaseOrderActivity.decimalFormat.format(Session.DefaultTaxAmount))) == 0) {
                Session.allowSalesTaxRateOverride = false;
            } else {
                Session.allowSalesTaxRateOverride = true;
            }

            // A tax amount above 100% of price plus shipping is rejected and the defaults restored
            if (taxRate > 1.00) {
                Session.TaxRate = Session.DefaultTaxRate;
                Session.TaxAmount = Session.DefaultTaxAmount;
                Session.allowSalesTaxRateOverride = false;
                updatePlan(isCalcFromTotal, false);
                DialogUtils.getAlertDialog(getActivity(), -1, R.string.error, R.string.entered_tax_amount_should_be_less_than_price_and_shipping_amount,
                        R.string.ok, -1, -1, (dialog1, which) -> dialog1.dismiss(),
                        null);
            } else {
                // Passing true keeps the typed tax amount, where false would have updatePlan
                // recompute it from the rate.
                updatePlan(isCalcFromTotal, true);
            }

            // Both branches tell the parent that the change came from a tax edit.
            updateAmntInfo(true);

        } catch (NumberFormatException ne) {
            Log.d(TAG, "" + ne);
        }

        Log.d(TAG, "isTaxAmount = " + isTaxAmount + ", isTaxAmount = " + isCalcFromTotal);
        return isTaxAmount;
    }

    /**
     * Text that does not parse falls back to the default shipping. Only an amount that differs
     * from the formatted default is stored and reported as an override (true); otherwise the
     * default is restored and false is returned. Either way the plan is recomputed with the tax
     * derived from the rate.
     */
    public boolean updateSippingClicked(boolean isCalcFromTotal) {
        boolean isShipping = false;
        String sShippingAmount = mShipping.getText().toString().replace(ConstantsApp.DOLLAR_SYMBOL, "").replaceAll(",", "");

        BigDecimal shippingAmount = null;
        try {
            shippingAmount = new BigDecimal(sShippingAmount);
        } catch (NumberFormatException e) {
            shippingAmount = Session.DefaultShippingAmount;
        }

        if (new BigDecimal(BaseOrderActivity.decimalFormat.format(Session.DefaultShippingAmount)).compareTo(shippingAmount) != 0) {
            isShipping = true;
            Session.ShippingHandlingAmount = shippingAmount;
        } else {
            Session.ShippingHandlingAmount = Session.DefaultShippingAmount;
        }

        updatePlan(isCalcFromTotal, false);

        Log.d(TAG, "isShipping = " + isShipping + ", isTotalUpdated = " + isCalcFromTotal);
        return isShipping;
    }

    /**
     * Unless the tax was overridden, the tax amount is recomputed as the rate times the pre-total,
     * plus shipping when shipping is taxable. A rate of 0.0825, a pre-total of 90.00 and taxable
     * shipping of 10.00 give 8.25, or 7.425 without the shipping. For UK dealers the tax amount is
     * left as it is.
     */
    public void updatePlan(boolean isCalcFromTotal, boolean isTaxOverrided) {
        if (!isTaxOverrided) {
            if (Session.IsShippingHandlingTaxable && !PreferenceUtils.getInstance().isUkDealer()) {
                Session.TaxAmount = Session.TaxRate.multiply((Session.PreTotal.add(Session.ShippingHandlingAmount)));
            } else {
                if (!PreferenceUtils.getInstance().isUkDealer())
                    Session.TaxAmount = Session.TaxRate.multiply(Session.PreTotal);
            }
        }

        // With isCalcFromTotal, the total is the typed value rounded to cents (1234.565 becomes
        // 1234.57). Otherwise Session.calculateTotalPrice sets it.
        if (isCalcFromTotal) {
            String total = mTotal.getText().toString().replace(ConstantsApp.DOLLAR_SYMBOL, "").replaceAll(",", "");

            Session.Total = new BigDecimal(total).setScale(2, BigDecimal.ROUND_HALF_UP);
        } else {
            Session.calculateTotalPrice();
        }

        // Repeats the Canadian setup from initView, so that the labels and rebate row follow the
        // Session values after each recalculation.
        if (PreferenceUtils.getInstance().isCanadian()) {
            if (Session.ISHST) {
                textView_tax.setText("HST");
                textView_rebate.setText("HST Rebate");

            } else {
                textView_tax.setText("GST/PST");
                textView_rebate.setText("PST Rebate");

            }
            etext_RebateAmount.setText(BaseOrderActivity.currency.format(Session.rebate.doubleValue()));
            etext_RebateAmount.setEnabled(false);
            mTaxRate.setEnabled(false);
            mTax.setEnabled(false);
            mTax.setBackgroundColor(Color.TRANSPARENT);
            if (Session.rebate.floatValue() != 0) {
                rebate_row.setVisibility(View.VISIBLE);
            } else {
                rebate_row.setVisibility(View.GONE);
            }
        }else {
            try {
                rebate_row.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The plan's total is updated before CalculateInstallments, and the fields are refreshed
        // only afterwards, so they show the recalculated amounts.
        mPlan.mTotal = Session.Total;
        mPlan.CalculateInstallments();
        mTaxRate.setText(getTaxRate());
        mShipping.setText(BaseOrderActivity.currency.format(Session.ShippingHandlingAmount));
        mTax.setText(BaseOrderActivity.currency.format(Session.TaxAmount));
        mTotal.setText(BaseOrderActivity.currency.format(Session.Total));

        updatePaymentRow();

        mBalance.setText(BaseOrderActivity.currency.format(mPlan.getBalanceDue().doubleValue()));
    }

    /**
     * Writes the current dues back into the rows made by addPaymentRow. It follows the same
     * per-type layout, so each index finds the kind of view it was given; a last installment due
     * at delivery updates the balance field instead.
     */
    private void updatePaymentRow() {
        for (int installments = 0; installments < mPlan.numberOfInstallments; installments++) {
            Log.d(TAG, "mPlan, installments = " + installments);

            if (mPlan.mType == PaymentPlan.Type.CUSTOM || mPlan.mType == PaymentPlan.Type.HALF) {
                if (installments == mPlan.numberOfInstallments - 1) {
                    if (mPlan.lastDueAtDelivery) {
                        mBalance.setText(BaseOrderActivity.currency.format(mPlan.getBalanceDue().doubleValue()));
                        updateBalanceTextColor();
                    } else {
                        TextView payment_tv = tableLayout.findViewById(installments);
                        payment_tv.setText(BaseOrderActivity.currency.format(mPlan.installments[installments].Due));
                    }
                } else {
                    EditText payment_et = tableLayout.findViewById(installments);
                    payment_et.setText(BaseOrderActivity.currency.format(mPlan.installments[installments].Due));
                }
            } else {
                TextView payment_tv = tableLayout.findViewById(installments);
                payment_tv.setText(BaseOrderActivity.currency.format(mPlan.installments[installments].Due));
            }
        }
    }

    /**
     * The last installment goes to the balance field when it is due at delivery, and to its
     * read-only row otherwise. Each earlier row is read as an EditText; this holds because the
     * method is reached only from edits of the editable rows, which exist for CUSTOM and HALF
     * plans.
     */
    public void updateBalance(View v) {
        if (mPlan.lastDueAtDelivery) {
            mBalance.setText(BaseOrderActivity.currency.format(mPlan.installments[mPlan.numberOfInstallments - 1].Due));
        } else {
            TextView payment_tv = tableLayout.findViewById(mPlan.numberOfInstallments - 1);
            payment_tv.setText(BaseOrderActivity.currency.format(mPlan.installments[mPlan.numberOfInstallments - 1].Due));
        }
        for (int i = 0; i < mPlan.installments.length - 1; i++) {
            if (i != (mPlan.installments.length - 1)) {
                EditText payment_et = tableLayout.findViewById(i);
                payment_et.setText(BaseOrderActivity.currency.format(mPlan.installments[i].Due));
            }
        }

        updateBalanceTextColor();
    }

    public PaymentPlan getPlan() {
        return mPlan;
    }

    /**
     * Must be called before the view is created, since onViewCreated, initView and the row
     * builders all read mPlan.
     */
    public void setPlan(PaymentPlan plan) {
        this.mPlan = plan;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // findViewById on a view whose own id matches returns that view, so the field that gained
        // focus is what gets published.
        if (hasFocus) {
            globalEditTextView = v.findViewById(v.getId());
            globalFocusEditTextView = new WeakReference<EditText>(globalEditTextView);
        } else {
            globalFocusEditTextView = null;
        }
        // The three fixed ids are the summary fields. Any other id is an installment row whose id
        // is its index.
        switch (v.getId()) {
            case R.id.custom_total_amount:
                if (!hasFocus) {
                    String sTotalAmount = mTotal.getText().toString().replace(ConstantsApp.DOLLAR_SYMBOL, "")
                            .replaceAll(",", "");

                    // A blank field is read as zero.
                    if (sTotalAmount.trim().length() == 0) {
                        sTotalAmount = "00";
                    }

                    sTotalAmount = limitCharacters(sTotalAmount);
                    BigDecimal totalAmount;
                    try {
                        totalAmount = new BigDecimal(sTotalAmount);
                    } catch (NumberFormatException ne) {
                        // As with tax, text that will not parse is logged and the plan left as it is.
                        Log.d(TAG, "" + ne);
                        break;
                    }
                    sTotalAmount = BaseOrderActivity.currency.format(totalAmount);
                    mTotal.setText(sTotalAmount);

                    // The typed total is compared with tax + pre-total + shipping, formatted by
                    // decimalFormat. Any difference turns legacy discounting on, and typing the
                    // computed total turns it off.
                    Session.CurrentTotal =
                            new BigDecimal(BaseOrderActivity.decimalFormat.format(Session.TaxAmount.add(Session.PreTotal.add(Session.ShippingHandlingAmount))));
                    if (Session.CurrentTotal.compareTo(totalAmount) != 0) {
                        Session.allowLegacyDiscounting = true;
                    } else {
                        Session.allowLegacyDiscounting = false;
                    }

                    // true makes updatePlan take the total from the text reformatted just above,
                    // instead of computing it.
                    updatePlan(true, false);
                    updateAmntInfo(false);
                }
                break;
            case R.id.custom_shipping_amount:
                if (!hasFocus) {
                    String sShippingAmount = mShipping.getText().toString().replace(ConstantsApp.DOLLAR_SYMBOL, "").replaceAll(",", "");

                    if (sShippingAmount.trim().length() == 0) {
                        sShippingAmount = "00";
                    }

                    sShippingAmount = limitCharacters(sShippingAmount);
                    BigDecimal shippingAmount;
                    try {
                        shippingAmount = new BigDecimal(sShippingAmount);
                    } catch (NumberFormatException e) {
                        shippingAmount = Session.DefaultShippingAmount;
                    }

                    // Shipping above ConstantsApp.SHIPPING_MAX_VALUE is rejected: the default is
                    // restored, the plan recalculated and an error dialog shown. Otherwise the
                    // text is reformatted, and updateSippingClicked's result decides whether the
                    // amount counts as an override.
                    if (Double.parseDouble(shippingAmount.toString()) > ConstantsApp.SHIPPING_MAX_VALUE) {
                        Session.allowShippingAmountOverride = false;
                        Session.ShippingHandlingAmount = Session.DefaultShippingAmount;
                        updatePlan(false, false);
                        updateAmntInfo(true);
                        DialogUtils.getAlertDialog(getActivity(), -1, R.string.error, R.string.shipping_amount_should_not_be_greater_than_25_95, R.string.ok, -1, -1, (dialog1, which) -> dialog1.dismiss(), null);
                    } else {
                        sShippingAmount = BaseOrderActivity.currency.format(shippingAmount);
                        mShipping.setText(sShippingAmount);
                        Session.allowShippingAmountOverride = updateSippingClicked(false);
                        updateAmntInfo(true);
                    }
                }
                break;
            case R.id.custom_tax_amount:
                if (!hasFocus) {
                    updateTaxAmountClicked(false);
                }
                break;
            default:
                Log.d(TAG, "hasFocus = " + hasFocus + ", v.getId()" + v.getId());
                // The installment EditTexts are the only other views given this listener, so the
                // cast holds.
                if (!hasFocus) {
                    updateInstallments((EditText) v);
                    Log.d(TAG, "installment updated");
                    updateAmntInfo(false);
                }
                break;
        }
    }

    /**
     * Applies an edit to the installment whose index is the EditText's id, then spreads the rest
     * of the total over the later installments.
     */
    private void updateInstallments(final EditText editText) {
        if (editText == null) {
            return;
        }

        String amnt = editText.getText().toString().replace(ConstantsApp.DOLLAR_SYMBOL, "").replaceAll(",", "");

        if (amnt.trim().length() == 0) {
            amnt = "00";
        }

        BigDecimal newAmnt;
        try {
            newAmnt = new BigDecimal(amnt);
        } catch (NumberFormatException ne) {
            // As with tax, text that will not parse is logged and the plan left as it is.
            Log.d(TAG, "" + ne);
            return;
        }

        // A HALF plan needs at least half the total in this installment. With a total of 1000.00,
        // an entry of 400.00 is below 500.00, so a dialog is shown and the value falls back to the
        // first installment's current Paid amount.
        if (mPlan.mType == PaymentPlan.Type.HALF && newAmnt.compareTo(mPlan.getTotal().divide(new BigDecimal(2))) == -1) {

            DialogUtils.getAlertDialog(getActivity(), -1, R.string.adjust_payment, R.string.half_down_error_msg,
                    R.string.ok, -1, -1, (dialog1, which) -> dialog1.dismiss(),
                    null);

            newAmnt = mPlan.installments[0].Paid;
        }

        newAmnt = new BigDecimal(limitCharacters(newAmnt.toString()));
        amnt = BaseOrderActivity.currency.format(newAmnt);
        editText.setText(amnt);

        // These are kept so that the edit can be rolled back if it overshoots the total.
        BigDecimal prevDue = mPlan.installments[editText.getId()].Due;
        BigDecimal prevPaid = mPlan.installments[editText.getId()].Paid;

        mPlan.installments[editText.getId()].Due = newAmnt;
        mPlan.installments[editText.getId()].Paid = newAmnt;

        boolean toCalc = false;

        boolean errorOccured = false;

        BigDecimal numberOfRemInstallments = BigDecimal.ZERO;
        BigDecimal amountPaidTillNow = BigDecimal.ZERO;
        BigDecimal amountRem = BigDecimal.ZERO;
        // Sum the installments up to the edited one, then spread what is left evenly over the rest
        for (int i = mPlan.installments.length; i > 0; i--) {
            if (toCalc) {
                mPlan.installments[mPlan.installments.length - i].Due =
                        amountRem.divide(numberOfRemInstallments, 2, RoundingMode.HALF_UP);
                mPlan.installments[mPlan.installments.length - i].Paid =
                        amountRem.divide(numberOfRemInstallments, 2, RoundingMode.HALF_UP);
            } else {
                amountPaidTillNow = amountPaidTillNow.add(mPlan.installments[mPlan.installments.length - i].Due);
            }

            // Installments are matched by reference. The running sum already includes the edited
            // amount. With a total of 1000.00, four installments and 400.00 typed into the first,
            // 600.00 remains for three installments, so each later one becomes 200.00.
            if (mPlan.installments[mPlan.installments.length - i] == mPlan.installments[editText.getId()]) {
                int currectPoistion = mPlan.installments.length - i;
                numberOfRemInstallments = BigDecimal.valueOf(mPlan.installments.length - currectPoistion - 1);
                amountRem = mPlan.mTotal.subtract(amountPaidTillNow);
                toCalc = true;

                // A negative remainder stops the loop before any later installment is rewritten,
                // so restoring the edited installment alone undoes the edit.
                if ((mPlan.mTotal.subtract(amountPaidTillNow)).toString().contains("-")) {
                    errorOccured = true;
                    break;
                }
                Log.d("RemainingAmount", "== " + amountRem);
            }
        }

        if (errorOccured) {
            mPlan.installments[editText.getId()].Due = prevDue;
            mPlan.installments[editText.getId()].Paid = prevPaid;

            amnt = BaseOrderActivity.currency.format(prevDue);
            editText.setText(amnt);
            DialogUtils.getAlertDialog(getActivity(), -1, R.string.adjust_payment, R.string.entered_wrong_amount_error_msg,
                    R.string.ok, -1, -1, (dialog1, which) -> dialog1.dismiss(),
                    null);
            return;
        }

        BigDecimal dueBeforeLast = BigDecimal.ZERO;

        // The last installment takes whatever remains of the total
        for (int i = 0; i < mPlan.installments.length - 1; i++) {
            dueBeforeLast = dueBeforeLast.add(mPlan.installments[i].Due);
        }
        // With a total of 1000.00 and 0.00 typed into the first of four installments, the next two
        // get 333.33 each and the last becomes 1000.00 - 666.66 = 333.34, so the dues add up to
        // the total.
        mPlan.installments[mPlan.installments.length - 1].Due = (mPlan.mTotal.subtract(dueBeforeLast));
        mPlan.installments[mPlan.installments.length - 1].Paid = (mPlan.mTotal.subtract(dueBeforeLast));

        // The edited plan is stored in Session before the parent is notified and the rows are
        // refreshed.
        Session.PaymentPlan = mPlan;

        updateAmntInfo(false);
        updateBalance(editText);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // A finished tap on an unselected card deselects the fragments in the adapter's list up
        // to, but not including, its last entry, then selects this one. Returning true consumes
        // every touch on the card layout.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (!isFragmentSelected) {
                    for (int i = 0; i < InstallmentFragmentAdapter.getInstallmentFragmentList().size() - 1; i++) {
                        InstallmentFragmentAdapter.getInstallmentFragmentList().get(i).disableFragment();
                    }
                    enableFragment();
                }
                break;
        }
        return true;
    }

    /**
     * Does nothing until initView has assigned installmentParent. A failed theme lookup for the
     * title colour is ignored. When the last installment is due at delivery it has no row, so only
     * the first numberOfInstallments - 1 ids are looked up. The shipping field is not touched
     * here.
     */
    public void enableFragment() {
        if (installmentParent != null) {
            installmentParent.setTouched(true);
            installmentParent.setBackgroundResource(R.color.white);
            TypedValue typedValue = new TypedValue();
            try {
                getActivity().getTheme().resolveAttribute(R.attr.theme_background_dark_color, typedValue, true);
                mTitle.setBackgroundColor(getResources().getColor(typedValue.resourceId));
            } catch (Exception e) {
            }
            if (mPlan.lastDueAtDelivery) {
                for (int i = 0; i < mPlan.numberOfInstallments - 1; i++) {
                    tableLayout.findViewById(i).setFocusableInTouchMode(true);
                }
            } else {
                for (int i = 0; i < mPlan.numberOfInstallments; i++) {
                    tableLayout.findViewById(i).setFocusableInTouchMode(true);
                }
            }

            mTax.setFocusableInTouchMode(true);
            mTotal.setFocusableInTouchMode(true);

            isFragmentSelected = true;
            updateAmntInfo(false);
        }
    }

    /**
     * Clearing focus from a field that holds it fires onFocusChange with hasFocus false, so any
     * pending edit is applied before the card is deselected. Any exception, including one from
     * fields not yet assigned, is printed and swallowed.
     */
    @Override
    public void disableFragment() {
        try {
            installmentParent.setTouched(false);
            installmentParent.setBackgroundResource(R.color.form_background);
            mTitle.setBackgroundColor(getResources().getColor(R.color.tab_unselected));

            mTotal.clearFocus();
            mTax.clearFocus();
            mShipping.clearFocus();

            if (mPlan.lastDueAtDelivery) {
                for (int i = 0; i < mPlan.numberOfInstallments - 1; i++) {
                    tableLayout.findViewById(i).setFocusableInTouchMode(false);
                    tableLayout.findViewById(i).clearFocus();
                }
            } else {
                for (int i = 0; i < mPlan.numberOfInstallments; i++) {
                    tableLayout.findViewById(i).setFocusableInTouchMode(false);
                    tableLayout.findViewById(i).clearFocus();
                }
            }

            isFragmentSelected = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * listener is assigned in onActivityCreated, so this must not run before then.
     */
    private void updateAmntInfo(boolean isCalcFromTaxAmnt) {
        listener.updateAmount(mPlan, isCalcFromTaxAmnt);
    }
}
