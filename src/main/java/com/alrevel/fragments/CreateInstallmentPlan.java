/*
 * A fragment that only inflates the custom_pricing layout, with no views wired up and no state of
 * its own.
 */
package com.alrevel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alrevel.R;

public class CreateInstallmentPlan extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.custom_pricing, container, false);
    }
}
