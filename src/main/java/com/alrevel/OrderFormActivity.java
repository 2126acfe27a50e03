/*
 * Runs a multi-step order form: on first creation it adds the customer-info step, and each step
 * then reports itself through fragmentLoaded. That call records currentFragmentTag and restyles
 * the bottom navigation. The click and payment-display methods each look up the fragment under
 * that tag and pass the call on to it, and they show an "Error" toast if no step has reported yet.
 * Back and up navigation read the shared Session.CurrentStep. Step 6 blocks back and exits
 * straight to the dashboard. Step 3 clears the Session override flags. Leaving with an empty back
 * stack asks for confirmation before the order is discarded.
 */
package com.alrevel;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.alrevel.data.Session;
import com.alrevel.data.json.RecordOfSaleInfos;
import com.alrevel.fragments.BaseFragment;
import com.alrevel.fragments.CustomerInfo;
import com.alrevel.utilites.DialogUtils;
import com.alrevel.utilites.Utils;

public class OrderFormActivity extends BaseOrderActivity implements BaseFragment.OrderFormFragmentListener {
	/**
	 * Tag for the debug logging in the gotoSkwids, gotoSwdealers and gotoDash forwarders.
	 */
	private static final String TAG  = "OrderFormActivity";
	private static final String LOG_TAG = "OrderFormActivity";
	/**
	 * Tag of the step that last called fragmentLoaded. It is null until the first step reports in,
	 * and every forwarding method checks it before looking the fragment up.
	 */
	String currentFragmentTag = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_form);
		this.setupUI(this.findViewById(R.id.order_form_parent));
		// A recreated form gets its steps back from the saved state.
		if (savedInstanceState == null) {
			addFragment();
		}
	}

	/**
	 * Makes the previous button invisible only on the customer-info step, which is the first step
	 * that addFragment adds. The check reads currentFragmentTag, which fragmentLoaded sets just
	 * before calling this.
	 */
	private void hideShowPreviousButton(String fragmentTag) {
		if (currentFragmentTag == "fragment_customer_info") {
			findViewById(R.id.left_button).setVisibility(View.INVISIBLE);
		}else {
			findViewById(R.id.left_button).setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Shows the action-bar up arrow; a press on it arrives in onOptionsItemSelected as
		// android.R.id.home.
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The up arrow takes the same exit path as back with an empty stack, including the
			// confirmation dialog on any step other than 6.
			exitOrderForm();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	} 
	/**
	 * Builds the first step. The record-of-sale object from the launching Intent is passed both as
	 * an id string in the arguments and directly through setRecordOfSaleInfo. The transaction is
	 * not added to the back stack, so back from this step falls through to exitOrderForm.
	 */
	private void addFragment() {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		
		RecordOfSaleInfos recordOfSaleInfo = getIntent().getParcelableExtra("ROS_SESSION_ID");
		Bundle args = new Bundle();
		if(recordOfSaleInfo != null) {
			// Concatenating with an empty string turns the id into text, so an id of 42 becomes
			// "42". With no extra in the Intent, the key is left out of the arguments.
			args.putString("ROS_SESSION_ID", recordOfSaleInfo.recordOfSaleId + "");
		}
		CustomerInfo customerInfo =CustomerInfo.newInstance(args);
		customerInfo.setRecordOfSaleInfo(recordOfSaleInfo);
		// The tag given here is what findFragmentByTag uses later to find this step, once
		// currentFragmentTag holds it.
		fragmentTransaction.add(R.id.order_form_fragment_container,customerInfo, "fragment_customer_info");
		fragmentTransaction.commit();

	}
	
	/**
	 * The current step decides where "next" leads. The fragment found by tag is used as is, so
	 * currentFragmentTag must name a fragment still held by the fragment manager.
	 */
	public void gotoNext(View v) {
		if(currentFragmentTag != null) {
			BaseFragment fragment = (BaseFragment) getSupportFragmentManager()
					.findFragmentByTag(currentFragmentTag);
			fragment.gotoNext(v);
		} else {
			// Reached only before any step has called fragmentLoaded.
			Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
		}
	}
	public void gotoPrevious(View v) {
		if(currentFragmentTag != null) {
			BaseFragment fragment = (BaseFragment) getSupportFragmentManager()
					.findFragmentByTag(currentFragmentTag);
			fragment.gotoPrevious(v);
		} else {
			Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
		}
	}
	public void CreateNewPaymentPlan_OnClick(View v) {
		if(currentFragmentTag != null) {
			BaseFragment fragment = (BaseFragment) getSupportFragmentManager()
					.findFragmentByTag(currentFragmentTag);
			fragment.CreateNewPaymentPlan_OnClick(v);
		} else {
			Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onBackPressed() {
		if (Session.CurrentStep == 6) { // If we are on the confirmation page, there's no going back
			return;
		}else if(Session.CurrentStep == 3) {
			// leaving the summary step drops all overrides
			Session.allowLegacyDiscounting = false;
			Session.allowSalesTaxRateOverride = false;
			Session.allowShippingAmountOverride = false;
		}
		// Back stack entries are popped first by the default handling; back leaves the form only
		// when no entries remain.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			super.onBackPressed();
		} else {		
			// Hides the soft keyboard using the root view's window token before the exit dialog
			// appears.
			Utils.hideKeyBoard(this, this.findViewById(R.id.order_form_parent).getWindowToken());
			exitOrderForm();
		}
	}
	/**
	 * Step 6 goes straight to the dashboard with no prompt. Every other step shows a warning that
	 * the order will be lost, and only the positive button leaves.
	 */
	private void exitOrderForm() {	
		if (Session.CurrentStep == 6) {
			gotoDashboard(null);
		} else {
			DialogUtils.getAlertDialog(this, -1, null, getString(R.string.current_order_will_be_lost_do_you_want_to_continue), R.string.ok, R.string.cancel, -1, new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Cancel only dismisses the dialog, so the user stays on the current step.
					if(which == DialogInterface.BUTTON_POSITIVE) {
						gotoDashboard(null);
					}
				}
			},null,false).show();
		}
	}

	@Override
	public void fragmentLoaded(String fragmentTag) {
		if (fragmentTag.equals("fragment_summary")) {
			
			RelativeLayout rl = findViewById(R.id.right_button);
			rl.setBackgroundColor(getResources().getColor(R.color.green));
			rl.findViewById(R.id.nav_image).setVisibility(View.GONE);
			((TextView) rl.findViewById(R.id.next_step_tv)).setText("I Agree");			
		} else {
			RelativeLayout rl = findViewById(R.id.right_button);
			rl.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
			rl.findViewById(R.id.nav_image).setVisibility(View.VISIBLE);
			((TextView) rl.findViewById(R.id.next_step_tv)).setText("Next Step");

		}
		// Stored before the helper calls below, because both visibility helpers read this field
		// rather than their argument.
		currentFragmentTag = fragmentTag;
		setupFormStep();
		hideShowPreviousButton(currentFragmentTag);
		hideShowNavigationButton(currentFragmentTag);
	}
	/**
	 * Hides the whole navigation bar once the confirmation step has loaded.
	 */
	private void hideShowNavigationButton(String fragmentTag) {
		if (currentFragmentTag == "fragment_confirmation") {
			findViewById(R.id.navbar).setVisibility(View.INVISIBLE);
		}
	
	}

	/* Click handlers forwarded to the current fragment */
	public void doClearCash(View v) {
		if(currentFragmentTag != null) {
			BaseFragment fragment = (BaseFragment) getSupportFragmentManager()
					.findFragmentByTag(currentFragmentTag);
			fragment.doClearCash(v);
		} else {
			Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
		}
	
	}
	public void doSaveCash(View v) {
		if(currentFragmentTag != null) {
			BaseFragment fragment = (BaseFragment) getSupportFragmentManager()
					.findFragmentByTag(currentFragmentTag);
			fragment.doSaveCash(v);
		} else {
			Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
		}
		
	}
	public void showCheckDatePickerDialog(View v) {
		if(currentFragmentTag != null) {
			BaseFragment fragment = (BaseFragment) getSupportFragmentManager()
					.findFragmentByTag(currentFragmentTag);
			fragment.showCheckDatePickerDialog(v);
		} else {
			Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
		}
	}
	public void doClearCheck(View v) {
		if(currentFragmentTag != null) {
			BaseFragment fragment = (BaseFragment) getSupportFragmentManager()
					.findFragmentByTag(currentFragmentTag);
			fragment.doClearCheck(v);
		} else {
			Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
		}
		
	}
	public void doSaveCheck(View v) {
		if(currentFragmentTag != null) {
			BaseFragment fragment = (BaseFragment) getSupportFragmentManager()
					.findFragmentByTag(currentFragmentTag);
			fragment.doSaveCheck(v);
		} else {
			Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
		}
		
	}
	public void showCardDatePickerDialog(View v) {
		if(currentFragmentTag != null) {
			BaseFragment fragment = (BaseFragment) getSupportFragmentManager()
					.findFragmentByTag(currentFragmentTag);
			fragment.showCardDatePickerDialog(v);
		} else {
			Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
		}
		
	}
	
	public void doCancel(View v) {
		if(currentFragmentTag != null) {
			BaseFragment fragment = (BaseFragment) getSupportFragmentManager()
					.findFragmentByTag(currentFragmentTag);
			fragment.doCancel(v);
		} else {
			Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
		}
		
	}
	public void doSaveCard(View v) {
		if(currentFragmentTag != null) {
			BaseFragment fragment = (BaseFragment) getSupportFragmentManager()
					.findFragmentByTag(currentFragmentTag);
			fragment.doSaveCard(v);
		} else {
			Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
		}
		
	}
	public void switchToManual() {
		if(currentFragmentTag != null) {
			BaseFragment fragment = (BaseFragment) getSupportFragmentManager()
					.findFragmentByTag(currentFragmentTag);
			fragment.switchToManual();
		} else {
			Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
		}
		
	}
	public void doSaveCardSub(View v) {
		if(currentFragmentTag != null) {
			BaseFragment fragment = (BaseFragment) getSupportFragmentManager()
					.findFragmentByTag(currentFragmentTag);
			fragment.doSaveCardSub(v);
		} else {
			Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
		}
		
	}
	public void doSaveACHSub(View v) {
		if(currentFragmentTag != null) {
			BaseFragment fragment = (BaseFragment) getSupportFragmentManager()
					.findFragmentByTag(currentFragmentTag);
			fragment.doSaveACHSub(v);
		} else {
			Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
		}
		
	}
	public void doClearACHSub(View v) {
		if(currentFragmentTag != null) {
			BaseFragment fragment = (BaseFragment) getSupportFragmentManager()
					.findFragmentByTag(currentFragmentTag);
			fragment.doClearACHSub(v);
		} else {
			Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
		}
		
	}
	public void doClearCardSub(View v) {
		if(currentFragmentTag != null) {
			BaseFragment fragment = (BaseFragment) getSupportFragmentManager()
					.findFragmentByTag(currentFragmentTag);
			fragment.doClearCardSub(v);
		} else {
			Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
		}
	}
	public void doClearCard(View v) {
		if(currentFragmentTag != null) {
			BaseFragment fragment = (BaseFragment) getSupportFragmentManager()
					.findFragmentByTag(currentFragmentTag);
			fragment.doClearCard(v);
		} else {
			Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
		}
		
	}
	public void gotoSkwids(View v){
		if(currentFragmentTag != null) {
			// Logs which tag will receive the call before passing it on.
			com.alrevel.utilites.Log.d(TAG, "currentFragmentTag = " + currentFragmentTag);
			BaseFragment fragment = (BaseFragment) getSupportFragmentManager()
					.findFragmentByTag(currentFragmentTag);
			fragment.gotoSkwids(v);
		} else {
			Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
		}
	}
	public void gotoSwdealers(View v){
		if(currentFragmentTag != null) {
			com.alrevel.utilites.Log.d(TAG, "currentFragmentTag = " + currentFragmentTag);
			BaseFragment fragment = (BaseFragment) getSupportFragmentManager()
					.findFragmentByTag(currentFragmentTag);
			fragment.gotoSwdealers(v);
		} else {
			Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
		}
	}
	public void gotoDash(View v){
		if(currentFragmentTag != null) {
			com.alrevel.utilites.Log.d(TAG, "currentFragmentTag = " + currentFragmentTag);
			BaseFragment fragment = (BaseFragment) getSupportFragmentManager()
					.findFragmentByTag(currentFragmentTag);
			fragment.gotoDash(v);
		} else {
			Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Passes the card number, expiry and name straight to the active step without keeping them in
	 * the activity.
	 */
	public void displaySwipedCardInfo(String mPAN, String mExpDate, String mName) {
		if (currentFragmentTag != null) {
			BaseFragment fragment = (BaseFragment) getSupportFragmentManager()
					.findFragmentByTag(currentFragmentTag);
			fragment.displaySwipedCardInfo(mPAN, mExpDate, mName);
		} else {
			Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
		}
		
	}
	/**
	 * Hands card details to the current step for display. The boxed Integer and Long arguments are
	 * never unboxed here, so null values pass through unchanged.
	 */
	public void showCardPayment(String account, Integer expMonth, Integer expYear, Long referenceId, boolean isCopyAllowedForImmediateProcessing) {
		if (currentFragmentTag != null) {
			BaseFragment fragment = (BaseFragment) getSupportFragmentManager()
					.findFragmentByTag(currentFragmentTag);
			fragment.showCardPayment(account, expMonth, expYear, referenceId, isCopyAllowedForImmediateProcessing);
		} else {
			Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
		}	 
	}
	public void enableSwipeSaveButton() {
		if (currentFragmentTag != null) {
			BaseFragment fragment = (BaseFragment) getSupportFragmentManager()
					.findFragmentByTag(currentFragmentTag);
			fragment.enableSwipeSaveButton();
		} else {
			Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
		}	
		
	}
	/**
	 * Check details and the payment type go unchanged to the current step; the activity itself
	 * holds no payment state.
	 */
	public void showCheckPayment(String accountName, String routingNumber,
			String accountNumber, Long referenceId, String paymentType) {
		if (currentFragmentTag != null) {
			BaseFragment fragment = (BaseFragment) getSupportFragmentManager()
					.findFragmentByTag(currentFragmentTag);
			fragment.showCheckPayment(accountName, routingNumber, accountNumber, referenceId, paymentType);
		} else {
			Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
		}	
		
		
	}
	/**
	 * Forwards both ACH and card variants, chosen by isAch, to the current step. The boxed amount,
	 * month, year and reference are passed on without unboxing.
	 */
	public void showAdvantagePayment(boolean isAch, String routingNumber, String accountNumber, Double paymentAmount, String customerName, Integer month, Integer year, Long defaultReferenceNumber) {
		if (currentFragmentTag != null) {
			BaseFragment fragment = (BaseFragment) getSupportFragmentManager()
					.findFragmentByTag(currentFragmentTag);
			fragment.showAdvantagePayment(isAch, routingNumber, accountNumber, paymentAmount, customerName, month, year, defaultReferenceNumber);
		} else {
			Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
		}
		
	}
	
	
}
