/*
 * Supplies the product pages of a pager: position 0 lists Session.SwAdv, 1 lists
 * Session.Additional and 2 lists Session.Custom, each passed to its fragment as a parcelable list
 * argument. Page titles and count come from the static CONTENT array, which each constructor
 * overwrites, so the most recently built adapter decides for every instance whether the third Sets
 * page exists. Built fragments go into a static cache shared by all instances, and getItem reuses
 * one only while it belongs to this adapter's fragment manager.
 */
package com.alrevel.data.adapters;

import android.os.Bundle;
import android.util.SparseArray;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.alrevel.data.Session;
import com.alrevel.fragments.AdditionalProducts;
import com.alrevel.fragments.AdvantageProducts;
import com.alrevel.fragments.BaseFragment;
import com.alrevel.fragments.SetProducts;
import com.alrevel.utilites.Log;

public class ProductFragmentAdapter extends FragmentPagerAdapter {

    private static final String TAG = "ProductFragmentAdapter";
    /**
     * Shared by all instances: gift adapters set three titles and others two, and getCount follows
     * whichever constructor ran last.
     */
    protected static String[] CONTENT = { "Books/Soft.", "Additional", "Sets" };
    /**
     * Survives adapter instances. Cached fragments keep the Session lists they were given when
     * first built, unless the cache is replaced through setFragments.
     */
    private static SparseArray<BaseFragment> fragments = new SparseArray<BaseFragment>();
    private final FragmentManager manager;

    public ProductFragmentAdapter(FragmentManager fm, boolean isGift) {

        super(fm);
        manager = fm;
        if (isGift)
            CONTENT = new String[] { "Books/Soft.", "Additional", "Sets" };
        else
            CONTENT = new String[] { "Books/Soft.", "Additional" };
    }

    @Override
    public BaseFragment getItem(int position) {

        // A position that is already cached for this adapter's fragment manager returns the stored
        // fragment without rebuilding its arguments.
        if (getFragments().get(position) != null && getFragments().get(position).getFragmentManager() == manager) {
            Log.d(TAG, "Product Fragment Reused");
            return getFragments().get(position);
        }
        BaseFragment fragment = null;
        Bundle args;
        // A position outside 0 to 2 leaves fragment null, and that null is cached and returned.
        switch (position) {
            case 0:
                fragment = new AdvantageProducts();
                args = new Bundle();
                args.putParcelableArrayList("advantage", Session.SwAdv);
                fragment.setArguments(args);
                break;
            case 1:
                fragment = new AdditionalProducts();
                args = new Bundle();
                args.putParcelableArrayList("additional", Session.Additional);
                fragment.setArguments(args);
                break;
            case 2:
                fragment = new SetProducts();
                args = new Bundle();
                args.putParcelableArrayList("custom", Session.Custom);
                fragment.setArguments(args);
        }
        getFragments().put(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return CONTENT.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo keeps any non-negative position inside the array.
        return CONTENT[position % CONTENT.length];
    }

    public static SparseArray<BaseFragment> getFragments() {
        return fragments;
    }

    public static void setFragments(SparseArray<BaseFragment> fragments) {
        ProductFragmentAdapter.fragments = fragments;
    }

}
