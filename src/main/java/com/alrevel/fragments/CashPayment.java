package com.alrevel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alrevel.R;

/**
 * Cash page of the payment pager. The parent payment fragment reads the amount and handles the
 * save/clear buttons (XML onClick doSaveCash/doClearCash).
 */
public class CashPayment extends BaseFragment {

    private EditText cashAmountEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View cashPayment = inflater.inflate(R.layout.cash_payment, container, false);
        cashAmountEditText = (EditText) cashPayment.findViewById(R.id.fragment_payment_cash_amount_textview);
        setCashAmount();
        return cashPayment;
    }

    public void setCashAmount() {
        setDefaultAmount(cashAmountEditText);
    }
}
