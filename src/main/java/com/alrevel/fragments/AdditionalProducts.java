/*
 * Shows the sections passed under "additional" as one list, with one SectionAdapter per section
 * merged together. setArguments reads the list and creates the merge adapter only when a list was
 * found. onViewCreated finds and sets up the ListView, and onActivityCreated, which the lifecycle
 * runs after it, fills and attaches the adapter. notifyProductDataSetChanged refreshes the rows
 * once both exist.
 */
package com.alrevel.fragments;

import android.content.Context;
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

public class AdditionalProducts extends BaseFragment {
	
	private static final String TAG = "AdditionalProducts";
	private ArrayList<Section> mCustom;
	private MergeAdapter mMerge;
	private ListView listView;
	private Context context;

	public AdditionalProducts() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    return inflater.inflate(R.layout.additional_products, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = view.findViewById(R.id.additional_items);
		listView.setItemsCanFocus(true);
		listView.setClickable(false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		// Comes after context is set, because every SectionAdapter is built with it.
		setListViewAdapter();
	}
	
	private void setListViewAdapter() {
		// mMerge is non-null only when setArguments found a list, so with no list the ListView
		// gets no adapter.
		if(mMerge != null){
			// A recreated view gets a fresh merge adapter, so the sections are not added twice.
			mMerge = new MergeAdapter();
			SectionAdapter adapter;
			for(Section section: mCustom){
				adapter = new SectionAdapter(section, context, false);
				mMerge.addAdapter(adapter);
			}
			listView.setAdapter(mMerge);
		}
	}
	
	@Override
	public void setArguments(Bundle args) {
		// Kept by the fragment too, so a restored instance gets the same list back.
		super.setArguments(args);
		// A null args throws here; the exception is printed and mCustom and mMerge keep their
		// earlier values.
		try{ mCustom = args.getParcelableArrayList("additional"); 
			if(mCustom != null){						
				mMerge = new MergeAdapter();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	

	@Override
	public void notifyProductDataSetChanged() {		
		Log.d(TAG, "listView = "+listView+", mMerge = "+mMerge);
		// Before the view exists, or with no list, this does nothing.
		if(mMerge != null && listView != null){
			Log.d(TAG, "notifyProductDataSetChanged");
			mMerge.notifyDataSetChanged();
		}
	}

}
