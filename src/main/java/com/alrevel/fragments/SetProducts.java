/*
 * Shows one page of product sections as a single list. setArguments takes the section list from
 * the bundle and prepares a MergeAdapter. onActivityCreated fills that adapter with one
 * SectionAdapter per section and sets it on the list. notifyProductDataSetChanged lets the pager
 * refresh the list later.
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

public class SetProducts extends BaseFragment
{
	private static final String TAG = "SetProducts";
	private ListView listView;
	private Context context;
	private ArrayList<Section> mCustom;
	private MergeAdapter mMerge;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.set_products, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		listView = view.findViewById(R.id.custom_items);
		listView.setItemsCanFocus(true);
		listView.setClickable(false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		setListViewAdapter();
	}

	/**
	 * The list is filled only when setArguments found a section list. Without one, mMerge stays
	 * null and the list gets no adapter.
	 */
	private void setListViewAdapter()
	{
		if(mMerge != null) {
			// A recreated view gets a fresh merge adapter, so the sections are not added twice.
			mMerge = new MergeAdapter();
			for (Section section : mCustom) {
				SectionAdapter sectionAdapter = new SectionAdapter(section, context, true);
				mMerge.addAdapter(sectionAdapter);
			}
			listView.setAdapter(mMerge);
		}
	}

	@Override
	public void setArguments(Bundle data)
	{
		// Kept by the fragment too, so a restored instance gets the same list back.
		super.setArguments(data);
		// mCustom is null when the bundle has no "custom" list.
		mCustom = data.getParcelableArrayList("custom");
		if(mCustom != null)
		{
			mMerge = new MergeAdapter();
		}
	}

    @Override
    public void notifyProductDataSetChanged()
    {
        Log.d(TAG, "listView = " + listView + ", mMerge = " + mMerge);
        // Before onViewCreated, or without sections, there is nothing to refresh, so the call is
        // ignored.
        if(mMerge != null && listView != null) {
        	Log.d(TAG, "notifyProductDataSetChanged");
        	mMerge.notifyDataSetChanged();
        }
    }
}
