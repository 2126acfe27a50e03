/*
 * Builds the check page and keeps its mode in step with the parent payment fragment. onCreate
 * reads the "ROS" argument, and onCreateView uses it to pick which parent to look up by tag. Each
 * mode button writes isDepositInBankSelected into that parent, shows or hides the three
 * bank-account fields, and recolours the two buttons. Because the mode is written to the parent,
 * the parent lookup has to happen before any mode is selected.
 */
package com.alrevel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alrevel.R;
import com.alrevel.utilites.PreferenceUtils;

/**
 * Check page of the payment pager: "remit electronically" (default) or "deposit in bank". The
 * parent payment fragment reads the fields and handles save/clear (XML onClick doSaveCheck,
 * doClearCheck, showCheckDatePickerDialog); this page only switches the mode.
 */
public class CheckPayment extends BaseFragment implements View.OnClickListener {

    private Button electronicButton, depositButton;
    private EditText amountEditText, accountNameEditText, routingNumberEditText, accountNumberEditText;
    private TextView scheduleTextView;
    /**
     * Only one of fragment and rfragment is looked up, depending on isForROS; the other stays
     * null.
     */
    private PaymentFragment fragment;
    private ROSPaymentFragment rfragment;
    /**
     * Stays false when there are no arguments or no "ROS" key, so the page then works with
     * PaymentFragment.
     */
    private boolean isForROS;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            isForROS = arguments.getBoolean("ROS");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View checkPayment = inflater.inflate(R.layout.check_payment, container, false);

        electronicButton = (Button) checkPayment.findViewById(R.id.fragment_payment_check_electronic_button);
        depositButton = (Button) checkPayment.findViewById(R.id.fragment_payment_check_deposit_button);
        amountEditText = (EditText) checkPayment.findViewById(R.id.fragment_payment_check_amount_edittext);
        accountNameEditText = (EditText) checkPayment.findViewById(R.id.fragment_payment_check_account_name_editText);
        routingNumberEditText = (EditText) checkPayment.findViewById(R.id.fragment_payment_check_routing_number_editText);
        accountNumberEditText = (EditText) checkPayment.findViewById(R.id.fragment_payment_check_account_number_editText);
        scheduleTextView = (TextView) checkPayment.findViewById(R.id.fragment_payment_check_schedule_textview);

        // The parent payment fragment is registered under its tag before its pages are created.
        if (isForROS) {
            rfragment = (ROSPaymentFragment) getActivity().getSupportFragmentManager().findFragmentByTag("fragment_ros_payment");
        } else {
            fragment = (PaymentFragment) getActivity().getSupportFragmentManager().findFragmentByTag("fragment_payment");
        }

        electronicButton.setOnClickListener(this);
        depositButton.setOnClickListener(this);

        // Runs after the parent lookup because it writes the mode into the parent. Every new view
        // therefore starts in electronic mode and overwrites any deposit choice the parent held.
        selectElectronicButton();
        setDefaultName();
        // Name and amount come from the session and replace whatever the fields held, each time
        // the view is created.
        setChequeAmount();
        return checkPayment;
    }

    @Override
    public void onClick(View v) {
        // Only the two mode buttons are registered with this listener; any other id does nothing.
        switch (v.getId()) {
            case R.id.fragment_payment_check_electronic_button:
                selectElectronicButton();
                break;
            case R.id.fragment_payment_check_deposit_button:
                selectDepositButton();
                break;
        }
    }

    /**
     * Remit electronically: the bank account fields are needed.
     */
    public void selectElectronicButton() {
        setDepositInBankSelected(false);
        accountNameEditText.setVisibility(View.VISIBLE);
        routingNumberEditText.setVisibility(View.VISIBLE);
        accountNumberEditText.setVisibility(View.VISIBLE);
        highlightButton(electronicButton);
    }

    /**
     * Deposit in bank: only the amount, check number and date are used.
     */
    public void selectDepositButton() {
        setDepositInBankSelected(true);
        accountNameEditText.setVisibility(View.GONE);
        routingNumberEditText.setVisibility(View.GONE);
        accountNumberEditText.setVisibility(View.GONE);
        highlightButton(depositButton);
    }

    /**
     * Needs onCreateView to have run, because accountNameEditText is null before that.
     */
    public void setDefaultName() {
        setDefaultName(accountNameEditText);
    }

    public void setChequeAmount() {
        setDefaultAmount(amountEditText);
    }

    public void setDefaultDate() {
        // Fills in today only when the field is blank, so a date already picked (e.g. "03-15-25")
        // is kept.
        if (scheduleTextView.getText().toString().isEmpty())
            setDefaultDate(scheduleTextView);
    }

    private void setDepositInBankSelected(boolean selected) {
        // Relies on onCreateView having found the matching parent by its tag.
        if (isForROS) {
            rfragment.isDepositInBankSelected = selected;
        } else {
            fragment.isDepositInBankSelected = selected;
        }
    }

    /**
     * Same tab colours as the manual/swipe buttons of the card page: blue for theme 2, orange
     * otherwise.
     */
    private void highlightButton(Button button) {
        // Both buttons are reset first, so only the one passed in ends up highlighted.
        electronicButton.setBackgroundResource(R.color.tab_unselected);
        depositButton.setBackgroundResource(R.color.tab_unselected);
        if (PreferenceUtils.getInstance(getActivity()).getAppTheme() == 2) {
            button.setBackgroundResource(R.color.blue_selected);
        } else {
            button.setBackgroundResource(R.color.orange_selected);
        }
    }
}
