/*
 * Adapts a list of product and quantity pairs to a list view, one row per pair. It keeps the
 * caller's list by reference, so the count follows any changes made to it.
 */
package com.alrevel.data.adapters;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alrevel.R;
import com.alrevel.data.Product;

import java.util.ArrayList;

public class ProductAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Pair<Product, Integer>> mOrders;

    public ProductAdapter(ArrayList<Pair<Product, Integer>> _orders, Context activity) {
        mOrders = _orders;
        mContext = activity;
    }

    @Override
    public int getCount() {
        return mOrders.size();
    }

    @Override
    public Object getItem(int position) {
        if (position < getCount()) {
            return mOrders.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Fills no fields from the pair and only supplies an inflated or recycled row; for a position
     * past the end the pair is null and the given convertView, possibly null, comes back
     * unchanged.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Pair<Product, Integer> toShow = (Pair<Product, Integer>) getItem(position);
        if (toShow != null) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.product_item_view, parent, false);
            }
        }
        return convertView;
    }
}
