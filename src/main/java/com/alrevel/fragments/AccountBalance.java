/*
 * Fragment that only shows the account_balance layout.
 */
package com.alrevel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.alrevel.R;

public class AccountBalance extends Fragment {
	
	public AccountBalance() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    // Passing false leaves the fragment manager to add the view to container.
	    return inflater.inflate(R.layout.account_balance, container, false);
	}

}
