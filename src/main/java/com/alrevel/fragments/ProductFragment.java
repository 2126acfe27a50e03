/*
 * Hosts the product selection step of the order flow: a view pager of product pages with up to
 * three tabs kept in step with it, plus the checks run before moving on. onCreateView records the
 * step in the shared Session state, onViewCreated builds the pager and reopens the last saved
 * page, and onActivityCreated binds the hosting activity as the OrderFormFragmentListener.
 * gotoNext reads Session.CustomerOrders, checks the email and product choice and computes the
 * total. It then goes to the summary, first fetching a remittance number through responseListener
 * when the total is zero and none is stored. gotoPrevious saves the current page so the next
 * creation reopens it.
 */
package com.alrevel.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.alrevel.BaseActivity;
import com.alrevel.R;
import com.alrevel.data.PaymentPlan;
import com.alrevel.data.Product;
import com.alrevel.data.ProductSetCount;
import com.alrevel.data.Session;
import com.alrevel.data.adapters.ProductFragmentAdapter;
import com.alrevel.utilites.DialogUtils;
import com.alrevel.utilites.Log;
import com.alrevel.utilites.PreferenceUtils;
import com.alrevel.utilites.Utils;
import com.alrevel.web.HttpTaskListener;
import com.alrevel.web.WebServicesClient;

import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener
{
	private static final String TAG = "ProductFragment";
	private ViewPager mViewPager;
	private ProductFragmentAdapter mPagerAdapter;
	private TextView tabLeft;
	private TextView tabMiddle;
	private TextView tabRight;
	/**
	 * Set from the host activity in onActivityCreated and stays null until then.
	 */
	OrderFormFragmentListener listener = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Setup Details for Firebase Crashlytics.
		setUpFCMDetails();

		// Marks step index 1 as reached and current in the shared session each time the view is
		// created.
		Session.StepsReached[1] = true;
		Session.CurrentStep = 1;

		// Only a fresh creation with no saved state sets the flag, and once it is true it is left
		// as is.
		if(savedInstanceState == null && !Session.isBackPressed) {
			Session.isBackPressed = true;
		}

		// For a lead order, hidden products are dropped from the selection before the pages show
		// it.
		if(Session.isLeadProduct) {
			Session.removeHiddenProductsFromSelected();
		}

		Log.d(TAG, "onCreateView");
		return inflater.inflate(R.layout.fragment_products, container, false);
	}

	/**
	 * Attaches dealer, order and customer details to crash reports under a key suffixed with the
	 * stored user name. The dealer name joins first and last name with a space and skips either
	 * one when it is empty, so a first name alone leaves a trailing space. Any exception while
	 * reading the session is caught and logged, so view creation goes on.
	 */
	private void setUpFCMDetails()
	{
		try {
			String dealerName = "";
			dealerName = dealerName +
					(TextUtils.isEmpty(Session.Config.dealerConfig.contactFirstName) ? "" : Session.Config.dealerConfig.contactFirstName + " ");
			dealerName = dealerName +
					(TextUtils.isEmpty(Session.Config.dealerConfig.contactLastName) ? "" : Session.Config.dealerConfig.contactLastName);
			FirebaseCrashlytics.getInstance().setCustomKey("UserInfo" + PreferenceUtils.getInstance(getActivity()).getUserName(), "Dealer Name: " + dealerName +
					" Dealer ID " + PreferenceUtils.getInstance(getActivity()).getUserName() +
					" RemittanceNumber " + Session.RemittanceNumber +
					" OrderNum " + Session.OrderNum +
					" Customer First Name " + Session.Customer.FirstName +
					" Customer Last Name " + Session.Customer.LastName +
					" Customer Email " + Session.Customer.Info.EmailAddress);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("Error", "" + e);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		setupUI(view.findViewById(R.id.productsParent));
		initView(view, savedInstanceState);

		Log.d(TAG, "onViewCreated");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A host that does not implement OrderFormFragmentListener is rejected with a
		// RuntimeException, so listener is non-null from here on.
		if(!(getActivity() instanceof OrderFormFragmentListener))
			throw new RuntimeException("Activity Should implement the OrderFormFragmentListener");
		else
			listener = (OrderFormFragmentListener) getActivity();
		listener.fragmentLoaded("fragment_product");
	}
	
	@Override
	public void gotoNext(View v)
	{
		final Context context = getActivity();
		// Email is checked first whenever AdvantageAccess is on, and the dialog returns before any
		// order state is changed.
		if(isToShowErrorDialog()) {
			DialogUtils.getAlertDialog(context, -1, getString(R.string.error), getString(R.string.email_required), R.string.ok, -1, -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}, null, false).show();
			return;
		}

		boolean hasProduct = false;
		boolean isTaxable = false;
		boolean isDropShip = false;
		int prodCount = 0;
		if(Session.CustomerOrders != null) {
			// One pass sets hasProduct if any product has a positive count. For group code 111
			// products with a positive count it also counts them and takes their taxable and
			// drop-ship flags. With several such products, the flags come from the last one the
			// map yields.
			for (Map.Entry<Product, ProductSetCount> entry: Session.CustomerOrders.entrySet()) {
				ProductSetCount productCount = entry.getValue();
				if (productCount != null && productCount.getProductCount() > 0) {
					hasProduct = true;
				}
				if (entry.getKey().groupCode == 111 && entry.getValue().getProductCount() > 0) {
					prodCount++;
					isTaxable = entry.getKey().isTaxable;
					isDropShip = entry.getKey().isShippingHandlingApplicable;

					// A hidden group 111 product is zeroed after it has already counted toward
					// hasProduct and prodCount in this pass.
					if(entry.getKey().isHiddenForSelection) {
						entry.getValue().setProductCount(0);
					}
				}
			}

			// With no group 111 product selected the order stops being a lead order, which also
			// skips the lead email check below.
			if(prodCount > 0) {
				Session.isTaxable = isTaxable;
				Session.isDropShip = isDropShip;
			} else {
				Session.isLeadProduct = false;
			}
		}

		if(Session.isLeadProduct && Utils.isEmpty(Session.Customer.Info.EmailAddress)) {
			DialogUtils.getAlertDialog(context, -1, getString(R.string.error_for_lead), getString(R.string.email_required_for_lead), R.string.ok, -1, -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}, null, false).show();
			return;
		}

		if(hasProduct) {
			// CalculateTotal fills Session.Total, passing the Canadian flag from preferences.
			Session.CalculateTotal(PreferenceUtils.getInstance().isCanadian());
			// compareTo treats a zero of any scale, such as 0.00, as zero, whereas
			// BigDecimal.equals would not.
			if(Session.Total.compareTo(BigDecimal.ZERO) == 0) {
				// A zero total marks a subscription order. Its remittance number is fetched only
				// when none is stored, and responseListener moves to the summary once it arrives.
				Session.isSubscriptionProducts = true;
				if(Utils.isEmpty(Session.RemittanceNumber))
					WebServicesClient.GetRemittanceNumber(getActivity(), responseListener);
				else
				{
					goToSummary();
				}
			} else {
				// A priced order clears both the subscription and AdvantageOnly flags before the
				// summary.
				Session.isSubscriptionProducts = false;
				Session.AdvantageOnly = false;
				goToSummary();
			}
		} else {
			DialogUtils.getAlertDialog(context, -1, getString(R.string.error), getString(R.string.no_product_selected) + DialogUtils.LineSeparator + getString(R.string.select_atleast_one), R.string.ok, -1, -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}, null, false).show();
		}
	}

	private boolean isToShowErrorDialog() {
		if(Utils.isEmpty(Session.Customer.Info.EmailAddress) && Session.AdvantageAccess) {
			return true;
		}

		return false;
	};

	/**
	 * Marks step 3 as reached and stores a single paid-in-full plan for the whole Session.Total
	 * before opening the review screen, so the total must already be computed.
	 */
	private void goToReview() {
		Session.StepsReached[3] = true;
		Session.AdvantageOnly = true;
		Session.PaymentPlan = new PaymentPlan(1, false, 0, Session.Total , getString(R.string.paid_in_full), PaymentPlan.Type.FULL);
		replaceFragment("fragment_product", "fragment_review", ReviewFragment.class);
	}

	private void goToSummary() {
		replaceFragment("fragment_product", "fragment_summary", SummaryFragment.class);
	}

	@Override
	public void gotoPrevious(View v)
	{
		// Saving the page lets initView reopen it next time. The adapter's fragment list is
		// cleared so the next pager starts with new page fragments.
		PreferenceUtils.getInstance(getActivity()).saveCurrentProductPage(mViewPager.getCurrentItem());
		ProductFragmentAdapter.getFragments().clear();
		getActivity().onBackPressed();
	}
	
	private void initView(View view, Bundle savedInstanceState)
	{
		// With custom sections, the adapter gets true and all three tabs show, with the middle one
		// styled from the theme's middle_tab attribute. Otherwise the third tab is hidden.
		if (Session.Custom != null && Session.Custom.size() > 0) {
			mPagerAdapter = new ProductFragmentAdapter(getChildFragmentManager(), true);
			tabLeft = view.findViewById(R.id.tab1);
			tabMiddle = view.findViewById(R.id.tab2);
			tabRight = view.findViewById(R.id.tab3);
			TypedValue tabBackground = new TypedValue();
			getActivity().getTheme().resolveAttribute(R.attr.middle_tab, tabBackground, true);
			tabMiddle.setBackgroundResource(tabBackground.resourceId);
		} else {
			mPagerAdapter = new ProductFragmentAdapter(getChildFragmentManager(), false);
			tabLeft = view.findViewById(R.id.tab1);
			tabMiddle = view.findViewById(R.id.tab2);
			tabRight = view.findViewById(R.id.tab3);
			tabRight.setVisibility(View.GONE);
		}
		tabLeft.setSelected(true);
		tabLeft.setOnClickListener(this);
		tabMiddle.setOnClickListener(this);
		tabRight.setOnClickListener(this);
		
		mViewPager = view.findViewById(R.id.products_pager);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setPageMargin(5);
		// Keeping up to five pages off screen keeps page fragments alive across swipes instead of
		// rebuilding them.
		mViewPager.setOffscreenPageLimit(5);
		mViewPager.setPageMarginDrawable(R.color.unselected);
        int pageIndex = PreferenceUtils.getInstance(getActivity()).getCurrentProductPage();
        // Page 0 is the pager's default, so only a non-zero saved page is applied.
        if (pageIndex != 0) mViewPager.setCurrentItem(pageIndex);
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{}

	@Override
	public void onPageSelected(int pageSelected)
	{
		// Every child of the tab row is deselected first, then the page is refreshed and its tab
		// is selected, so page 2 selects tabRight. A position above 2 leaves every tab deselected.
		ViewGroup view = (ViewGroup) tabLeft.getParent();
		for (int i = 0; i < view.getChildCount(); i++) {
			view.getChildAt(i).setSelected(false);
		}
		mPagerAdapter.getItem(pageSelected).notifyProductDataSetChanged();
		switch (pageSelected) {
			case 0:
				tabLeft.setSelected(true);
				break;
			case 1:
				tabMiddle.setSelected(true);
				break;
			case 2:
				tabRight.setSelected(true);
				break;
		}
	}
	
	HttpTaskListener responseListener = new HttpTaskListener() {
		
		@Override
		public void Success(String response)
		{
			try {
				JSONObject json = new JSONObject(response);
				// A reply that is not JSON or lacks remittanceNumber throws JSONException and is
				// reported through Fail with the raw response.
				Session.RemittanceNumber = (String) json.get("remittanceNumber");
				goToSummary();
			} catch (JSONException e) {
				Fail(response);
			}
		}
		@Override
		public void Fail(String response)
		{
			Context context = getActivity();
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
			alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();
				}
			});
			// The raw server response is appended to the failure text.
			alertDialog.setMessage(getString(R.string.failure_message_) + response);
			alertDialog.show();
		};
		// Status failures are passed to the host BaseActivity's session-expiry handling.
		@Override
		public void Fail(Pair<Integer, String> responseSentForStatus) {
			((BaseActivity)getActivity()).manageSessionExpire(responseSentForStatus);
		}
	};
	
	/**
	 * Creates the fragment with the given bundle as its arguments.
	 */
	public static ProductFragment newInstance(Bundle bundle) 
	{
		ProductFragment fragProductPage = new ProductFragment();
		fragProductPage.setArguments(bundle);
		return fragProductPage;
	} 
	
	@Override
	public void onClick(View v)
	{
		// A tab moves the pager, with animation, only when its page is not already showing, and
		// onPageSelected then updates the tab highlight.
		int currentPageLoaded = mViewPager.getCurrentItem();
		switch (v.getId()) {
		
			case R.id.tab1:
				if(currentPageLoaded != 0) mViewPager.setCurrentItem(0, true);
				break;

			case R.id.tab2:
				if(currentPageLoaded != 1) mViewPager.setCurrentItem(1, true);
				break;

			case R.id.tab3:
				if(currentPageLoaded != 2) mViewPager.setCurrentItem(2, true);
				break;
		}
	}	
}
