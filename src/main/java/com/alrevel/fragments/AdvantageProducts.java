package com.alrevel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.alrevel.R;
import com.alrevel.data.Section;
import com.alrevel.data.adapters.SectionAdapter;
import com.alrevel.utilites.Log;

import java.util.ArrayList;

public class AdvantageProducts extends BaseFragment {

	private static final String TAG = "AdvantageProducts";
	private ArrayList<Section> mCustom;
	private MergeAdapter mMerge;	
	private ListView listView;
	/**
	 * Static, so it keeps the latest non-null section list for every later instance in the
	 * process; each new list replaces it.
	 */
	private static ArrayList<Section> prevSelectedOrder;
	
	public AdvantageProducts() {			
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    return inflater.inflate(R.layout.advantage_products, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The stored latest list overrides whatever setArguments gave this instance.
		if(prevSelectedOrder != null){
			mCustom = prevSelectedOrder;
		}
		// Adapters and the list view are set up only when setArguments found a list. Otherwise
		// listView stays null.
		if(mMerge != null){
			// A recreated view gets a fresh merge adapter, so the sections are not added twice.
			mMerge = new MergeAdapter();
			SectionAdapter adapter;
			for(Section section: mCustom){
				adapter = new SectionAdapter(section, getActivity(), false);
				mMerge.addAdapter(adapter);
			}
			listView = view.findViewById(R.id.advantage_items);
			listView.setAdapter(mMerge);
			listView.setItemsCanFocus(true);
			listView.setClickable(false);
		}
	}

	@Override
	public void setArguments(Bundle args) {
		// Kept by the fragment too, so a restored instance gets the same list back.
		super.setArguments(args);
		try{mCustom = args.getParcelableArrayList("advantage");}catch(Exception e){e.printStackTrace();}
		if(mCustom != null){						
			mMerge = new MergeAdapter();
			// Shallow copy: the stored order is independent of mCustom, but the Section
			// objects are shared.
			prevSelectedOrder = new ArrayList<Section>(mCustom);
		}
	} 
	
	@Override
	public void notifyProductDataSetChanged() {
		Log.d(TAG, "notifyProductDataSetChanged, mMerge = "+mMerge);
		Log.d(TAG, "listView = "+listView+", mMerge = "+mMerge);
		if(mMerge != null && listView != null){
			Log.d(TAG, "notifyProductDataSetChanged");
			mMerge.notifyDataSetChanged();
		}
	}
}
