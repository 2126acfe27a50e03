/*
 * Backs a single-choice ListView whose rows are plain strings. The two fixed header positions
 * render as bold, unclickable text, and every other row as a checkable item. The checked row is
 * held in currentSelectedItem, which starts on the current customer. setCurrentSelectedItem moves
 * it and redraws the list, and getView compares each bound position against it.
 */
package com.alrevel.data.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Single-choice list of the customer-match dialog. Rows 0 and 2 are the "current customer" and
 * "existing customer" headers; row 1 is the current customer and rows from 3 on are the matches.
 */
public class CustomerListAdapter extends BaseAdapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CUSTOMER = 1;

    private Context mContext;
    private ArrayList<String> mRows;
    /**
     * The default 1 preselects the current-customer row.
     */
    private int currentSelectedItem = 1;

    public CustomerListAdapter(ArrayList<String> rows, Context context) {
        mRows = rows;
        mContext = context;
    }

    public void setCurrentSelectedItem(int position) {
        currentSelectedItem = position;
        // Redraws so the check leaves the old row; with no bounds check, an out-of-range position
        // checks nothing.
        notifyDataSetChanged();
    }

    public int getCurrentSelectedItem() {
        return currentSelectedItem;
    }

    private boolean isHeader(int position) {
        return position == 0 || position == 2;
    }

    @Override
    public int getCount() {
        return mRows.size();
    }

    @Override
    public Object getItem(int position) {
        return mRows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover both type values 0 and 1, so recycled views come back to the matching branch
        // of getView and the casts there hold.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? TYPE_HEADER : TYPE_CUSTOMER;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView consult isEnabled for each row.
        return false;
    }

    /**
     * Headers cannot be chosen.
     */
    @Override
    public boolean isEnabled(int position) {
        return !isHeader(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isHeader(position)) {
            TextView header = (TextView) convertView;
            if (header == null) {
                header = (TextView) LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
                // Bold is set only on inflation; a recycled header view keeps it.
                header.setTypeface(header.getTypeface(), Typeface.BOLD);
            }
            header.setText(mRows.get(position));
            return header;
        }
        CheckedTextView row = (CheckedTextView) convertView;
        if (row == null) {
            row = (CheckedTextView) LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        }
        row.setText(mRows.get(position));
        // Set on every bind, since a recycled row may still carry another row's check.
        row.setChecked(position == currentSelectedItem);
        return row;
    }
}
