/*
 * Fragment whose view is just the inflated navigation_buttons layout, with attachToRoot false
 * because the fragment manager adds the returned view to the container itself.
 */
package com.alrevel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.alrevel.R;

public class NavigationButtons extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.navigation_buttons, container,
				false);
	}

}
