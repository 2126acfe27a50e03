/*
 * Supplies the pages of a horizontal pager of installment plans: one CustomInstallmentPlan per
 * PaymentPlan, followed by a CreateInstallmentPlan page, with each page half the pager width. The
 * page list is static, so every instance and getInstallmentFragmentList share it, and the add and
 * remove calls change what getItem and getCount report.
 */
package com.alrevel.data.adapters;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.alrevel.data.PaymentPlan;
import com.alrevel.fragments.BaseFragment;
import com.alrevel.fragments.CreateInstallmentPlan;
import com.alrevel.fragments.CustomInstallmentPlan;
import com.alrevel.utilites.Log;

import java.util.ArrayList;
import java.util.List;

public class InstallmentFragmentAdapter extends FragmentPagerAdapter
{

	 /**
	  * Static, so it outlives each adapter; the constructor fills it only while it is empty, so a
	  * later adapter keeps the pages built for earlier plans unless removeAllPage cleared them
	  * first.
	  */
	 private static List<BaseFragment> mFragments;
	 private FragmentManager manager;

	 private final String TAG = "InstallmentFragmentAdapter";
	 
    public InstallmentFragmentAdapter(FragmentManager fm, List<PaymentPlan> plans, CustomInstallmentPlan.InstallmentListener listener)
    {
        super(fm);
        manager = fm;
        
        if(mFragments == null)
        	mFragments = new ArrayList<BaseFragment>();
        
        if(mFragments.size() == 0)
        {
        	Log.d(TAG, "Creating new Payment Plan Fragment");
        		        	
        	// For two plans a fresh build gives [plan 0 page, plan 1 page, create page], so the
        	// create page ends up last.
        	for(PaymentPlan plan : plans)
        	{
        		CustomInstallmentPlan frag = CustomInstallmentPlan.newInstance(null);
        		frag.setPlan(plan);
        		mFragments.add(frag);
        	}
        	
        	mFragments.add(new CreateInstallmentPlan());
        
        }
    }
    
    public void addPage(BaseFragment fragment, int index)
    {
    	mFragments.add(index, fragment);
    }
    
    public void addPage(BaseFragment fragment)
    {
    	mFragments.add(fragment);
    }
    
    public void removePage(Fragment fragment)
    {
    	
    	mFragments.remove(fragment);
    	// commitNow removes the fragment synchronously, before this method returns.
    	FragmentTransaction mCurTransaction = manager.beginTransaction();

		mCurTransaction.remove(fragment);
    	mCurTransaction.commitNow();
    }
    
    public void removeAllPage()
    {
    	FragmentTransaction mCurTransaction = manager.beginTransaction();

    	for(int i = 0; i < mFragments.size(); i++)
    		mCurTransaction.remove(mFragments.get(i));
    	
    	mFragments.clear();
    	
    	// Unlike removePage, this commit is scheduled rather than run at once, while the list
    	// itself is cleared immediately.
    	mCurTransaction.commit();
    }
    
    @Override
    public BaseFragment getItem(int position)
    {   
        return mFragments.get(position);
    }

    @Override
    public int getItemPosition(Object object)
    {
        // Every page is reported as changed, so notifyDataSetChanged rebuilds the pages after
        // pages are added or removed.
        return POSITION_NONE; 
    }
    @Override
    public int getCount()
    {
        return mFragments.size();
    }

    @Override
    public float getPageWidth(int position) 
    {
        // Each page takes half the pager width, so two pages are visible at once.
        return (0.5f);
    }

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}
	
	public static List<BaseFragment> getInstallmentFragmentList()
	{
		return mFragments;
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}
 
   
}
