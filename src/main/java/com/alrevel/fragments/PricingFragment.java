/*
 * Shows the payment-plan step of the order form wizard: a ViewPager of installment plan pages
 * followed by a last page for creating a plan, backed by Session.PlansList and the adapter's
 * static fragment list. On first entry it seeds the list with paid-in-full and half-down plans.
 * The user can later add custom plans through a chooser dialog, and plan pages report changes back
 * through updateAmount. The host activity must implement OrderFormFragmentListener and, for
 * session errors, be a BaseActivity. gotoNext rejects a negative final installment and fetches a
 * remittance number when Session has none; only then does it replace this fragment with the review
 * screen.
 */
package com.alrevel.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alrevel.BaseActivity;
import com.alrevel.R;
import com.alrevel.data.PaymentPlan;
import com.alrevel.data.Session;
import com.alrevel.data.adapters.InstallmentFragmentAdapter;
import com.alrevel.utilites.DialogUtils;
import com.alrevel.utilites.Log;
import com.alrevel.utilites.PreferenceUtils;
import com.alrevel.utilites.Utils;
import com.alrevel.web.HttpTaskListener;
import com.alrevel.web.WebServicesClient;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment representing a single step in a wizard.
 */
public class PricingFragment extends BaseFragment implements
		ViewPager.OnPageChangeListener, CustomInstallmentPlan.InstallmentListener {
	/**
	 * Set in onActivityCreated from the host activity, which is then told the pricing fragment has
	 * loaded.
	 */
	OrderFormFragmentListener fragmentLoadedListener = null;
	private ViewPager mViewPager;
	private InstallmentFragmentAdapter mPagerAdapter;

	private TextView amntDueTV;
	private TextView amntPaidTV;
	private TextView amntBalTV;
	/**
	 * Snapshot of Session.Total taken in initView and used only to seed the two default plans.
	 */
	private BigDecimal mTotalPrice = BigDecimal.ZERO;

	private static final String TAG = "PricingFragment";
	/**
	 * True when plans already existed on entry; together with arriving from step 2 or earlier, it
	 * makes the plan pages refresh.
	 */
	private boolean isPlansAlreadyCreated;
	/**
	 * Session.CurrentStep as it was before onCreateView set it to 3.
	 */
	private  int previousStep;
	public static PricingFragment newInstance(Bundle bundle) {
		PricingFragment fragPricingPage = new PricingFragment();
		fragPricingPage.setArguments(bundle);
		return fragPricingPage;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The old step is read before it is overwritten; StepsReached needs at least four entries
		// for index 3.
		previousStep = Session.CurrentStep;
		Session.StepsReached[3] = true;
		Session.CurrentStep = 3;
		return inflater.inflate(R.layout.fragment_pricing, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setupUI(view.findViewById(R.id.pricingParent));
		initView(view);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Throws a RuntimeException at once when the activity cannot receive the loaded
		// notification.
		if (getActivity() instanceof OrderFormFragmentListener) {
			fragmentLoadedListener = (OrderFormFragmentListener) getActivity();
			fragmentLoadedListener.fragmentLoaded("fragment_pricing");
		} else {
			throw new RuntimeException(
					"Activity Should implement the OrderFormFragmentListener");
		}

	}

	private void initView(View view) {
		amntDueTV = view.findViewById(R.id.amnt_due_tv);
		amntPaidTV = view.findViewById(R.id.amnt_paid_tv);
		amntBalTV = view.findViewById(R.id.amnt_bal_tv);
		mTotalPrice = Session.Total;

		// On the first visit, two default plans are built with the same argument order as custom
		// plans in doAddPlan, installment count first, and the full-payment plan is made current.
		// On a return visit the existing list, including any custom plans, is kept.
		if (Session.PlansList == null) {
			isPlansAlreadyCreated  = false;
			Session.PlansList = new ArrayList<PaymentPlan>();
			Session.PlansList.add(new PaymentPlan(1, false, 0, mTotalPrice,
					getString(R.string.paid_in_full), PaymentPlan.Type.FULL));
			Session.PlansList.add(new PaymentPlan(2, true, 0, mTotalPrice,
					getString(R.string.half_down), PaymentPlan.Type.HALF));
			Session.PaymentPlan = Session.PlansList.get(0);
		}else {
			isPlansAlreadyCreated  = true;
		}

		setTopAmountLabels(amntDueTV, amntPaidTV, amntBalTV);

		// The adapter lives as long as this fragment instance, so recreating the view reuses its
		// pages instead of rebuilding them from Session.PlansList.
		if (mPagerAdapter == null) {
			Log.d("PricingFragment", "Pager Adapter is null");
			mPagerAdapter = new InstallmentFragmentAdapter(
					getChildFragmentManager(), Session.PlansList, this);

		}
		mViewPager = view.findViewById(R.id.pricing_pager_first);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setPageMargin(3);
		mViewPager.setPageMarginDrawable(R.color.unselected);
		// Posted to the main thread's queue, so it runs on a later turn, after this setup, before
		// the plan pages are read from the adapter's static list.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if(!isDetached()){
				List<BaseFragment> listFragment = InstallmentFragmentAdapter
						.getInstallmentFragmentList();
				int selectedFragmentPos = 0;
				Log.d(TAG, "Selecting the already selected Fragment");
				// the last page is the "create plan" page, not an installment plan
				for (int i = 0; i < listFragment.size() - 1; i++) {
					CustomInstallmentPlan installmentPlan = (CustomInstallmentPlan) listFragment
							.get(i);
					Log.d(TAG, "isPlansAlreadyCreated = "+isPlansAlreadyCreated);
					// Plan pages are refreshed only when the user arrives from step 2 or earlier
					// with plans kept from a previous visit; returning from a later step leaves
					// them as they were.
					if (isPlansAlreadyCreated && previousStep<=2) {
						installmentPlan.updatePlan(false, true);
					}
					// The last page flagged as selected wins; if none is flagged, page 0 is shown
					// and enabled.
					if (((CustomInstallmentPlan) listFragment.get(i)).isFragmentSelected) {
						selectedFragmentPos = i;
						Log.d(TAG, "selected Fragment position = "
								+ selectedFragmentPos);
					}
				}
				mViewPager.setCurrentItem(selectedFragmentPos);

				((CustomInstallmentPlan) mPagerAdapter
						.getItem(selectedFragmentPos)).enableFragment();
				
				}
			}
		});

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int pageSelected) {
		Log.d(TAG, "pageSelected = " + pageSelected);
		// Enables the page after the selected one if that page is flagged selected and is a plan
		// page. With five pages, lastPageIndex is 4: selecting page 2 checks page 3, while
		// selecting page 3 checks nothing, since page 4 is the create-plan page.
		int lastPageIndex = mPagerAdapter.getCount() - 1;
		if (pageSelected < lastPageIndex - 1
				&& ((CustomInstallmentPlan) mPagerAdapter
						.getItem(pageSelected + 1)).isFragmentSelected) {
			((CustomInstallmentPlan) mPagerAdapter
					.getItem(pageSelected + 1)).enableFragment();
		}
	}

	@Override
	public void gotoNext(View v) {
		Log.d(TAG, "launching the review screen");
		// While a plan field holds focus, the first press only clears that focus and drops the
		// reference; the user has to press again to move on.
		if(CustomInstallmentPlan.globalFocusEditTextView != null){
			CustomInstallmentPlan.globalFocusEditTextView.get().clearFocus();
			CustomInstallmentPlan.globalFocusEditTextView = null;
		}else {
			int noOfInstallments = Session.PaymentPlan.installments.length;
			Log.d(TAG, "Session.PaymentPlan.installments[noOfInstallments-1].Due = "
					+ Session.PaymentPlan.installments[noOfInstallments - 1].Due);
			// compareTo returns -1 when the final installment's due amount is below zero, and that
			// blocks the move with an alert.
			if (noOfInstallments > 0
					&& Session.PaymentPlan.installments[noOfInstallments - 1].Due.compareTo(BigDecimal.ZERO) == -1) {
				DialogUtils.getAlertDialog(getActivity(), -1, getString(R.string.negative_balance), getString(R.string.negative_balance_error_msg),
						R.string.ok, -1, -1, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}, null, false).show();
			} else if (Utils.isEmpty(Session.RemittanceNumber)) {
				// With no remittance number yet, one is requested first, and responseListener
				// moves on to the review screen once it arrives.
				WebServicesClient.GetRemittanceNumber(getActivity(), responseListener);
			} else {
				replaceFragment("fragment_pricing", "fragment_review", ReviewFragment.class);
			}
			
		}
	}

	@Override
	public void gotoPrevious(View v) {
		getActivity().onBackPressed();
	}

	@Override
	public void CreateNewPaymentPlan_OnClick(View v) {
		super.CreateNewPaymentPlan_OnClick(v);
		doAddPlan(v);
	}

	/**
	 * Holds the chooser so its click listener can dismiss it and read the spinner and checkbox
	 * from it.
	 */
	private Dialog dialog;

	private void doAddPlan(View v) {
		dialog = DialogUtils.showInstallemntChooser(getActivity(),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean showError = false;
						dialog.dismiss();
						if (v.getId() == R.id.btn_continue) {
							Spinner spinnerInstallments = dialog
									.findViewById(R.id.installment_spinner);
							CheckBox chckBoxFinalDue = dialog
									.findViewById(R.id.cb_final_due);
							Integer installments = 0;

							try {
								// Spinner positions start at 0, so position 2 means three
								// installments.
								installments = spinnerInstallments.getSelectedItemPosition() + 1;
							} catch (NumberFormatException nfe) {
								showError = true;
							}

							// More than nine installments is rejected with an error alert, and no
							// plan is added.
							if (installments > 9 || showError) {
								new AlertDialog.Builder(getActivity())
										.setTitle("Error")
										.setMessage(
												"Please enter a number between 1 and 9.")
										.setPositiveButton(
												"Okay",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												}).show();
							} else {
								boolean finalDue = chckBoxFinalDue.isChecked();

                                // Session.Total is recomputed first so the new plan starts from
                                // the current total.
                                Session.CalculateTotal(PreferenceUtils.getInstance().isCanadian());

								// The custom index counts from 1: with two custom plans already
								// present, the new one gets 3.
								final PaymentPlan plan = new PaymentPlan(installments,
										finalDue, Session.CustomInstallments
												.size() + 1, Session.Total,
										"", PaymentPlan.Type.CUSTOM);
								Session.CustomInstallments.add(plan);
								Session.PlansList.add(plan);
								Session.PaymentPlan = plan;

								CustomInstallmentPlan page = CustomInstallmentPlan.newInstance(null);
								page.setPlan(plan);
								// The create-plan page must stay last, so it is removed, the new
								// plan page is appended, and a fresh create-plan page is added
								// after it. With three pages before (two plans and the create
								// page), the new plan lands at index 2 and the create page at 3.
								int lastPosition = mPagerAdapter.getCount() - 1;
								BaseFragment addCustomPlanFragment = mPagerAdapter.getItem(lastPosition);
								mPagerAdapter.destroyItem(mViewPager, lastPosition,addCustomPlanFragment);
								mPagerAdapter.removePage(addCustomPlanFragment);
								mPagerAdapter.notifyDataSetChanged();
								mPagerAdapter.addPage(page);
								mPagerAdapter.addPage(new CreateInstallmentPlan());
								mPagerAdapter.notifyDataSetChanged();

								// The loop stops two short of the end, skipping the new plan page
								// and the create page.
								for (int i = 0; i < InstallmentFragmentAdapter.getInstallmentFragmentList().size() - 2; i++) {
									// disable custom installment plan
									// fragments
									InstallmentFragmentAdapter.getInstallmentFragmentList().get(i).disableFragment();

								}
								page.enableFragment();
								// Index count - 2 is the new plan page, just before the create
								// page.
								mViewPager.setCurrentItem(mPagerAdapter.getCount() - 2, true);

                            }
                        }
                    }
                });
    }

	@Override
	public void updateAmount(PaymentPlan paymentPlan, boolean isTaxUpdated) {
		// Called by plan pages through InstallmentListener; the reported plan becomes current and
		// the top labels are redrawn.
		Session.PaymentPlan = paymentPlan;
		setTopAmountLabels(amntDueTV, amntPaidTV, amntBalTV);
		// After a tax change, every plan page except the selected one and the trailing create page
		// is recalculated.
		if(isTaxUpdated) {
			List<BaseFragment> listFragment = InstallmentFragmentAdapter.getInstallmentFragmentList();
			for (int i = 0; i < listFragment.size() - 1; i++) {
				if(!((CustomInstallmentPlan) listFragment.get(i)).isFragmentSelected) {
					Log.d(TAG, "i = " + i );
					((CustomInstallmentPlan) mPagerAdapter
							.getItem(i)).updatePlan(false, true);
				}
			}
		}
	}

	/**
	 * Handles the remittance number request made in gotoNext.
	 */
	protected HttpTaskListener responseListener = new HttpTaskListener() {
		public void Success(String responseString) {
			try {
				JSONObject responseJObj = new JSONObject(responseString);
				// On a JSON error the remittance number stays unset and the user remains on this
				// page, told by the failure alert.
				Session.RemittanceNumber = (String) responseJObj.get("remittanceNumber");
				replaceFragment("fragment_pricing", "fragment_review", ReviewFragment.class);
			} catch (JSONException ex) {
				// The raw response text becomes the error message shown by the string failure
				// alert.
				Fail(responseString);
			}
		}

		// Status-code failures are handed to the activity, which must be a BaseActivity for this
		// cast.
		@Override
		public void Fail(Pair<Integer, String> statusCode_errorDesc) {
			((BaseActivity) getActivity()).manageSessionExpire(statusCode_errorDesc);
		}

		public void Fail(String errorMessage) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setPositiveButton("Okay",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			// The failure string resource is placed directly before the error text, with nothing
			// between them.
			builder.setMessage(getString(R.string.failure_message_)+ errorMessage);
			builder.show();
		}
	};


	/**
	 * Returns the pager adapter, which stays null until initView has run.
	 */
	public InstallmentFragmentAdapter getmPagerAdapter() {
		return mPagerAdapter;
	}
	

}
