package com.alrevel.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alrevel.BaseOrderActivity;
import com.alrevel.R;
import com.alrevel.data.Session;
import com.alrevel.utilites.DialogUtils;
import com.alrevel.utilites.PreferenceUtils;
import com.alrevel.utilites.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Common base of the order steps, the payment pages and the pager pages. The step and payment
 * handlers are no-ops here; the fragments that own those screens override them.
 */
public class BaseFragment extends Fragment {

    /**
     * Implemented by the order-form activity: each step reports its tag when its view is created.
     */
    public interface OrderFormFragmentListener {
        void fragmentLoaded(String fragmentTag);
    }

    /**
     * Order date shown on the summary and review steps.
     */
    protected SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

    /**
     * Same format as the dates picked in DatePickerFragment.
     */
    private static final String SCHEDULE_DATE_FORMAT = "MM-dd-yy";

    /**
     * Both hosts (OrderFormActivity and ROSActivity) are BaseOrderActivity, which already does this
     * for the whole activity.
     */
    public void setupUI(View view) {
        ((BaseOrderActivity) getActivity()).setupUI(view);
    }

    protected void hideSoftKeyboard() {
        View focusedView = getActivity().getCurrentFocus();
        if (focusedView != null) {
            Utils.hideKeyBoard(getActivity(), focusedView.getWindowToken());
        }
    }

    /**
     * Undoes the error marking (selected state and red hint) of a validated field.
     */
    protected void resetHintColor(TextView view) {
        view.setSelected(false);
        view.setHintTextColor(getResources().getColor(R.color.text_hint_color));
    }

    protected void setDefaultName(EditText editText) {
        editText.setText(Session.Customer.FirstName + " " + Session.Customer.LastName);
    }

    protected void setDefaultZipCode(EditText editText) {
        editText.setText(Session.Customer.Address.Zip);
    }

    /**
     * Fills the field with the amount still to collect: the plan total (without a last installment
     * due at delivery) minus what is already collected. Nothing left to collect leaves the field
     * empty.
     */
    protected void setDefaultAmount(EditText editText) {
        double amountToCollect = 0;
        if (Session.PaymentPlan != null) {
            amountToCollect = Session.PaymentPlan.getTotal().doubleValue();
            if (Session.PaymentPlan.lastDueAtDelivery)
                amountToCollect -= Session.PaymentPlan.installments[Session.PaymentPlan.installments.length - 1].Paid.doubleValue();
        }
        double diff = amountToCollect - (Session.AmountCollected == null ? 0 : Session.AmountCollected.doubleValue());
        diff = Utils.getRoundedZero(diff);
        if (diff > 0)
            editText.setText(BaseOrderActivity.currency.format(diff));
        else
            editText.setText("");
    }

    /**
     * Writes today's date into the schedule field. Session.CardScheduled/CheckScheduled are left
     * alone, so the payment is still sent as an immediate one.
     */
    protected void setDefaultDate(TextView textView) {
        textView.setText(new SimpleDateFormat(SCHEDULE_DATE_FORMAT, Locale.US).format(new Date()));
    }

    /**
     * Keeps at most two decimals of a typed amount, e.g. "12.3456" becomes "12.34".
     */
    protected String limitCharacters(String amount) {
        int dot = amount.indexOf('.');
        if (dot >= 0 && amount.length() > dot + 3)
            return amount.substring(0, dot + 3);
        return amount;
    }

    /**
     * Shows the next order step in place of this one. The back-stack entry carries the current tag,
     * so BaseOrderActivity can pop back to this step by name.
     */
    protected void replaceFragment(String currentTag, String nextTag, Class<? extends BaseFragment> cls) {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        Fragment next = manager.getFragmentFactory().instantiate(getActivity().getClassLoader(), cls.getName());
        manager.beginTransaction()
                .replace(R.id.order_form_fragment_container, next, nextTag)
                .addToBackStack(currentTag)
                .commit();
    }

    protected void setTopAmountLabels(TextView due, TextView paid, TextView balance) {
        if (!Session.AdvantageOnly) {
            due.setText(BaseOrderActivity.currency.format(Session.PaymentPlan.getTotal().doubleValue()));
            paid.setText(BaseOrderActivity.currency.format(Session.PaymentPlan.getAmountPaid().doubleValue()));
            balance.setText(BaseOrderActivity.currency.format(Session.PaymentPlan.getBalanceDue().doubleValue()));
        } else {
            due.setText(BaseOrderActivity.currency.format(0));
            paid.setText(BaseOrderActivity.currency.format(0));
            balance.setText(BaseOrderActivity.currency.format(0));
        }
    }

    /**
     * Alert for a request that got no response (network failure).
     */
    protected void showErrorMessage() {
        DialogUtils.getAlertDialog(getActivity(), -1, "",
                getString(R.string.failure_message_) + getString(R.string.network_error_please_try_after_sometime),
                R.string.ok, -2, -2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, null, false);
    }

    public void notifyProductDataSetChanged() {
    }

    public void disableFragment() {
    }

    public void gotoNext(View v) {
    }

    public void gotoPrevious(View v) {
    }

    public void CreateNewPaymentPlan_OnClick(View v) {
    }

    public void doClearCash(View v) {
    }

    public void doSaveCash(View v) {
    }

    public void showCheckDatePickerDialog(View v) {
    }

    public void doClearCheck(View v) {
    }

    public void doSaveCheck(View v) {
    }

    public void showCardDatePickerDialog(View v) {
    }

    public void doCancel(View v) {
    }

    public void doSaveCard(View v) {
    }

    public void doSaveCardSub(View v) {
    }

    public void doSaveACHSub(View v) {
    }

    public void doClearACHSub(View v) {
    }

    public void doClearCardSub(View v) {
    }

    public void doClearCard(View v) {
    }

    public void switchToManual() {
    }

    public void enableSwipeSaveButton() {
    }

    public void displaySwipedCardInfo(String pan, String expDate, String name) {
    }

    public void showCardPayment(String account, Integer expMonth, Integer expYear, Long referenceId, boolean isCopyAllowedForImmediateProcessing) {
    }

    public void showCheckPayment(String accountName, String routingNumber, String accountNumber, Long referenceId, String paymentType) {
    }

    public void showAdvantagePayment(boolean isAch, String routingNumber, String accountNumber, Double amount, String account, Integer expMonth, Integer expYear, Long referenceId) {
    }

    /**
     * Opens the customer receipt site (training segment for theme 1, as ConfirmationFragment
     * builds it).
     */
    public void gotoSkwids(View v) {
        String url = getString(R.string.reciept_base_url);
        if (PreferenceUtils.getInstance(getActivity()).getAppTheme() == 1)
            url += getString(R.string.training);
        openUrl(url + getString(R.string.receipt));
    }

    /**
     * Opens the dealers web site of the current mode.
     */
    public void gotoSwdealers(View v) {
        openUrl(getString(Session.TrainingMode ? R.string.test_url : R.string.prod_url));
    }

    public void gotoDash(View v) {
    }

    private void openUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
