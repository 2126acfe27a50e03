/*
 * Supplies the payment-method tabs of a pager, choosing their titles from Session at construction
 * and creating the matching payment fragment for each position. A Subscription tab is added when,
 * outside ROS mode, any ordered product with a positive count has group code 900; otherwise a LEAD
 * tab is put first when Session.isLeadProduct is set. getItem picks its position mapping from
 * whether the first title is LEAD, and each fragment it creates is also kept in a field that its
 * getter returns.
 */
package com.alrevel.data.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.alrevel.R;
import com.alrevel.data.Product;
import com.alrevel.data.ProductSetCount;
import com.alrevel.data.Session;
import com.alrevel.fragments.AdvantageSubscription;
import com.alrevel.fragments.CashPayment;
import com.alrevel.fragments.CheckPayment;
import com.alrevel.fragments.CreditCardPayment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class PaymentFragmentAdapter extends FragmentPagerAdapter {
	  
	 /**
	  * Static, so every instance shares the titles and each constructor replaces them; getCount
	  * and getPageTitle read whichever set was built last.
	  */
	 protected static ArrayList<String> CONTENT;

	 private CreditCardPayment creditCardPaymentFragment;
	 private CheckPayment checkPaymentFragment;
	 private CashPayment cashPaymentFragment;
	 private AdvantageSubscription advantageSubFrag;
	 private AdvantageSubscription advantageSubFragForLead;
	 private FragmentManager manager;
	 /**
	  * In ROS mode the product scan is skipped, so there is no Subscription tab, and the flag is
	  * passed on to the check and card fragments.
	  */
	 private boolean isROS;

	    public PaymentFragmentAdapter(FragmentManager fm, boolean ROS) 
	    {
	        super(fm);
	        manager = fm;
	        isROS = ROS;
	        boolean isAdvantageAccess = false;
	        if(!isROS) {
	        	// The scan keeps going after a match; one qualifying product is enough.
	        	for(Map.Entry<Product, ProductSetCount> item : Session.CustomerOrders.entrySet()) {
	        		ProductSetCount psc = item.getValue();
	        		if(psc != null && psc.getProductCount() > 0 && 900 == item.getKey().groupCode.intValue()) {
	        			isAdvantageAccess = true;
	        		}
	        	}
	        }
	        // Subscription access takes precedence: when it is set, the LEAD tab is left out even
	        // if Session.isLeadProduct is true.
	        if(isAdvantageAccess) {
        		CONTENT = new ArrayList<String>(Arrays.asList(new String[]{"Cash", "Check", "Credit/Debit", "Subscription"}));
	        }
	        else{
            	if(Session.isLeadProduct) {
            		CONTENT = new ArrayList<String>(Arrays.asList(new String[]{"LEAD", "Cash", "Check", "Credit/Debit"}));
            	}
            	else {
            		CONTENT = new ArrayList<String>(Arrays.asList(new String[]{"Cash", "Check", "Credit/Debit"}));
            	}
	        }
	    }
	    @Override
	    public Fragment getItem(int position)
	    {   
	       
	    	// Both checks are needed because isLeadProduct can be true while the titles are the
	    	// subscription set; in that case the second mapping applies: 0 Cash, 1 Check, 2
	    	// Credit/Debit, 3 Subscription.
	    	if(Session.isLeadProduct == true && "LEAD".equals(CONTENT.get(0))) {
	        switch(position) {
	        	case 0: 
	        		// A fragment is reused only if the manager finds one under this layout
	        		// resource id and it was inflated from a layout; otherwise a new one is made,
	        		// stored in its field and given an arguments bundle.
	        		Fragment existing = manager.findFragmentById(R.layout.advantage_subscription_base);
	        		if(existing == null || !existing.isInLayout()) {
	        			// In the LEAD mapping, position 0 fills the ForLead field, so
	        			// getAdvantageSubFrag stays as it was.
	        			setAdvantageSubFragForLead(new AdvantageSubscription());

	        			Bundle args = new Bundle();
	        			getAdvantageSubFragForLead().setArguments(args);
	        	        return getAdvantageSubFragForLead();
	        		}else{
	        			return existing;
	        		}
	        	case 1: 
	        		existing = manager.findFragmentById(R.layout.cash_payment);
	        		if(existing == null || !existing.isInLayout()) {
	        			setCashPaymentFragment(new CashPayment());
	        			
	        			Bundle args = new Bundle();
	        			getCashPaymentFragment().setArguments(args);
	        	        return getCashPaymentFragment();
	        		}else{
	        			return existing;
	        		}
	        	case 2:
	        		existing = manager.findFragmentById(R.layout.check_payment);
	        		if(existing == null || !existing.isInLayout()) {
	        			setCheckPaymentFragment(new CheckPayment());
	            	
	        			Bundle args = new Bundle();
	        			// Check and card fragments receive the ROS flag under the key "ROS".
	        			args.putBoolean("ROS", isROS);
	        			getCheckPaymentFragment().setArguments(args);
	        			return getCheckPaymentFragment();
	        		}else{
	        			return existing;
	        		}
	        	case 3: 
	        		existing = manager.findFragmentById(R.layout.card_payment);
	        		if(existing == null || !existing.isInLayout()) {
	        			setCreditCardPaymentFragment(new CreditCardPayment());
	            
	        			Bundle args = new Bundle();
	        			args.putBoolean("ROS", isROS);
	        			getCreditCardPaymentFragment().setArguments(args);
	        			return getCreditCardPaymentFragment();
	        		}else{
	        			return existing;
	        		}
	        	}
	    	}
	    	else {
	        	// Without a LEAD tab, positions follow the title order Cash, Check, Credit/Debit,
	        	// Subscription.
	        	switch(position) {
        	case 0: 
        		Fragment existing = manager.findFragmentById(R.layout.cash_payment);
        		if(existing == null || !existing.isInLayout()) {
        			setCashPaymentFragment(new CashPayment());
        			
        			Bundle args = new Bundle();
        			getCashPaymentFragment().setArguments(args);
        	        return getCashPaymentFragment();
        		}else{
        			return existing;
        		}
        		
        	case 1:
        		existing = manager.findFragmentById(R.layout.check_payment);
        		if(existing == null || !existing.isInLayout()) {
        			setCheckPaymentFragment(new CheckPayment());
            	
        			Bundle args = new Bundle();
        			args.putBoolean("ROS", isROS);
        			getCheckPaymentFragment().setArguments(args);
        			return getCheckPaymentFragment();
        		}else{
        			return existing;
        		}
        		
        	case 2: 
        		existing = manager.findFragmentById(R.layout.card_payment);
        		if(existing == null || !existing.isInLayout()) {
        			setCreditCardPaymentFragment(new CreditCardPayment());
            
        			Bundle args = new Bundle();
        			args.putBoolean("ROS", isROS);
        			getCreditCardPaymentFragment().setArguments(args);
        			return getCreditCardPaymentFragment();
        		}else{
        			return existing;
        		}

        	case 3: 
        		existing = manager.findFragmentById(R.layout.advantage_subscription_base);
        		if(existing == null || !existing.isInLayout()) {
        			setAdvantageSubFrag(new AdvantageSubscription());
            
        			Bundle args = new Bundle();
        			getAdvantageSubFrag().setArguments(args);
        			return getAdvantageSubFrag();
        		}else{
        			return existing;
        		}
        	case 4: 
        		existing = manager.findFragmentById(R.layout.advantage_subscription_base);
        		if(existing == null || !existing.isInLayout()) {
        			setAdvantageSubFragForLead(new AdvantageSubscription());
            
        			Bundle args = new Bundle();
        			getAdvantageSubFragForLead().setArguments(args);
        			return getAdvantageSubFragForLead();
        		}else{
        			return existing;
        		}
        	}	
	    	}
	    	// Positions not matched by a case return null.
	    	return null; 
	    }
	    @Override
	    public int getCount() 
	    {
	        return CONTENT.size();
	    }
	    @Override
	    public int getItemPosition(Object object) {
	        return POSITION_NONE;  // Causes adapter to reload all Fragments when notifyDataSetChanged is called
	    }
	    
	    
	    
	    @Override
	    public CharSequence getPageTitle(int position) {
	        // The modulo keeps the index inside the list; with three titles, position 4 maps to
	        // index 1, Check.
	        return CONTENT.get(position % CONTENT.size());
	    }

		/**
		 * These getters return the fragment made by the latest getItem call that created one of
		 * that type, or null before that; when getItem returns an existing fragment, the field is
		 * not updated.
		 */
		public CreditCardPayment getCreditCardPaymentFragment() {
			return creditCardPaymentFragment;
		}
	
		public void setCreditCardPaymentFragment(
				CreditCardPayment creditCardPaymentFragment) {
			this.creditCardPaymentFragment = creditCardPaymentFragment;
		}
		
		public AdvantageSubscription getAdvantageSubFrag() {
			return advantageSubFrag;
		}
		
		public void setAdvantageSubFrag(
				AdvantageSubscription advantageSubFrag) {
			this.advantageSubFrag = advantageSubFrag;
		}
	
		public CheckPayment getCheckPaymentFragment() {
			return checkPaymentFragment;
		}
	
		public void setCheckPaymentFragment(CheckPayment checkPaymentFragment) {
			this.checkPaymentFragment = checkPaymentFragment;
		}
	
		public CashPayment getCashPaymentFragment() {
			return cashPaymentFragment;
		}
	
		public void setCashPaymentFragment(CashPayment cashPaymentFragment) {
			this.cashPaymentFragment = cashPaymentFragment;
		}
		
		public AdvantageSubscription getAdvantageSubFragForLead() {
			return advantageSubFragForLead;
		}
		
		public void setAdvantageSubFragForLead(
				AdvantageSubscription advantageSubFragForLead) {
			this.advantageSubFragForLead = advantageSubFragForLead;
		}
	 
    
}
