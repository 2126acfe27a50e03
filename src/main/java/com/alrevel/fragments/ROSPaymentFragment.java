/*
 * Drives the record-of-sale payment screen: it loads the sale from the server, shows the amount to
 * collect, the payments entered and their difference, and lists the sale's payment transactions. A
 * four-page pager holds the cash, check, card and subscription entry pages, and the tab row and
 * onPageSelected keep the highlighted tab and each page's defaults in step. Each save action
 * validates its fields, asks for confirmation when the payment would pass what is owed, builds a
 * request object, stores it in Session and calls WebServicesClient.SubmitPayment with one of the
 * HttpTaskListener fields. Those listeners clear the entry fields and re-request the transaction
 * list, and the list listener then rebuilds Session.AmountCollected and redraws the labels and
 * rows. Much of the working state, such as the payment plan, the copied-payment flag, the
 * reference id and the scheduled dates, sits in static Session fields shared with the page
 * fragments, so the order in which they are set and reset matters.
 */
package com.alrevel.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.alrevel.BaseActivity;
import com.alrevel.BaseOrderActivity;
import com.alrevel.R;
import com.alrevel.ROSActivity;
import com.alrevel.data.PaymentPlan;
import com.alrevel.data.Product;
import com.alrevel.data.ProductSetCount;
import com.alrevel.data.Session;
import com.alrevel.data.TransactionList;
import com.alrevel.data.TransactionListItem;
import com.alrevel.data.adapters.PaymentFragmentAdapter;
import com.alrevel.data.adapters.PaymentListAdapter;
import com.alrevel.data.json.BankDraftPaymentAuthorization;
import com.alrevel.data.json.CashPaymentAuthorization;
import com.alrevel.data.json.CopiedCreditCardPaymentAuthorization;
import com.alrevel.data.json.CopiedCreditCardPaymentAuthorizationWoSch;
import com.alrevel.data.json.CopiedElectronicPaymentAuthorization;
import com.alrevel.data.json.CopiedElectronicPaymentAuthorizationWoSch;
import com.alrevel.data.json.CreditCardPaymentAuthorization;
import com.alrevel.data.json.ElectronicPaymentAuthorization;
import com.alrevel.data.json.Order;
import com.alrevel.data.json.PaymentBankDraft;
import com.alrevel.data.json.PaymentCard;
import com.alrevel.data.json.PaymentElectronicBankDraft;
import com.alrevel.data.json.RecordOfSaleInfos;
import com.alrevel.data.json.RetrieveRecordOfSaleResponse;
import com.alrevel.data.json.ScheduledBankDraftPaymentAuthorization;
import com.alrevel.data.json.ScheduledCardPaymentAuthorization;
import com.alrevel.data.json.ScheduledElectronicPaymentAuthorization;
import com.alrevel.data.json.SubmitPaymentRequestObject;
import com.alrevel.data.json.SubmitPaymentResponse;
import com.alrevel.data.json.SubmitScheduledPaymentRequestObject;
import com.alrevel.paypalCardReader.PaypalCardReaderHelper;
import com.alrevel.utilites.ConstantsApp;
import com.alrevel.utilites.DialogUtils;
import com.alrevel.utilites.Log;
import com.alrevel.utilites.PreferenceUtils;
import com.alrevel.utilites.SwipeDetector;
import com.alrevel.utilites.Utils;
import com.alrevel.web.HttpTaskListener;
import com.alrevel.web.WebServicesClient;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ROSPaymentFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private static final String TAG = "PaymentFragment";
	private TextView amountToCollectTextView, paymentEnteredTextView, differenceTextView,amountBalanceTextView;
	private PaymentListAdapter mTransAdapter;
	/**
	 * Sale details handed over by newInstance; setTopAmountLabels falls back to its orders and
	 * total when Session.PaymentPlan is null.
	 */
	private RecordOfSaleInfos infos;
	private ListView mTransactionList;
	private LinearLayout categoriesLayout, categoriesWithAdvanategeLayout;
	/**
	 * Read only by validateStep, which returns false while this is false and
	 * Session.AdvantageAccess is set.
	 */
	private boolean accessStepCompleted = false;
	private TextView cashTextView, checkTextView, creditTextView, advantageTextView;
	private ImageView swipeInfoImageView;
	private TextView swipeTextView;
	private ViewPager mViewPager;
	private PaymentFragmentAdapter mPagerAdapter;
	/**
	 * Record-of-sale id read from the arguments in onCreate; it goes into every submit request and
	 * every transaction-list or sale retrieval made here.
	 */
	private Long RecordOfSale;
	/**
	 * Set by submitCheckPayment or submitCardPayment just before a submit, and read by the submit
	 * listeners to decide which page's fields to clear when the server answers; each listener
	 * resets the flag it acted on.
	 */
	private boolean isCheckPayment,isCardPayment;
	/**
	 * True when the check page is in bank-deposit mode: validation then requires a check number
	 * and skips the remit amount limits, and submitCheckPayment builds a bank draft instead of an
	 * electronic record.
	 */
	protected boolean isDepositInBankSelected;
	/**
	 * True for typed card entry. When false the card is swiped, submitCardPayment hands the
	 * submission to the card reader helper, and validation stops requiring the expiry month and
	 * year.
	 */
	protected boolean isManualSelected;
	private PaypalCardReaderHelper paypalCardReaderHelper;
	/**
	 * Passed to the card date picker. showCardPayment sets it from the copied payment, and
	 * clearCardFieldsAfterSubmitPayment sets it back to true.
	 */
	protected boolean isCopyAllowedForImmediateProcessing = true;
	/**
	 * Index of the page last reported by onPageSelected; setAmountAfterSubmitCall uses it to
	 * refresh only the visible page's amount.
	 */
	private int selectedPage=0;

	@Override
	public void onStop() {
		super.onStop();

		// Resets the shared copied-payment flag so a copy started on this screen does not stay
		// marked after the fragment stops.
		Session.CopiedPayment=false;
	}

	/**
	 * Creates the fragment with its arguments, which must hold ROS_SESSION_ID for onCreate, and
	 * attaches the sale details straight to the instance rather than through the bundle.
	 */
	public static ROSPaymentFragment newInstance(Bundle bundle, RecordOfSaleInfos infos) {
		ROSPaymentFragment paymentFragment = new ROSPaymentFragment();
		paymentFragment.setArguments(bundle);
		paymentFragment.setROSInfo(infos);
		return paymentFragment;
	}

	private void setROSInfo(RecordOfSaleInfos infos) {
		this.infos = infos;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Bundle.getLong gives 0 when the key is absent, so a missing id becomes sale 0 in every
		// later request.
		RecordOfSale = getArguments().getLong("ROS_SESSION_ID");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 // Every new view starts in manual card entry and electronic (not deposit) check mode,
		 // whatever the previous view had.
		 isDepositInBankSelected = false;
		 isManualSelected = true;
		View v = inflater.inflate(R.layout.fragment_payment, container, false);
		Log.d(TAG,"onCreateView");
		// Card reader helper shared through getInstance; submitCardPayment later registers
		// submitRoamPaymentListener on it for swiped cards.
		paypalCardReaderHelper = PaypalCardReaderHelper.getInstance(getActivity());
		
		
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setupUI(view.findViewById(R.id.paymentsParent));
		initView(view, savedInstanceState);

		Log.d(TAG,"onViewCreated");
	}

	@Override
	public void gotoNext(View v) {

	}

	@Override
	public void gotoPrevious(View v) {
		getActivity().onBackPressed();
	}

	/**
	 * Binds the summary labels, list, tab row and pager, sends the sale request, and wires the
	 * swipe and tab handlers. The sale reply arrives in rosListener, which fills the list and the
	 * labels, so those views must be bound before the request is made.
	 */
	private void initView(View v, Bundle savedInstanceState) {
		amountToCollectTextView = v.findViewById(R.id.amnt_to_collect_tv);
		paymentEnteredTextView = v.findViewById(R.id.amnt_entered_tv);
		differenceTextView = v.findViewById(R.id.difference_tv);
		amountBalanceTextView = v.findViewById(R.id.amnt_bal_tv);
		mTransactionList = v.findViewById(R.id.transactions_listview);
		categoriesLayout = v.findViewById(R.id.categories_layout);
		swipeTextView = v.findViewById(R.id.swipe_textview);
		swipeInfoImageView = v.findViewById(R.id.swipe_info_imageView);
		mViewPager = v.findViewById(R.id.products_pager);
		mPagerAdapter = new PaymentFragmentAdapter(getChildFragmentManager(), true);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setPageMargin(5);
		// With four category pages and a limit of four on each side, no page fragment is destroyed
		// when another tab is shown, so their entered values survive tab changes.
		mViewPager.setOffscreenPageLimit(4);
		mViewPager.setPageMarginDrawable(R.color.unselected);
		// Pages are switched only through the category tabs, not by swiping
		mViewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// The id is sent as text built from its int value; the answer is handled by rosListener.
		WebServicesClient.RequestROS(getActivity(), rosListener, "" + RecordOfSale.intValue());
		final SwipeDetector swipeDetector = new SwipeDetector();
		mTransactionList.setOnTouchListener(swipeDetector);
		swipeInfoImageView.setOnClickListener(this);
		// A plain tap does nothing; only a detected swipe acts. A right-to-left swipe shows the
		// row's option and any other direction hides it, through showOrHideOption and the adapter.
		mTransactionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

				if (swipeDetector.swipeDetected()) {

					if (swipeDetector.getAction() == SwipeDetector.Action.RL) {
						showOrHideOption(true, position);
					} else {
						showOrHideOption(false, position);
					}

				}

			}
		});
		cashTextView = v.findViewById(R.id.fragment_payment_cash_textview);
		checkTextView = v.findViewById(R.id.fragment_payment_check_textview);
		creditTextView = v.findViewById(R.id.fragment_payment_credit_textview);
		advantageTextView = v.findViewById(R.id.fragment_payment_advantage_textview);

		// The tab row is shown and each of the four tabs routes through onClick to its pager page.
		categoriesLayout.setVisibility(View.VISIBLE);
		
		cashTextView.setOnClickListener(this);
		checkTextView.setOnClickListener(this);
		creditTextView.setOnClickListener(this);
		advantageTextView.setOnClickListener(this);
		// The cash tab is highlighted by hand so the tab row matches the initial page 0.
		cashTextView.setSelected(true);
		mViewPager.setCurrentItem(0);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Records the page, then highlights its tab and asks that page's fragment to fill defaults and
	 * the amount still due. Each fragment call is skipped when the adapter returns no fragment for
	 * that page, so only the highlight changes.
	 */
	@Override
	public void onPageSelected(final int pageSelected) {
        selectedPage=pageSelected;

		
		// The tab row is found as the cash tab's parent; every child is cleared first so exactly
		// one tab ends up highlighted.
		ViewGroup view = (ViewGroup) cashTextView.getParent();

		
		for (int i = 0; i < view.getChildCount(); i++) {
		
			view.getChildAt(i).setSelected(false);
		}
		

		
		// Pages map as 0 cash, 1 check, 2 card, 3 subscription; the card page also fills its
		// defaults and looks for a remittance number before its amount.
		switch (pageSelected) {

		case 0:
			cashTextView.setSelected(true);
			if(mPagerAdapter!=null&&mPagerAdapter.getCashPaymentFragment()!=null)
			mPagerAdapter.getCashPaymentFragment().setCashAmount();
			break;
		case 1:
			checkTextView.setSelected(true);
			if(mPagerAdapter!=null&&mPagerAdapter.getCheckPaymentFragment()!=null)
			{
				mPagerAdapter.getCheckPaymentFragment().setDefaultName();
				
			mPagerAdapter.getCheckPaymentFragment().setChequeAmount();
			}
			break;
		case 2:
			creditTextView.setSelected(true);
			if(mPagerAdapter!=null&&mPagerAdapter.getCreditCardPaymentFragment()!=null){
		
			mPagerAdapter.getCreditCardPaymentFragment().setDefaultFields();
			mPagerAdapter.getCreditCardPaymentFragment().setCardAmount();
			mPagerAdapter.getCreditCardPaymentFragment().checkForRemmitanceNumber();
			
			}
			
			break;
		case 3:
			advantageTextView.setSelected(true);
			if(mPagerAdapter!=null&&mPagerAdapter.getAdvantageSubFrag()!=null)
			mPagerAdapter.getAdvantageSubFrag().setDefaultFields();

			break;
		default:
			break;
		}

		
	}

	/**
	 * Each category has a plain and a with-advantage tab id and both map to the same page; the
	 * pager scrolls smoothly and moves only when it is not already on that page. The info icon
	 * toggles the swipe hint between visible and invisible.
	 */
	@Override
	public void onClick(View v) {
		int currentPageLoaded = mViewPager.getCurrentItem();
		switch (v.getId()) {
		case R.id.fragment_payment_cash_textview:
		case R.id.fragment_payment_cash_with_advanatge_textview:
			if (currentPageLoaded != 0) {
				mViewPager.setCurrentItem(0, true);
			}
			break;
		case R.id.fragment_payment_check_textview:
		case R.id.fragment_payment_check_with_advanatge_textview:
			if (currentPageLoaded != 1) {
				mViewPager.setCurrentItem(1, true);
			}
			break;
		case R.id.fragment_payment_credit_textview:
		case R.id.fragment_payment_credit_with_advanatge_textview:
			if (currentPageLoaded != 2) {
				mViewPager.setCurrentItem(2, true);
			}
			break;
		case R.id.fragment_payment_advantage_textview:
		case R.id.fragment_payment_advantage_with_advanatge_textview:
			if (currentPageLoaded != 3) {
				mViewPager.setCurrentItem(3, true);
			}
			break;
		case R.id.swipe_info_imageView:
			if (swipeTextView.getVisibility() == View.VISIBLE) {
				swipeTextView.setVisibility(View.INVISIBLE);
			} else {
				swipeTextView.setVisibility(View.VISIBLE);
			}
		default:
			break;
		}

	}

	/**
	 * Fills the three summary labels, each with a large first line holding the formatted amount
	 * and a second line holding its caption. The amount to collect comes from the payment plan
	 * when one exists, else from the sale total. Example: a plan total of 200 whose last
	 * installment has 50 paid and lastDueAtDelivery set gives 150 to collect; with 100 collected
	 * the difference is 50. The last parameter is not written to.
	 */
	public void setTopAmountLabels(TextView amountToCollecTv, TextView paymentEnteredTv, TextView differenceTv,TextView amountCollectedTextView) {

		Context context = getActivity();
		double amountToCollect = 0.0;

		if (Session.PaymentPlan != null) {
			if (Session.PaymentPlan.lastDueAtDelivery) {
				amountToCollect = Session.PaymentPlan.getTotal().doubleValue() - Session.PaymentPlan.installments[Session.PaymentPlan.installments.length - 1]
						.Paid.doubleValue();
			} else {
				amountToCollect = Session.PaymentPlan.getTotal().doubleValue();
			}
		} else if (infos.orders == null) {
			
			amountToCollecTv.setVisibility(View.INVISIBLE);
			differenceTv.setVisibility(View.INVISIBLE);
			
		} else {
			amountToCollect = infos.getTotal().doubleValue();
		}

		// A null Session.AmountCollected counts as zero for the difference, which goes through
		// Utils.getRoundedZero before display.
		double diff = amountToCollect - (Session.AmountCollected == null ? 0 : Session.AmountCollected.doubleValue());
		diff = Utils.getRoundedZero(diff);
		Spannable spannableString = new SpannableString(BaseOrderActivity.currency.format(amountToCollect)
				+ DialogUtils.LineSeparator + context.getString(R.string.amount_to_collect));
		// The 1.5x size span covers just the formatted amount: if the currency format yields a
		// seven-character string, characters 0 to 7 are enlarged and the caption after the
		// separator keeps normal size.
		spannableString.setSpan(new RelativeSizeSpan(1.5f), 0, BaseOrderActivity.currency.format(amountToCollect).length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		amountToCollecTv.setText(spannableString);

		// The entered-amount line shows a dash when no amount has been recorded yet.
		spannableString = new SpannableString((Session.AmountCollected == null ? "-"
				: BaseOrderActivity.currency.format(Session.AmountCollected.doubleValue()))
				+ DialogUtils.LineSeparator + context.getString(R.string.payment_entered));
		spannableString.setSpan(new RelativeSizeSpan(1.5f), 0,
				BaseOrderActivity.currency.format(Session.AmountCollected.doubleValue()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		paymentEnteredTv.setText(spannableString);

		spannableString = new SpannableString(BaseOrderActivity.currency.format((diff)) + DialogUtils.LineSeparator
				+ context.getString(R.string.difference));
		spannableString.setSpan(new RelativeSizeSpan(1.5f), 0, BaseOrderActivity.currency.format((diff)).length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		differenceTv.setText(spannableString);
	}

	/**
	 * Handles the reply to a subscription (recurring) submission from doSaveACHSub or
	 * doSaveCardSub. A nonzero result code shows its reason, and the transaction list is
	 * re-requested in either case so the new recurring row appears.
	 */
	protected HttpTaskListener submitAdvantageSubscriptionPaymentListener = new HttpTaskListener() {

		@Override
		public void Success(String response) {
			Gson gson = new Gson();
			JSONObject resonseJsonObject = null;
			Object responseJson = null;
			try {
				resonseJsonObject = new JSONObject(response);
			} catch (JSONException e) {

			}
			try {
				// The payload is wrapped under "submitPaymentAuthorizationResponse". If either
				// parse step fails, responseJson stays null and the toString below throws into the
				// catch, which shows the error dialog.
				responseJson = resonseJsonObject.get("submitPaymentAuthorizationResponse");
			} catch (JSONException e) {

			}

			try {
				// A reply without the wrapper key leaves responseJson null, so toString throws and
				// the catch below shows the message.
				SubmitPaymentResponse paymentResponse = gson.fromJson(responseJson.toString(), SubmitPaymentResponse.class);
				if (paymentResponse.result.code != 0) {
					((ROSActivity) getActivity()).showError("Submit Payment failed:\n\n " + paymentResponse.result.reason, "Error Submitting Payment");
				}
				// Re-reading the list makes paymentListListener rebuild the collected total and
				// the labels.
				WebServicesClient.RetrievePaymentTransactionList(getActivity(), paymentListListener, RecordOfSale, true);
			} catch (Exception ex) {
				((ROSActivity) getActivity()).showError("Submit Payment failed:\n\n " + ex.getMessage(), "Error Submitting Payment");
			}
		}

		@Override
		public void Fail(String message) {
			showErrorMessage();
		}

		// The Pair overload is passed to the activity's session-expiry handling instead of the
		// generic error dialog.
		@Override
		public void Fail(Pair<Integer,String> message){
			((BaseActivity)getActivity()).manageSessionExpire(message);
		}
	};

	/**
	 * Success needs no work; only failures are reported, in the same two ways as the other
	 * listeners.
	 */
	protected HttpTaskListener confirmOrderResponseListener = new HttpTaskListener() {
		@Override
		public void Success(final String message) {

			
		}

		@Override
		public void Fail(final String message) {
			showErrorMessage();
		}
		@Override
		public void Fail(Pair<Integer,String> message){
			((BaseActivity)getActivity()).manageSessionExpire(message);
		}
	};

	/**
	 * Handles replies to immediate and scheduled cash, check and card submissions made through
	 * submitCashPayment, submitCheckPayment and submitCardPayment.
	 */
	protected HttpTaskListener submitPaymentListener = new HttpTaskListener() {

		@Override
		public void Success(String response) {

			Gson gson = new Gson();
			JSONObject resonseJsonObject = null;
			Object responseJson = null;
			try {
				resonseJsonObject = new JSONObject(response);
			} catch (JSONException e) {

			}
			try {
				responseJson = resonseJsonObject.get("submitPaymentAuthorizationResponse");
			} catch (JSONException e) {

			}

			try {
				SubmitPaymentResponse paymentResponse = gson.fromJson(responseJson.toString(), SubmitPaymentResponse.class);
				// Fields are cleared as soon as a reply parses, even when the result code reports
				// a failure; the flags say which page's fields belong to the request.
				if(isCheckPayment)
				{
					clearCheckFieldsAfterSubmitPayment();
					isCheckPayment = false;
				}
				if(isCardPayment){
					clearCardFieldsAfterSubmitPayment();
					isCardPayment=false;
				}
                // The list is re-requested before any error is shown, so paymentListListener
                // recomputes the collected total and labels either way.
                WebServicesClient.RetrievePaymentTransactionList(getActivity(), paymentListListener, RecordOfSale, true);
                if (paymentResponse.result.code != 0) {
					((ROSActivity) getActivity()).showError("Submit Payment failed:\n\n " + paymentResponse.result.reason, "Error Submitting Payment");
				}

			} catch (Exception ex) {
				((ROSActivity) getActivity()).showError("Submit Payment failed:\n\n " + ex.getMessage(), "Error Submitting Payment");
			}

		}

		@Override
		public void Fail(String message) {

			if(isCheckPayment)
			{
				isCheckPayment = false;
			}
			if(isCardPayment){
				isCardPayment=false;
			}
			setAmountAfterSubmitCall();
			
			showErrorMessage();

		}
		
		@Override
		public void Fail(Pair<Integer,String> message){
			if(isCheckPayment)
			{
				isCheckPayment = false;
			}
			if(isCardPayment){
				isCardPayment=false;
			}
			setAmountAfterSubmitCall();
			((BaseActivity)getActivity()).manageSessionExpire(message);
		}
	};
	/**
	 * Handles the reply for a swiped card that the card reader helper submitted; it is registered
	 * on the helper in submitCardPayment.
	 */
	protected HttpTaskListener submitRoamPaymentListener = new HttpTaskListener() {

		@Override
		public void Success(String response) {

			// The save button disabled in submitCardPayment is re-enabled by every answer.
			enableSwipeSaveButton();
			Gson gson = new Gson();
			JSONObject resonseJsonObject = null;
			Object responseJson = null;
			try {
				// Unlike the other submit listeners, an unparsable body shows the error and stops
				// before any field is cleared.
				resonseJsonObject = new JSONObject(response);
			} catch (JSONException e) {
				((ROSActivity) getActivity()).showError("Submit Payment failed:\n\n " + e.getMessage(), "Error Submitting Payment");
				return;
			}
			try {
				responseJson = resonseJsonObject.get("submitPaymentAuthorizationResponse");
			} catch (JSONException e) {

			}

			try {
				SubmitPaymentResponse paymentResponse = gson.fromJson(responseJson.toString(), SubmitPaymentResponse.class);

				if(isCardPayment){
					clearCardFieldsAfterSubmitPayment();
					isCardPayment=false;
				}
				
				// On result code 0 a success dialog is shown and the list is re-read only once
				// Okay is tapped; any other code re-reads the list at once.
				if (paymentResponse.result.code==0) {
					new AlertDialog.Builder(getActivity()).setPositiveButton("Okay", new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(final DialogInterface dialog, final int id) {
	                    	WebServicesClient.RetrievePaymentTransactionList(getActivity(), paymentListListener, RecordOfSale, true);
	                        dialog.cancel();
	                    }
	               
	                }).setTitle("Payment Success").setMessage("Payment sent to AppAdvantage").show();
	            }
				else{
					WebServicesClient.RetrievePaymentTransactionList(getActivity(), paymentListListener, RecordOfSale, true);
				}
				
			} catch (Exception ex) {
				((ROSActivity) getActivity()).showError("Submit Payment failed:\n\n " + ex.getMessage(), "Error Submitting Payment");
			}

		}

		@Override
		public void Fail(String message) {
			// Failures re-enable the save button as well, since submitCardPayment disabled it
			// before handing off to the reader helper.
			enableSwipeSaveButton();
			if(isCardPayment){
				isCardPayment=false;
			}
			setAmountAfterSubmitCall();
			showErrorMessage();

		}
		@Override
		public void Fail(Pair<Integer,String> message){
			enableSwipeSaveButton();
			if(isCardPayment){
				isCardPayment=false;
			}
			setAmountAfterSubmitCall();
			((BaseActivity)getActivity()).manageSessionExpire(message);
		}
	};
	/**
	 * Handed to each PaymentListAdapter built here; on a successful delete the user confirms a
	 * dialog and only then is the transaction list re-read.
	 */
	protected HttpTaskListener deletePaymentListener = new HttpTaskListener() {
		@Override
		public void Success(String response) {

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

					WebServicesClient.RetrievePaymentTransactionList(getActivity(), paymentListListener, RecordOfSale, true);

					dialog.cancel();
				}
			});
			builder.setMessage("Payment deleted.");
			builder.show();

		}

		@Override
		public void Fail(String message) {
			showErrorMessage();

		}
		@Override
		public void Fail(Pair<Integer,String> message){
			((BaseActivity)getActivity()).manageSessionExpire(message);
		}
	};

	/**
	 * Handles the transaction list reply. It rebuilds Session.AmountCollected, redraws the summary
	 * labels, replaces the list adapter with the filtered items and refreshes the visible page's
	 * amount.
	 */
	protected HttpTaskListener paymentListListener = new HttpTaskListener() {
		@Override
		public void Success(String response) {
			

			TransactionList transactionList = new TransactionList();
			GsonBuilder builder = new GsonBuilder();
			// Every Date field is read as the current time whatever the JSON holds; effectiveDate
			// is taken from item.ConvertDate below.
			builder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
				public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
					return new Date();
				}
			});

			Gson gson = builder.create();

			JSONObject resonseJsonObject = null;
			Object listResponse = null;
			try {
				resonseJsonObject = new JSONObject(response);
				// A body that is not JSON leaves resonseJsonObject null, so the get below throws
				// an exception that is not caught by the JSONException handler.
				Log.d(TAG,"PAyment list:-"+response);
			} catch (JSONException e) {

			}
			try {
				listResponse = resonseJsonObject.get("retrievePaymentTransactionListResponse");
				transactionList = gson.fromJson(listResponse.toString(), TransactionList.class);
				ArrayList<TransactionListItem> list = new ArrayList<TransactionListItem>();
				int i = -1;
				// The collected total is rebuilt from zero on each reply and counts only items
				// with a status and response code 0. Example: rows of 50 (code 0), 30 (code 5) and
				// 20 (code 0) give 70.
				Session.AmountCollected = BigDecimal.ZERO;
				// i tracks the loop position so the amount is read from the array at the same
				// index as item.
				for (TransactionListItem item : transactionList.pointOfSalePaymentTransactionInfos) {
					i = i + 1;
					if (item != null && item.status != null && item.responseCode == 0) {
						Session.AmountCollected = Session.AmountCollected.add(new BigDecimal(transactionList.pointOfSalePaymentTransactionInfos[i].amount
								.doubleValue()));
					}
						
					Log.d(TAG,"item.effective 1 = "+item.effective);
					
					Calendar cal = Calendar.getInstance();
					
					item.ConvertDate();
					
					cal.setTime(item.effectiveDate);
					
					cal.set(Calendar.MILLISECOND, 0);
					Log.d(TAG,"item.effectiveDate 2 = "+item.effectiveDate);
					
					// Rows whose status contains "ecurring:" are shown only with
					// Session.AdvantageAccess; rows without a status are never shown.
					if (item != null && item.status != null) {
						if (item.status.contains("ecurring:")) {
							if (Session.AdvantageAccess) {
								list.add(item);
							}
						} else {
							list.add(item);
						}
					}
				}

				// Runs after the collected total is rebuilt, so the labels use the new total.
				setTopAmountLabels(amountToCollectTextView, paymentEnteredTextView, differenceTextView,amountBalanceTextView);
				// The array is replaced by the filtered rows before the adapter is built, so the
				// adapter, validateStep and submitCashPayment see only shown rows.
				transactionList.pointOfSalePaymentTransactionInfos = list.toArray(new TransactionListItem[0]);
				mTransAdapter = new PaymentListAdapter(transactionList, getActivity(), deletePaymentListener, true);
				mTransactionList.setAdapter(mTransAdapter);
				mTransactionList.invalidateViews();
				mTransactionList.setFocusable(true);
				BigDecimal paid = new BigDecimal(0);
				for (int j = 0; j < mTransAdapter.getCount(); j++) {
					TransactionListItem item = ((TransactionListItem) mTransAdapter.getItem(j));
					paid = paid.add(new BigDecimal(item.amount.doubleValue()));
				}
				
				// These calls change the shared static currency formatter, fixing every later
				// format call, on any screen, at two decimals.
				BaseOrderActivity.currency.setMaximumFractionDigits(2);
				BaseOrderActivity.currency.setMinimumFractionDigits(2);
				
				setAmountAfterSubmitCall();
				
			

			} catch (JSONException e) {

			}

		}

		@Override
		public void Fail(String message) {
			showErrorMessage();

		}
		@Override
		public void Fail(Pair<Integer,String> message){
			((BaseActivity)getActivity()).manageSessionExpire(message);
		}

	};

	/**
	 * Handles the record-of-sale reply requested in initView. When the sale has orders it seeds
	 * the remittance number, the order total and a paid-in-full payment plan in Session, then
	 * totals the accepted payments and fills the labels and list as paymentListListener does.
	 */
	protected HttpTaskListener rosListener = new HttpTaskListener() {
		@Override
		public void Success(String response) {
			
			GsonBuilder builder = new GsonBuilder();
			builder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
				public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
					return new Date();
				}
			});

			Gson gson = builder.create();		
			
			RetrieveRecordOfSaleResponse ros;

			// The whole body is parsed straight into RetrieveRecordOfSaleResponse, with every Date
			// read as the current time as in paymentListListener.
			ros = gson.fromJson(response, RetrieveRecordOfSaleResponse.class);
			int i = -1;
			Session.AmountCollected = BigDecimal.ZERO;
			RecordOfSaleInfos info = ros.retrieveRecordOfSaleResponse.recordOfSaleInfo;
			// Without orders, Session's remittance number, total and payment plan keep whatever
			// values they already had.
			if(info.orders != null)
			{
				// Only the first order's remittance number is kept; an empty order list clears it.
				if(!info.orders.isEmpty())
					Session.RemittanceNumber = info.orders.get(0).remittanceNumber;
				else
					Session.RemittanceNumber = null;
				Session.Total = BigDecimal.ZERO;
				
				for(Order o: info.orders)				
					Session.Total = Session.Total.add(o.totalPrice);
				
				// The plan is rebuilt from the summed order totals each time the sale loads, so
				// setTopAmountLabels and isToShowDialog measure against it.
				Session.PaymentPlan = new PaymentPlan(1, false, 0, Session.Total, getString(R.string.paid_in_full), PaymentPlan.Type.FULL);

				Session.PaymentGatewayCustomerReferenceSourceId = info.paymentGatewayCustomerReferenceSourceId;
			}
			// Same rule as the list reply: only items with a status and response code 0 add to the
			// collected amount.
			for (TransactionListItem item : info.paymentTransactionInfos) {
				i = i + 1;
				if (item != null && item.status != null && item.responseCode == 0) {
					Session.AmountCollected = Session.AmountCollected.add(new BigDecimal(info.paymentTransactionInfos.get(i).amount
							.doubleValue()));
				}
					
				Log.d(TAG,"item.effective 1 = "+item.effective);
				
				Calendar cal = Calendar.getInstance();
				item.ConvertDate();
				cal.setTime(item.effectiveDate);
				
				cal.set(Calendar.MILLISECOND, 0);
				Log.d(TAG,"item.effectiveDate 2 = "+item.effectiveDate);
			}

			setTopAmountLabels(amountToCollectTextView, paymentEnteredTextView, differenceTextView,amountBalanceTextView);

			

			// Every item is shown here, recurring ones included, without the AdvantageAccess
			// filter applied in paymentListListener.
			mTransAdapter = new PaymentListAdapter(info.paymentTransactionInfos, getActivity(),deletePaymentListener);
			mTransactionList.setAdapter(mTransAdapter);
			mTransactionList.invalidateViews();
			mTransactionList.setFocusable(true);
			BigDecimal paid = new BigDecimal(0);
			for (int j = 0; j < mTransAdapter.getCount(); j++) {
				TransactionListItem item = ((TransactionListItem) mTransAdapter.getItem(j));
				paid = paid.add(new BigDecimal(item.amount.doubleValue()));
			}
			
			BaseOrderActivity.currency.setMaximumFractionDigits(2);
			BaseOrderActivity.currency.setMinimumFractionDigits(2);
			
			setAmountAfterSubmitCall();

		}

		@Override
		public void Fail(String message) {
			showErrorMessage();
			// A failed sale load clears the remittance number so a value from an earlier sale is
			// not reused.
			Session.RemittanceNumber = null;

		}
		@Override
		public void Fail(Pair<Integer,String> message){
			((BaseActivity)getActivity()).manageSessionExpire(message);
			Session.RemittanceNumber = null;
		}

	};

	@Override
	public void doCancel(View v) {
		getActivity().onBackPressed();
	}

	@Override
	public void doSaveCard(final View v) {

		final EditText amountTextView = getActivity().findViewById(R.id.fragment_payment_card_amount_TextView);
		final TextView expMonthTextView = getActivity().findViewById(R.id.fragment_payment_card_month_TextView);
		final TextView expYearTextView = getActivity().findViewById(R.id.fragment_payment_card_year_TextView);
		final EditText cardNumberTextView = getActivity().findViewById(R.id.fragment_payment_card_number_EditText);
		final EditText cardHolderNameEditText = getActivity().findViewById(R.id.fragment_payment_card_holder_name_EditText);
		final EditText zipcodeEditText = getActivity().findViewById(R.id.fragment_payment_card_zipcode_EditText);
		final TextView cardSchedule = getActivity().findViewById(R.id.fragment_payment_card_schedule_TextView);
		try{
		if(validateCreditCardData(amountTextView, expMonthTextView, expYearTextView, cardNumberTextView, cardSchedule, cardHolderNameEditText, zipcodeEditText))
		{
			if(isToShowDialog(amountTextView.getText().toString()))
			{
				DialogUtils.getAlertDialog(getActivity(), -1, -1,R.string.exceed_payment_text,R.string.ok,R.string.cancel,-1, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						dialog.dismiss();
						
						if(which==DialogInterface.BUTTON_POSITIVE)
						{
							submitCardPayment(v, amountTextView, expMonthTextView, expYearTextView, cardNumberTextView, cardHolderNameEditText, zipcodeEditText, cardSchedule);
						}
					}
				},null).show();
			}
			else{
				submitCardPayment(v, amountTextView, expMonthTextView, expYearTextView, cardNumberTextView, cardHolderNameEditText, zipcodeEditText, cardSchedule);
			}
			}
		}
		catch(Exception ex)
		{
			((ROSActivity) getActivity()).showError("Submit Payment failed:\n\n " + ex.getMessage(), "Error Submitting Payment");
		}
	}
	/**
	 * Formats the date as yyyy-MM-dd in the device's default time zone.
	 */
	private String formatScheduledDate(Date date) {		
		SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
		return DATE_FORMAT.format(date);
	}
	/**
	 * Returns epoch seconds as text. Date.getTime is an epoch instant, so the GMT calendar round
	 * trip leaves it unchanged; 1,700,000,000,500 ms becomes "1700000000".
	 */
	private String getUnixGMTTimeStamp(Date date1) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT-0"));
		c.setTime(date1);

		Date date = c.getTime();
		return Long.toString(date.getTime() / 1000);

	}

	@Override
	public void doSaveCheck(View v) {
		final EditText amountTextView = getActivity().findViewById(R.id.fragment_payment_check_amount_edittext);
		final EditText accountNameTextView = getActivity().findViewById(R.id.fragment_payment_check_account_name_editText);
		final EditText routingNumberTextView = getActivity().findViewById(R.id.fragment_payment_check_routing_number_editText);
		final EditText checkNumberTextView = getActivity().findViewById(R.id.fragment_payment_check_check_number_editText);
		final EditText accountNumberTextView = getActivity().findViewById(R.id.fragment_payment_check_account_number_editText);
		final TextView chequeScheduleTextView = getActivity().findViewById(R.id.fragment_payment_check_schedule_textview);
		
		try{
			if(validateDataForCheque(amountTextView, accountNameTextView, routingNumberTextView, checkNumberTextView, accountNumberTextView, chequeScheduleTextView))
			{
				if(isToShowDialog(amountTextView.getText().toString()))
				{
					DialogUtils.getAlertDialog(getActivity(), -1, -1,R.string.exceed_payment_text,R.string.ok,R.string.cancel,-1, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							dialog.dismiss();
							
							if(which==DialogInterface.BUTTON_POSITIVE)
							{
								submitCheckPayment(v, amountTextView, accountNameTextView, routingNumberTextView, checkNumberTextView, accountNumberTextView, chequeScheduleTextView);
							}
						}
					},null).show();
				}
				else{
					submitCheckPayment(v, amountTextView, accountNameTextView, routingNumberTextView, checkNumberTextView, accountNumberTextView, chequeScheduleTextView);
				}
			}
		}
		catch(Exception ex)
		{
			// Exceptions here are only logged, unlike doSaveCard, which shows them to the user.
			Log.d(TAG,ex.getMessage());
		}
		
	}
	
	/**
	 * Checks the check page's fields, marking each bad field selected with a red hint and
	 * collecting a label for it. All fields are checked before returning, so one dialog lists
	 * every problem; the method returns true only when none was found.
	 */
	private boolean validateDataForCheque(EditText amountEditText,EditText accountNameEditText,EditText routingNumberEditText,EditText checkNumberEditText,EditText accountNumberEditText, TextView chequeScheduleTextView) {
		ArrayList<String> errors = new ArrayList<String>();
		boolean isvalid = true;
		// After the currency symbol constant and commas are stripped, an empty amount or one that
		// parses to 0 fails. Text that is not a number throws from parseDouble and ends in the
		// caller's catch.
		if (amountEditText.getText().toString().replace(ConstantsApp.DOLLAR_SYMBOL, "").replaceAll(",", "").isEmpty()||(!amountEditText.getText().toString().replace(ConstantsApp.DOLLAR_SYMBOL, "").replaceAll(",", "").isEmpty() && Double.parseDouble(amountEditText.getText().toString().replace(ConstantsApp.DOLLAR_SYMBOL, "").replaceAll(",", "")) == 0)) {
			isvalid = false;
			amountEditText.setSelected(true);
			amountEditText.setHintTextColor(getResources().getColor(R.color.red));
			errors.add("Amount");
		} else if (isDepositInBankSelected==false &&Double.parseDouble(amountEditText.getText().toString().replace(ConstantsApp.DOLLAR_SYMBOL, "").replaceAll(",", "")) < ConstantsApp.REMIT_MIN_VALUE) {
			amountEditText.setSelected(true);
			amountEditText.setHintTextColor(getResources().getColor(R.color.red));
			isvalid = false;
			errors.add(getString(R.string.amount_can_not_be_less_than_1_for_remit_electronically_payment));
		}else if (isDepositInBankSelected==false &&Double.parseDouble(amountEditText.getText().toString().replace(ConstantsApp.DOLLAR_SYMBOL, "").replaceAll(",", "")) > ConstantsApp.REMIT_MAX_VALUE) {
			amountEditText.setSelected(true);
			amountEditText.setHintTextColor(getResources().getColor(R.color.red));
			isvalid = false;
			errors.add(getString(R.string.amount_can_not_be_greater_than_5000_for_remit_electronically_payment));
		} else {
			resetHintColor(amountEditText);
		}
		
		 // A hidden account-name field, as after showCheckPayment, is not checked.
		 if (accountNameEditText.getVisibility() == View.VISIBLE && accountNameEditText.getText().toString().isEmpty()) {
			isvalid = false;
			accountNameEditText.setSelected(true);
			accountNameEditText.setHintTextColor(getResources().getColor(R.color.red));
			errors.add("Account Holder Name");
		} else {
			resetHintColor(accountNameEditText);
		}
		
		 boolean isValidRoutingNumber;
		 
		 String routingNumber = routingNumberEditText.getText().toString();
		  
		 		// In Canadian mode a routing number passes with 8 characters, or with 9 when it
		 		// starts with "0"; otherwise exactly 9 are required. Characters are counted, not
		 		// checked as digits.
		 		if(PreferenceUtils.getInstance().isCanadian())
		 		{
		 			if(((routingNumber.length())== 8) ||((routingNumber.length())== 9 && routingNumber.startsWith("0") ))
		 				isValidRoutingNumber = true;
		 			else
		 				isValidRoutingNumber = false;
		 		}
		 		else
		 		{
		 			if((routingNumber.length())== 9)
		 				isValidRoutingNumber = true;
		 			else
		 				isValidRoutingNumber = false;
		 		}
		 		
		 
		// The routing rule is enforced only when the field is enabled and visible, so a copied
		// check with a disabled routing field skips it.
		if (routingNumberEditText.isEnabled() && routingNumberEditText.getVisibility() == View.VISIBLE&&!isValidRoutingNumber ) {
			
		 	
			routingNumberEditText.setSelected(true);
			routingNumberEditText.setHintTextColor(getResources().getColor(R.color.red));
			isvalid = false;
			errors.add("Routing Number");
		} else {
			resetHintColor(routingNumberEditText);
		}
		// A check number is required only for bank deposits.
		if (checkNumberEditText.getText().toString().isEmpty()&&isDepositInBankSelected) {
			isvalid = false;
			checkNumberEditText.setSelected(true);
			checkNumberEditText.setHintTextColor(getResources().getColor(R.color.red));
			errors.add("check Number");
		} else {
			resetHintColor(checkNumberEditText);
		}
		if (accountNumberEditText.getVisibility() == View.VISIBLE && accountNumberEditText.getText().toString().isEmpty()) {
			isvalid = false;
			accountNumberEditText.setSelected(true);
			accountNumberEditText.setHintTextColor(getResources().getColor(R.color.red));
			errors.add("Account Number");
		} else {
			resetHintColor(accountNumberEditText);
		}
		
	
		
		if (isvalid) {
			return true;
		} else {
			// The error text is two header lines followed by each label joined with ", ".
			StringBuilder s = new StringBuilder(getString(R.string.we_found_some_errors) + DialogUtils.LineSeparator
					+ getString(R.string.please_enter_valid_information) + DialogUtils.LineSeparator);

			for (String str : errors) {
				s.append(str);
				s.append(", ");
			}
			// Cutting at the last ", " drops the trailing separator; labels "Amount" and "Routing
			// Number" give "Amount, Routing Number".
			DialogUtils.getAlertDialog(getActivity(), -1, getString(R.string.error), s.substring(0, s.lastIndexOf(", ")), R.string.ok, -1, -1,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}, null, false).show();
			return false;
		}
	}
	/**
	 * Validates the card page with the same marking and single-dialog approach as
	 * validateDataForCheque, adding the card amount limits, a 15-character minimum for the card
	 * number and a postal code length that depends on the Canadian setting.
	 */
	private boolean validateCreditCardData(EditText amountTextView, TextView expMonthTextView, TextView expYearTextView,
			EditText cardNumberTextView, TextView cardSchedule, EditText cardHolderNameEditText, EditText zipCodeEditTextView) {
		ArrayList<String> errors = new ArrayList<String>();
		boolean isvalid = true;
		if (amountTextView.getText().toString().replace(ConstantsApp.DOLLAR_SYMBOL, "").replaceAll(",", "").isEmpty()||(!amountTextView.getText().toString().replace(ConstantsApp.DOLLAR_SYMBOL, "").replaceAll(",", "").isEmpty() && Double.parseDouble(amountTextView.getText().toString().replace(ConstantsApp.DOLLAR_SYMBOL, "").replaceAll(",", "")) == 0)) {
			isvalid = false;
			amountTextView.setSelected(true);
			amountTextView.setHintTextColor(getResources().getColor(R.color.red));
			errors.add("Amount");
		}
		// An amount at or above the card minimum is then checked against the maximum; anything
		// below the minimum, or empty, falls to the else branch and adds the minimum message.
		if (!amountTextView.getText().toString().isEmpty()&&!amountTextView.getText().toString().replace(ConstantsApp.DOLLAR_SYMBOL, "").replaceAll(",", "").isEmpty()&& !(Double.parseDouble(amountTextView.getText().toString().replace(ConstantsApp.DOLLAR_SYMBOL, "").replaceAll(",", "")) < ConstantsApp.CREDIT_CARD_MIN_VALUE)) {
			
			if(Double.parseDouble(amountTextView.getText().toString().replace(ConstantsApp.DOLLAR_SYMBOL, "").replaceAll(",", "")) > ConstantsApp.CREDIT_CARD_MAX_VALUE)
			{
				isvalid = false;
				amountTextView.setSelected(true);
				amountTextView.setHintTextColor(getResources().getColor(R.color.red));
				errors.add(getString(R.string.amount_can_not_greater_than_5000_for_credit_card_payment));
			}
			else {
				resetHintColor(amountTextView);
			}
		} 
		else {
			isvalid = false;
			amountTextView.setSelected(true);
			amountTextView.setHintTextColor(getResources().getColor(R.color.red));
			errors.add(getString(R.string.amount_can_not_be_less_than_10_for_credit_card_payment));
		}
		// Expiry month and year are required only for manual entry; a swiped card has them from
		// the reader.
		if (expMonthTextView.getText().toString().isEmpty()&&isManualSelected) {
			isvalid = false;
			expMonthTextView.setSelected(true);
			expMonthTextView.setHintTextColor(getResources().getColor(R.color.red));
			errors.add("Month");
		} else {
			resetHintColor(expMonthTextView);
		}
		if (expYearTextView.getText().toString().isEmpty()&&isManualSelected) {
			isvalid = false;
			expYearTextView.setSelected(true);
			expYearTextView.setHintTextColor(getResources().getColor(R.color.red));
			errors.add("Year");
		} else {
			resetHintColor(expYearTextView);
		}
		// Fewer than 15 characters fails; length is the only check.
		if (cardNumberTextView.getText().toString().isEmpty() || (cardNumberTextView.getText().toString().length() < 15)) {
			isvalid = false;
			cardNumberTextView.setSelected(true);
			cardNumberTextView.setHintTextColor(getResources().getColor(R.color.red));
			errors.add("Card Number");
		} else {
			resetHintColor(cardNumberTextView);
		}
		
		 if (cardHolderNameEditText.getVisibility() == View.VISIBLE && cardHolderNameEditText.getText().toString().isEmpty()) {
			isvalid = false;
			cardHolderNameEditText.setSelected(true);
			cardHolderNameEditText.setHintTextColor(getResources().getColor(R.color.red));
			errors.add("Account Holder Name");
		} else {
			resetHintColor(cardHolderNameEditText);
		}
		 
		 // A visible postal code needs at least 7 characters in Canadian mode and 5 otherwise; a
		 // hidden one, as for a copied card, is skipped.
		 if (zipCodeEditTextView.getVisibility() == View.VISIBLE && (zipCodeEditTextView.getText().toString().isEmpty()||zipCodeEditTextView.getText().toString().length()<(PreferenceUtils
					.getInstance().isCanadian() ? 7 : 5))) {
			isvalid = false;
			zipCodeEditTextView.setSelected(true);
			zipCodeEditTextView.setHintTextColor(getResources().getColor(R.color.red));
			errors.add("Postal Code");
		} else {
			resetHintColor(zipCodeEditTextView);
		}
		if (isvalid) {
			return true;
		} else {
			StringBuilder s = new StringBuilder(getString(R.string.we_found_some_errors) + DialogUtils.LineSeparator
					+ getString(R.string.please_enter_valid_information) + DialogUtils.LineSeparator);

			for (String str : errors) {
				s.append(str);
				s.append(", ");
			}
			DialogUtils.getAlertDialog(getActivity(), -1, getString(R.string.error), s.substring(0, s.lastIndexOf(", ")), R.string.ok, -1, -1,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}, null, false).show();
			return false;
		}
	}

	/**
	 * Clears both payment-type flags, so a cash reply clears no check or card fields, then submits
	 * the cash amount after the same over-payment prompt used for checks and cards.
	 */
	@Override
	public void doSaveCash(View v) {
		isCardPayment=false;
		isCheckPayment=false;
		final TextView cashAmount = getActivity().findViewById(R.id.fragment_payment_cash_amount_textview);

		// The amount must be non-empty after the symbol and commas are stripped and parse to a
		// nonzero number; the inner empty test cannot hold once the first test passed.
		if (!cashAmount.getText().toString().replace(ConstantsApp.DOLLAR_SYMBOL, "").replaceAll(",", "").isEmpty()&&(cashAmount.getText().toString().replace(ConstantsApp.DOLLAR_SYMBOL, "").replaceAll(",", "").isEmpty() || Double.valueOf(cashAmount.getText().toString().replace(ConstantsApp.DOLLAR_SYMBOL, "").replaceAll(",", "")) != 0))
		{
			if(isToShowDialog(cashAmount.getText().toString()))
			{
				DialogUtils.getAlertDialog(getActivity(), -1, -1,R.string.exceed_payment_text,R.string.ok,R.string.cancel,-1, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						dialog.dismiss();
						
						if(which==DialogInterface.BUTTON_POSITIVE)
						{
							submitCashPayment(cashAmount);
						}
					}
				},null).show();
			}
			else
			{
				submitCashPayment(cashAmount);
			}

		} else {
			// An empty or zero amount marks the field red and shows a dialog; nothing is sent.
			cashAmount.setSelected(true);
			cashAmount.setHintTextColor(getResources().getColor(R.color.red));
			new AlertDialog.Builder(getActivity()).setTitle("No cash amount entered.").
			setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();					
				}
			}).show();
		}
	}

	@Override
	public void doClearCash(View v) {
		final TextView cashAmount = getActivity().findViewById(R.id.fragment_payment_cash_amount_textview);
		cashAmount.setText("");
	}

	/**
	 * Clears the check entry fields and puts back the customer's full name as the editable account
	 * holder.
	 */
	@Override
	public void doClearCheck(View v) {
		clearCheckFieldsAfterSubmitPayment();
		final EditText cardHolderNameTextView = getActivity().findViewById(R.id.fragment_payment_check_account_name_editText);
		cardHolderNameTextView.setText(Session.Customer.FirstName + " " + Session.Customer.LastName);
		cardHolderNameTextView.setEnabled(true);
		
		if(isDepositInBankSelected==false)
			cardHolderNameTextView.setVisibility(View.VISIBLE);
	}
	/**
	 * Empties the check page and re-enables its fields after a submit or a clear. Clearing
	 * Session.CheckScheduled makes the next check payment unscheduled unless a new date is picked.
	 */
	private void clearCheckFieldsAfterSubmitPayment() {
		final EditText amountTextView = getActivity().findViewById(R.id.fragment_payment_check_amount_edittext);
		final EditText routingNumberTextView = getActivity().findViewById(R.id.fragment_payment_check_routing_number_editText);
		final EditText checkNumberTextView = getActivity().findViewById(R.id.fragment_payment_check_check_number_editText);
		final EditText accountNumberTextView = getActivity().findViewById(R.id.fragment_payment_check_account_number_editText);
		final TextView scheduleEditText = getActivity().findViewById(R.id.fragment_payment_check_schedule_textview);
		scheduleEditText.setText("");
		scheduleEditText.setHint(getString(R.string.check_schedule));
		
		amountTextView.setText("");
		routingNumberTextView.setText("");
		checkNumberTextView.setText("");
		accountNumberTextView.setText("");
		// In electronic mode the account-name field is shown again, since showCheckPayment may
		// have hidden it.
		if(isDepositInBankSelected==false)
			getActivity().findViewById(R.id.fragment_payment_check_account_name_editText).setVisibility(View.VISIBLE);
		
		
		amountTextView.setEnabled(true);
		routingNumberTextView.setEnabled(true);
		checkNumberTextView.setEnabled(true);
		accountNumberTextView.setEnabled(true);
		Session.CheckScheduled = null;
}
	/**
	 * Resets the subscription bank fields, filling the name from the customer and leaving them
	 * editable; doSaveACHSub calls it only after the request is built from them.
	 */
	@Override
	public void doClearACHSub(View v) {
		final EditText accountNameTextView = getActivity().findViewById(
				R.id.fragment_advantage_card_ach_account_name_edittext);
		final EditText routingNumberTextView = getActivity().findViewById(
				R.id.fragment_advantage_card_ach_routing_number_edittext);
		final EditText accountNumberTextView = getActivity().findViewById(
				R.id.fragment_advantage_card_ach_account_number_edittext);
	
		accountNameTextView.setText(Session.Customer.FirstName + " " + Session.Customer.LastName);
		accountNameTextView.setVisibility(View.VISIBLE);
		routingNumberTextView.setText("");
		accountNumberTextView.setText("");
		accountNameTextView.setEnabled(true);
		routingNumberTextView.setEnabled(true);
		accountNumberTextView.setEnabled(true);
		
	

	}

	/**
	 * Resets the subscription card fields, filling the name and postal code from the customer, and
	 * clears the copied-payment flag so the next subscription is built from typed data.
	 */
	@Override
	public void doClearCardSub(View v) {
		final EditText cardNumberTextView = getActivity().findViewById(
				R.id.fragment_advantage_card_sub_card_number_textview);
		final TextView monthTextView = getActivity().findViewById(R.id.fragment_advantage_card_sub_month_textview);
		
		
		final TextView dateTextView = getActivity().findViewById(
				R.id.fragment_advantage_card_sub_pay_day_textview);
		final TextView yearTextView = getActivity().findViewById(R.id.fragment_advantage_card_sub_year_textview);
		final EditText zipCodeEditText = getActivity().findViewById(
				R.id.fragment_advantage_card_sub_zipcode_edit_text);
		final EditText accountNameCreditEditText = getActivity().findViewById(
				R.id.fragment_advantage_card_sub_card_holder_name_edit_text);
		final EditText cvvEditText = getActivity().findViewById(
				R.id.fragment_advantage_card_sub_cvv_edit_text);
		cvvEditText.setText("");
		cardNumberTextView.setText("");
		monthTextView.setText("");
		accountNameCreditEditText.setText(Session.Customer.FirstName + " " + Session.Customer.LastName);
		yearTextView.setText("");
		zipCodeEditText.setText(Session.Customer.Address.Zip);
		accountNameCreditEditText.setVisibility(View.VISIBLE);
		zipCodeEditText.setVisibility(View.VISIBLE);
		cardNumberTextView.setEnabled(true);
		monthTextView.setEnabled(true);
		dateTextView.setEnabled(true);
		zipCodeEditText.setEnabled(true);
		accountNameCreditEditText.setEnabled(true);
		yearTextView.setEnabled(true);
		Session.CopiedPayment=false;
	}

	/**
	 * Clears the card fields, then restores the customer's name and postal code and re-enables
	 * them. Number and expiry are re-enabled only in manual mode, so a swiped card keeps its
	 * reader-filled fields locked.
	 */
	@Override
	public void doClearCard(View v) {
		clearCardFieldsAfterSubmitPayment();
		final EditText zipCodeEditText = getActivity().findViewById(R.id.fragment_payment_card_zipcode_EditText);
		final EditText cardHolderNameTextView = getActivity().findViewById(R.id.fragment_payment_card_holder_name_EditText);
		final TextView expMonthTextView = getActivity().findViewById(R.id.fragment_payment_card_month_TextView);
		final TextView expYearTextView = getActivity().findViewById(R.id.fragment_payment_card_year_TextView);
		final EditText cardNumberTextView = getActivity().findViewById(R.id.fragment_payment_card_number_EditText);
		zipCodeEditText.setVisibility(View.VISIBLE);
		cardHolderNameTextView.setVisibility(View.VISIBLE);
		cardHolderNameTextView.setText(Session.Customer.FirstName + " " + Session.Customer.LastName);
		cardHolderNameTextView.setHint(R.string.check_account_name);
		zipCodeEditText.setText(Session.Customer.Address.Zip);
		cardHolderNameTextView.setEnabled(true);
		zipCodeEditText.setEnabled(true);
		if(isManualSelected)
		{
			expMonthTextView.setEnabled(true);
			expYearTextView.setEnabled(true);
			cardNumberTextView.setEnabled(true);
		}
		
		
	}

	
	
	
	/**
	 * Empties the card page after a submit or a clear. It also resets the schedule date, the
	 * copied-payment flag and isCopyAllowedForImmediateProcessing, so the next card payment starts
	 * as a new, unscheduled, typed payment.
	 */
	private void clearCardFieldsAfterSubmitPayment() {
		isCopyAllowedForImmediateProcessing = true;
		EditText amountTextView = getActivity().findViewById(R.id.fragment_payment_card_amount_TextView);
		final TextView cardSchedule = getActivity().findViewById(R.id.fragment_payment_card_schedule_TextView);
		cardSchedule.setText("");
		cardSchedule.setHint(getString(R.string.check_schedule));
		amountTextView.getText().clear();
		TextView expMonthTextView = getActivity().findViewById(R.id.fragment_payment_card_month_TextView);
		expMonthTextView.setText("");
		expMonthTextView.setHint(R.string.card_month);
		TextView expYearTextView = getActivity().findViewById(R.id.fragment_payment_card_year_TextView);
		expYearTextView.setText("");
		expYearTextView.setHint(R.string.card_year);
		EditText cardNumberTextView = getActivity().findViewById(R.id.fragment_payment_card_number_EditText);
		cardNumberTextView.getText().clear();
		Session.CardScheduled = null;
		Session.CopiedPayment=false;
		amountTextView.setEnabled(true);
		cardSchedule.setEnabled(true);
		getActivity().findViewById(R.id.fragment_payment_card_holder_name_EditText).setVisibility(View.VISIBLE);
		getActivity().findViewById(R.id.fragment_payment_card_zipcode_EditText).setVisibility(View.VISIBLE);
	}


	/**
	 * Fills the card page from an earlier payment so it can be charged again. The pager moves to
	 * the card page, the fields are filled and locked, name and postal code are hidden, and the
	 * reference id goes into Session for submitCardPayment. Session.CardScheduled is cleared so
	 * the copy starts unscheduled.
	 */
	@Override
	public void showCardPayment(String account, Integer expMonth, Integer expYear, Long referenceId,boolean isCopyAllowedForImmediateProcessing) {
		this.isCopyAllowedForImmediateProcessing = isCopyAllowedForImmediateProcessing;
		mViewPager.setCurrentItem(2);
		final TextView expMonthTextView = getActivity().findViewById(R.id.fragment_payment_card_month_TextView);
		final TextView expYearTextView = getActivity().findViewById(R.id.fragment_payment_card_year_TextView);
		final EditText cardNumberTextView = getActivity().findViewById(R.id.fragment_payment_card_number_EditText);
		final EditText cardHolderNameTextView = getActivity().findViewById(R.id.fragment_payment_card_holder_name_EditText);
		final EditText zipCodeTextView = getActivity().findViewById(R.id.fragment_payment_card_zipcode_EditText);
		final TextView scheduleEditText = getActivity().findViewById(R.id.fragment_payment_card_schedule_TextView);
		Session.CardScheduled=null;
		// resetManual is called only when the adapter already holds the card fragment.
		if(mPagerAdapter!=null&&mPagerAdapter.getCreditCardPaymentFragment()!=null)
		mPagerAdapter.getCreditCardPaymentFragment().resetManual();
		Session.CardScheduled=null;
		
		cardHolderNameTextView.setVisibility(View.INVISIBLE);
		zipCodeTextView.setVisibility(View.INVISIBLE);
		setDefaultName(cardHolderNameTextView);
		setDefaultZipCode(zipCodeTextView);
		expMonthTextView.setText(expMonth + "");
		expYearTextView.setText(expYear + "");
		cardNumberTextView.setText(account);
		cardNumberTextView.setEnabled(false);
		expYearTextView.setEnabled(false);
		expMonthTextView.setEnabled(false);
		cardHolderNameTextView.setEnabled(false);
		zipCodeTextView.setEnabled(false);
		final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM-dd-yy");
		Session.ReferenceId = referenceId;
	
	}

	/**
	 * Fills the check page from an earlier payment. The pager moves to page 1, the check fragment
	 * switches to electronic mode for "EftRecord" in any letter case and to deposit mode
	 * otherwise, and the account data is filled and locked. The reference id is kept in Session
	 * for the submit.
	 */
	@Override
	public void showCheckPayment(String accountName, String routingNumber, String accountNumber, Long referenceId, String paymentType) {
		mViewPager.setCurrentItem(1);
		if(paymentType.equalsIgnoreCase("EftRecord"))
		{
			if(mPagerAdapter!=null&&mPagerAdapter.getCheckPaymentFragment()!=null)
			mPagerAdapter.getCheckPaymentFragment().selectElectronicButton();
		}
		else
		{
			if(mPagerAdapter!=null&&mPagerAdapter.getCheckPaymentFragment()!=null)
			mPagerAdapter.getCheckPaymentFragment().selectDepositButton();
		}
		Session.CheckScheduled=null;
		final EditText accountNameTextView = getActivity().findViewById(R.id.fragment_payment_check_account_name_editText);
		accountNameTextView.setVisibility(View.INVISIBLE);
		final EditText routingNumberTextView = getActivity().findViewById(R.id.fragment_payment_check_routing_number_editText);
		final EditText accountNumberTextView = getActivity().findViewById(R.id.fragment_payment_check_account_number_editText);
		final TextView scheduleEditText = getActivity().findViewById(R.id.fragment_payment_check_schedule_textview);
		Session.CheckScheduled=null;
		accountNameTextView.setText(accountName);
		routingNumberTextView.setText(routingNumber);
		accountNumberTextView.setText(accountNumber);
		routingNumberTextView.setEnabled(false);
		accountNumberTextView.setEnabled(false);
		accountNameTextView.setEnabled(false);
		Session.ReferenceId = referenceId;
	}

	/**
	 * Prepares a copied payment for the subscription page. It refuses without advantage access,
	 * otherwise stores the account data as Session.advSubParams with the copied flag, type and
	 * reference id, then moves to page 3 and asks the subscription fragment to show the copy.
	 */
	@Override
	public void showAdvantagePayment(boolean isAch, String routingNumber, String accountNumber, Double amount, String account, Integer expMonth,
			Integer expYear, Long referenceId) {
		if (!Session.AdvantageAccess && !Session.AdvantageOnly) {
			((ROSActivity) getActivity()).showError("No Advantage Subscription Information Available", "Error");
			return;
		}
		ArrayList<String> params = new ArrayList<String>();
		// List order matters to the readers: for a bank account it is routing number, account
		// number, account; for a card it is month, year, account. doSaveACHSub reads index 1 as
		// the account number and index 0 as the routing number.
		if (isAch) {
			params.add(routingNumber);
			params.add(accountNumber);
			params.add(account);
			Session.advSubParams = params;
			Session.CopiedPayment = true;
			Session.SubCopyPaymentType = "ach";
		} else {
			params.add(expMonth.toString());
			params.add(expYear.toString());
			params.add(account);
			Session.advSubParams = params;
			Session.CopiedPayment = true;
			Session.SubCopyPaymentType = "card";
		}
		Session.ReferenceId = referenceId;
		mViewPager.setCurrentItem(3);
		// Refreshing the adapter before showCopiedData lets the subscription page pick up the new
		// Session values; getAdvantageSubFrag is used here without a null check.
		mPagerAdapter.notifyDataSetChanged();
		mPagerAdapter.getAdvantageSubFrag().showCopiedData();

	}
	/**
	 * Opens the date picker for the card schedule, passing isCopyAllowedForImmediateProcessing as
	 * set by showCardPayment or the last card clear.
	 */
	@Override
public void showCardDatePickerDialog(View v) {
	    DialogFragment newFragment = new DatePickerFragment();
	    Bundle bundle = new Bundle();
		bundle.putString("dialogFor", "credit");
		bundle.putBoolean("isCopyAllowedForImmediateProcessing", isCopyAllowedForImmediateProcessing);
		newFragment.setArguments(bundle);
	    newFragment.show(getChildFragmentManager(), "datePicker");
	}
	
	/**
	 * The check picker gets only its target and no copy flag.
	 */
	@Override
	public void showCheckDatePickerDialog(View v) {
		DialogFragment newFragment = new DatePickerFragment();
	    Bundle bundle = new Bundle();
		bundle.putString("dialogFor", "check");
		newFragment.setArguments(bundle);
	    newFragment.show(getChildFragmentManager(), "datePicker");
	}

	/**
	 * Builds a recurring bank-draft subscription with a zero amount, billed on the 1st or the
	 * 15th, stores it in Session.ScheduledPaymentRequest with the subscription flag, clears the
	 * fields and submits. A copied account also carries its reference id, and both
	 * Session.ReferenceId and the copied flag are cleared so the next subscription is not sent as
	 * a copy.
	 */
	@Override
	public void doSaveACHSub(View v) {
		isCardPayment=false;
		isCheckPayment=false;
		hideSoftKeyboard();
		TextView dateTextView = getActivity().findViewById(R.id.fragment_advantage_card_ach_pay_day_textview);	
		EditText accountNameTextView = getActivity().findViewById(
				R.id.fragment_advantage_card_ach_account_name_edittext);
		EditText routingNumberTextView = getActivity().findViewById(
				R.id.fragment_advantage_card_ach_routing_number_edittext);
		EditText accountNumberTextView = getActivity().findViewById(
				R.id.fragment_advantage_card_ach_account_number_edittext);
	
		if(validateAchData(dateTextView, accountNameTextView, routingNumberTextView, accountNumberTextView))
		{
		if(Session.CopiedPayment)
		{
			String selectedDate = dateTextView.getText().toString();
			// Only the exact text "1st" selects day 1; any other non-empty choice, such as "15th",
			// bills on the 15th.
			int dateToSend=15;
			if (selectedDate.equals("1st")) {
				dateToSend = 1;
			} else {
				dateToSend = 15;
			}
			
			SubmitScheduledPaymentRequestObject<CopiedElectronicPaymentAuthorization> request=new SubmitScheduledPaymentRequestObject<CopiedElectronicPaymentAuthorization>();
			CopiedElectronicPaymentAuthorization auth=new CopiedElectronicPaymentAuthorization();		
			PaymentElectronicBankDraft eftRecord =new PaymentElectronicBankDraft();
			auth.referenceId=Session.ReferenceId;
			auth.amount=0.0;
			auth.type="eftRecord";
			auth.eftRecord=eftRecord;
			
			// With stored copy parameters and no name field, the account comes from
			// Session.advSubParams and the customer's name, and those parameters are dropped after
			// use.
			if(Session.advSubParams!=null&&accountNameTextView==null)
			{
				
				eftRecord.accountNumber=Session.advSubParams.get(1);
				eftRecord.draftNumber="0";
				eftRecord.routingNumber=Session.advSubParams.get(0);
				eftRecord.accountHolderName=Session.Customer.FirstName+" "+Session.Customer.LastName;
				Session.CopiedPayment=false;
				Session.advSubParams=null;
			}
			else{
			eftRecord.accountNumber=accountNumberTextView.getText().toString();
			eftRecord.draftNumber="0";
			eftRecord.routingNumber=routingNumberTextView.getText().toString();
			eftRecord.accountHolderName=accountNameTextView.getText().toString();
			}
		
			// The subscription request goes into Session.ScheduledPaymentRequest, not
			// Session.PaymentRequest, with PaymentRequestIsSubscription set for the web call.
			request.submitPaymentAuthorizationRequest.recordOfSaleId=RecordOfSale;
			request.submitPaymentAuthorizationRequest.recurringBillingDay=dateToSend;
			request.submitPaymentAuthorizationRequest.paymentAuthorization=auth;
			request.submitPaymentAuthorizationRequest.isRecurring=true;
			Session.ReferenceId=null;
			Session.CopiedPayment=false;
			Session.ScheduledPaymentRequest=request;
			Session.PaymentRequestIsSubscription=true;
			// Clearing before the submit is fine because the request already holds copies of the
			// field text.
			doClearACHSub(v);
			WebServicesClient.SubmitPayment(getActivity(), submitAdvantageSubscriptionPaymentListener);
		}
		else
		{
			
			String selectedDate = dateTextView.getText().toString();
			int dateToSend=15;
			if (selectedDate.equals("1st")) {
				dateToSend = 1;
			} else {
				dateToSend = 15;
			}
			
			SubmitScheduledPaymentRequestObject<ElectronicPaymentAuthorization> request=new SubmitScheduledPaymentRequestObject<ElectronicPaymentAuthorization>();
			ElectronicPaymentAuthorization auth=new ElectronicPaymentAuthorization();		
			PaymentElectronicBankDraft eftRecord =new PaymentElectronicBankDraft();
			auth.amount=0.0;
			auth.type="eftRecord";
			eftRecord.accountNumber=accountNumberTextView.getText().toString();
			eftRecord.draftNumber=Integer.valueOf(0).toString();
			eftRecord.routingNumber=routingNumberTextView.getText().toString();
			eftRecord.accountHolderName=accountNameTextView.getText().toString();
			auth.eftRecord=eftRecord;
			
			request.submitPaymentAuthorizationRequest.recordOfSaleId=RecordOfSale;
			request.submitPaymentAuthorizationRequest.recurringBillingDay=dateToSend;
			request.submitPaymentAuthorizationRequest.paymentAuthorization=auth;
			request.submitPaymentAuthorizationRequest.isRecurring=true;
			Session.ScheduledPaymentRequest=request;
			Session.PaymentRequestIsSubscription = true;
			doClearACHSub(v);
		WebServicesClient.SubmitPayment(getActivity(), submitAdvantageSubscriptionPaymentListener);
		}}
	}
	/**
	 * Checks the subscription bank fields with the same marking and single-dialog approach; the
	 * pay day, account number and account name must be non-empty.
	 */
	private boolean validateAchData(TextView dateTextView,EditText accountNameTextView,EditText routingNumberTextView, EditText accountNumberTextView) {
		ArrayList<String> errors = new ArrayList<String>();
		boolean isvalid = true;
		if (dateTextView.getText().toString().isEmpty()) {
			isvalid = false;
			dateTextView.setSelected(true);
			dateTextView.setHintTextColor(getResources().getColor(R.color.red));
			errors.add("Date");
		} else {
			resetHintColor(dateTextView);
		}
		if (routingNumberTextView.getText().toString().isEmpty()&& routingNumberTextView.getText().toString().length()<9) {
			isvalid = false;
			routingNumberTextView.setSelected(true);
			routingNumberTextView.setHintTextColor(getResources().getColor(R.color.red));
			errors.add("Routing Number");
		} else {
			resetHintColor(routingNumberTextView);
		}
		if (accountNumberTextView.getText().toString().isEmpty()) {
			isvalid = false;
			accountNumberTextView.setSelected(true);
			accountNumberTextView.setHintTextColor(getResources().getColor(R.color.red));
			errors.add("Account Number");
		} else {
			resetHintColor(accountNumberTextView);
		}
		 if (accountNameTextView.getText().toString().isEmpty()) {
				isvalid = false;
				accountNameTextView.setSelected(true);
				accountNameTextView.setHintTextColor(getResources().getColor(R.color.red));
				errors.add("Account Name");
			} else {
				resetHintColor(accountNameTextView);
			}
			if (isvalid) {
				return true;
			} else {
				StringBuilder s = new StringBuilder(getString(R.string.we_found_some_errors) + DialogUtils.LineSeparator
						+ getString(R.string.please_enter_valid_information) + DialogUtils.LineSeparator);
				
				for (String str : errors) {
					s.append(str);
					s.append(", ");
				}
				DialogUtils.getAlertDialog(getActivity(), -1, getString(R.string.error), s.substring(0, s.lastIndexOf(", ")), R.string.ok, -1, -1,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}, null, false).show();
				return false;
			}
	}

	/**
	 * Decides whether the payment step may be left. It sums the amounts of the rows now in the
	 * list adapter, requires that sum to reach the plan's amount paid, and with advantage access
	 * also requires a zero-amount recurring row. Without an adapter, meaning no list reply yet, it
	 * returns false.
	 */
	public boolean validateStep() {
		if(mTransAdapter!=null)
		{
		
			BigDecimal sum = new BigDecimal(0);
			for (int i = 0; i < mTransAdapter.getCount(); i++) {
				TransactionListItem item = ((TransactionListItem) mTransAdapter.getItem(i));
				sum = sum.add(new BigDecimal(item.amount.doubleValue()));
			}
			boolean advPaysExists = false;
			for (int i = 0; i < mTransAdapter.getCount(); i++) {
				TransactionListItem item = ((TransactionListItem) mTransAdapter.getItem(i));
				// A subscription shows up as a row with amount 0 and a status containing
				// "ecurring:"; the first such row is enough.
				if (item.amount.doubleValue() == 0 && item.status != null && item.status.contains("ecurring:")) {
					advPaysExists = true;
					break;
				}
			}
		
		// Both values are formatted with the shared decimal format and parsed back, so they are
		// compared at that format's precision rather than raw double precision.
		double total=Double.parseDouble(BaseOrderActivity.decimalFormat.format(sum.doubleValue()));
		double totalPaid=Double.parseDouble(BaseOrderActivity.decimalFormat.format(Session.PaymentPlan.getAmountPaid().doubleValue()));
		if (total<totalPaid) 
		{
			new AlertDialog.Builder(getActivity()).setPositiveButton(R.string.ok, new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).setMessage(R.string.payments_collected_do_not_equal_the_agreed_upon_amount_to_be_paid).show();
			return false;
		}
		if (Session.AdvantageAccess && (!advPaysExists)) {
			new AlertDialog.Builder(getActivity()).setPositiveButton("Okay", new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).setMessage("Please provide Advantage Subscription Payment information").show();
			return false;
		}
		if (Session.AdvantageAccess && !accessStepCompleted) {
			return false;
		}
		return true;
		}
		else
			return false;
	}

	/**
	 * Card counterpart of doSaveACHSub: builds a recurring zero-amount card authorization billed
	 * on day 1 or 15 and submits it as a subscription. A copied card adds its reference id, and
	 * Session's reference id and copy flag are cleared afterward.
	 */
	@Override
	public void doSaveCardSub(View v) {
		isCardPayment=false;
		isCheckPayment=false;
		hideSoftKeyboard();
		TextView dateTextView = getActivity().findViewById(
				R.id.fragment_advantage_card_sub_pay_day_textview);
		TextView expMonthTextView = getActivity().findViewById(R.id.fragment_advantage_card_sub_month_textview);
		TextView expYearTextView = getActivity().findViewById(R.id.fragment_advantage_card_sub_year_textview);
		EditText cardNumberTextView = getActivity().findViewById(
				R.id.fragment_advantage_card_sub_card_number_textview);
		EditText nameEtext=getActivity().findViewById(R.id.fragment_advantage_card_sub_card_holder_name_edit_text);
		EditText zip=getActivity().findViewById(R.id.fragment_advantage_card_sub_zipcode_edit_text);
		EditText cvvEt=getActivity().findViewById(R.id.fragment_advantage_card_sub_cvv_edit_text);
		if(validateCardSubData(dateTextView, expMonthTextView, expYearTextView, cardNumberTextView, nameEtext, zip, cvvEt))
		{
								
		if(Session.CopiedPayment)
		{
		 String selectedDate = dateTextView.getText().toString();
			int dateToSend = 15;
			if (selectedDate.equals("1st")) {
				dateToSend = 1;
			} else {
				dateToSend = 15;
			}
			SubmitScheduledPaymentRequestObject<CopiedCreditCardPaymentAuthorization> request=new SubmitScheduledPaymentRequestObject<CopiedCreditCardPaymentAuthorization>();
			CopiedCreditCardPaymentAuthorization auth=new CopiedCreditCardPaymentAuthorization();
			auth.amount=0.0;
			auth.type="PaymentCard";		
			auth.currencyLiteral=PreferenceUtils.getInstance().getCurrency();
			auth.referenceId=Session.ReferenceId;
			
			PaymentCard card=new PaymentCard();
			card.accountNumber=cardNumberTextView.getText().toString();
			// The cardholder name always comes from the customer record, not from the name field,
			// and the card type is sent as "VISA" whatever the number.
			card.cardholderName=Session.Customer.FirstName+" "+Session.Customer.LastName;
			// For a copied card, month or year text that does not parse leaves that field at its
			// default and the request is still sent.
			try{
			card.expirationMonth=Long.parseLong(expMonthTextView.getText().toString());
			card.expirationYear=Long.parseLong(expYearTextView.getText().toString());
			}catch(Exception e)
			{
				
			}
			card.type="VISA";
			card.cvv2=cvvEt.getText().toString();
			auth.paymentCard=card;
			
			request.submitPaymentAuthorizationRequest.paymentAuthorization=auth;
			request.submitPaymentAuthorizationRequest.recurringBillingDay=dateToSend;
			request.submitPaymentAuthorizationRequest.recordOfSaleId=RecordOfSale;
			request.submitPaymentAuthorizationRequest.isRecurring=true;
			Session.ReferenceId=null;
			Session.CopiedPayment=false;
			Session.ScheduledPaymentRequest=request;
			Session.PaymentRequestIsSubscription = true;
			doClearCardSub(v);
			WebServicesClient.SubmitPayment(getActivity(), submitAdvantageSubscriptionPaymentListener);
		}
		else
		{
			String selectedDate = dateTextView.getText().toString();
		int dateToSend;
		if (selectedDate.equals("1st")) {
			dateToSend = 1;
		} else {
			dateToSend = 15;
		}
		
		SubmitScheduledPaymentRequestObject<CreditCardPaymentAuthorization> request=new SubmitScheduledPaymentRequestObject<CreditCardPaymentAuthorization>();
		CreditCardPaymentAuthorization auth=new CreditCardPaymentAuthorization();
		auth.amount=0.0;
		auth.type="PaymentCard";		
		auth.currencyLiteral=PreferenceUtils.getInstance().getCurrency();
		
		PaymentCard card=new PaymentCard();
		card.accountNumber=cardNumberTextView.getText().toString();
		card.cardholderName=Session.Customer.FirstName+" "+Session.Customer.LastName;
		// Here a non-numeric month or year throws out of the method and nothing is submitted.
		card.expirationMonth=Long.parseLong(expMonthTextView.getText().toString());
		card.expirationYear=Long.parseLong(expYearTextView.getText().toString());
		card.type="VISA";
		card.cvv2=cvvEt.getText().toString();
		
		auth.paymentCard=card;
		request.submitPaymentAuthorizationRequest.paymentAuthorization=auth;
		request.submitPaymentAuthorizationRequest.isRecurring=true;
		request.submitPaymentAuthorizationRequest.recurringBillingDay=dateToSend;
		request.submitPaymentAuthorizationRequest.recordOfSaleId=RecordOfSale;
		Session.ScheduledPaymentRequest=request;
		Session.PaymentRequestIsSubscription = true;
		doClearCardSub(v);
		WebServicesClient.SubmitPayment(getActivity(), submitAdvantageSubscriptionPaymentListener);
		}}
		
	}
	
	
	/**
	 * Checks the subscription card fields: pay day, month and year must be non-empty, the card
	 * number needs at least 15 characters and the CVV at least 3; errors are reported in one
	 * dialog as in the other validators.
	 */
	private boolean validateCardSubData(TextView dateTextView,TextView expMonthTextView,TextView expYearTextView,EditText cardNumberTextView, EditText nameEtext, EditText zip, EditText cvvEt) {
		ArrayList<String> errors = new ArrayList<String>();
		boolean isvalid = true;
		if (dateTextView.getText().toString().isEmpty()) {
			isvalid = false;
			dateTextView.setSelected(true);
			dateTextView.setHintTextColor(getResources().getColor(R.color.red));
			errors.add("Date");
		} else {
			resetHintColor(dateTextView);
		}
		if (expMonthTextView.getText().toString().isEmpty()) {
			isvalid = false;
			expMonthTextView.setSelected(true);
			expMonthTextView.setHintTextColor(getResources().getColor(R.color.red));
			errors.add("Month");
		} else {
			resetHintColor(expMonthTextView);
		}
		if (expYearTextView.getText().toString().isEmpty()) {
			isvalid = false;
			expYearTextView.setSelected(true);
			expYearTextView.setHintTextColor(getResources().getColor(R.color.red));
			errors.add("Year");
		} else {
			resetHintColor(expYearTextView);
		}
		
		if (cardNumberTextView.getText().toString().isEmpty() || (cardNumberTextView.getText().toString().length() < 15)) {
			isvalid = false;
			cardNumberTextView.setSelected(true);
			cardNumberTextView.setHintTextColor(getResources().getColor(R.color.red));
			errors.add("Card Number");
		} else {
			resetHintColor(cardNumberTextView);
		}
		
		
		if (TextUtils.isEmpty(cvvEt.getText().toString())||cvvEt.getText().toString().length()<3) {
			isvalid = false;
			cvvEt.setSelected(true);
			cvvEt.setHintTextColor(getResources().getColor(R.color.red));
			errors.add("CVV");
		} else {
			resetHintColor(cvvEt);
		}
			if (isvalid) {
			return true;
		} else {
			StringBuilder s = new StringBuilder(getString(R.string.we_found_some_errors) + DialogUtils.LineSeparator
					+ getString(R.string.please_enter_valid_information) + DialogUtils.LineSeparator);
			
			for (String str : errors) {
				s.append(str);
				s.append(", ");
			}
			DialogUtils.getAlertDialog(getActivity(), -1, getString(R.string.error), s.substring(0, s.lastIndexOf(", ")), R.string.ok, -1, -1,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}, null, false).show();
			return false;
		}
	}
	/**
	 * Passes the swipe result to the list adapter; it is reached only from swipes on list rows,
	 * which exist only after a list or sale reply has set mTransAdapter.
	 */
	public void showOrHideOption(boolean isOptionToShow, int position) {

		mTransAdapter.showOption(isOptionToShow, position);
		
	}

	/**
	 * Delegates to the card page, when present, to go back to manual entry.
	 */
	@Override
	public void switchToManual() {
		
		if(mPagerAdapter!=null&&mPagerAdapter.getCreditCardPaymentFragment()!=null)
		mPagerAdapter.getCreditCardPaymentFragment().resetManual();
		
	}

	/**
	 * Forwards swiped card data from the reader to the card page; nothing happens when the adapter
	 * holds no card fragment.
	 */
	@Override
	public void displaySwipedCardInfo(String maskedPAN, String expDate, String accountName) {

		if(mPagerAdapter!=null&&mPagerAdapter.getCreditCardPaymentFragment()!=null)
		mPagerAdapter.getCreditCardPaymentFragment().displaySwipedCardInfo(maskedPAN, expDate, accountName);
	}

	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	
	}
	
	/**
	 * True only when the date falls on today's year, month and day in the device calendar; null
	 * gives false. The submit code leaves the scheduled field unset for a date equal to today.
	 */
	private boolean IsCurrentDate(final Date date) {
		if (date != null) {
			final Calendar currentDate = Calendar.getInstance();

			final Calendar selectedDate = Calendar.getInstance();
			selectedDate.setTimeInMillis(date.getTime());

			if (currentDate.get(Calendar.YEAR) == selectedDate.get(Calendar.YEAR) && currentDate.get(Calendar.MONTH) == selectedDate.get(Calendar.MONTH)
					&& currentDate.get(Calendar.DATE) == selectedDate.get(Calendar.DATE)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Re-enables the card page's save button after submitCardPayment disabled it for a swiped
	 * card.
	 */
	@Override
	public void enableSwipeSaveButton() {
		if(mPagerAdapter!=null&&mPagerAdapter.getCreditCardPaymentFragment()!=null)
		mPagerAdapter.getCreditCardPaymentFragment().enableSaveButton();
		
	}
	
	
	/**
	 * Returns true when this amount would take the collected total past what is owed. Example: 50
	 * collected, 60 entered and 100 to collect give a difference of 10, above zero, so the
	 * confirmation dialog is shown. With no payment plan the amount to collect is 0, so any
	 * positive total prompts.
	 */
	private boolean isToShowDialog(String amountValue) {
		boolean istoShowDialog = false;
		double amountTocollect = 0.0;
		double amount = getDoubleValue(amountValue);
		if (Session.PaymentPlan != null) {
			if (Session.PaymentPlan.lastDueAtDelivery) {
				amountTocollect = Session.PaymentPlan.getTotal().doubleValue() - Session.PaymentPlan.installments[Session.PaymentPlan.installments.length - 1]
						.Paid.doubleValue();
			} else {
				amountTocollect = Session.PaymentPlan.getTotal().doubleValue();
			}
		}
		double diff = Session.AmountCollected.doubleValue() + amount - amountTocollect;
		Log.d(TAG, "diff:-"+diff);
		if (Utils.getRoundedZero(diff) > 0) {
			istoShowDialog = true;
		} else {
			istoShowDialog = false;
		}
		return istoShowDialog;
	}

	/**
	 * Strips the currency symbol constant and commas and parses the rest; "1,250.50" gives 1250.5.
	 * Empty or unparsable text gives 0 and the parse error is only logged.
	 */
	private double getDoubleValue(String amount) {
		double dValue = 0;
		String convertedString = amount.replace(ConstantsApp.DOLLAR_SYMBOL, "").replaceAll(",", "");
		try {
			if (convertedString != null && !convertedString.equalsIgnoreCase("")) {
				dValue = Double.parseDouble(convertedString);
			}
		} catch (Exception ex) {
			Log.d(TAG,ex.getMessage());
		}
		return dValue;
	}
	
	/**
	 * Submits a cash payment for the entered amount. It recomputes the order total from Session's
	 * cart, warns when payments already in the list exceed that total, then builds the cash
	 * request, stores it in Session, clears the field and sends it.
	 */
	private void submitCashPayment(TextView cashAmount) {
		if (!cashAmount.getText().toString().replace(ConstantsApp.DOLLAR_SYMBOL, "").replaceAll(",", "").isEmpty()&&(cashAmount.getText().toString().replace(ConstantsApp.DOLLAR_SYMBOL, "").replaceAll(",", "").isEmpty() || Double.valueOf(cashAmount.getText().toString().replace(ConstantsApp.DOLLAR_SYMBOL, "").replaceAll(",", "")) != 0))
		{

			resetHintColor(cashAmount);
			Double amount = Double.valueOf(cashAmount.getText().toString().replace(ConstantsApp.DOLLAR_SYMBOL, "").replaceAll(",","").replaceAll(",", ""));

			BigDecimal total = new BigDecimal(0);
			{
				// The total is rebuilt from the cart: each product's retail price times its count,
				// skipping zero or missing counts.
				for (Map.Entry<Product, ProductSetCount> entry : Session.CustomerOrders.entrySet()) {
					ProductSetCount productCount = entry.getValue();
					if (productCount != null && productCount.getProductCount() > 0)
						total = total.add(entry.getKey().retailPrice.multiply(new BigDecimal(productCount.getProductCount())));
				}

				BigDecimal tax;
				// Tax includes shipping only when shipping is taxable. Example: 100 of goods, 10
				// shipping, rate 0.05 gives 5.5 tax and a 115.5 total when taxable, or 5 tax and
				// 115 otherwise.
				if (Session.IsShippingHandlingTaxable)
					tax = Session.TaxRate.multiply(total.add(Session.ShippingHandlingAmount));
				else
					tax = Session.TaxRate.multiply(total);
				total = total.add(tax).add(Session.ShippingHandlingAmount);
			}

			TransactionListItem[] payments = mTransAdapter.getData();
			BigDecimal totalPayments = new BigDecimal(0);
			for (TransactionListItem payment : payments) {
				totalPayments = totalPayments.add(new BigDecimal(payment.amount.doubleValue()));
			}
			// The warning is only informational; the payment is still submitted after it.
			if (total.compareTo(totalPayments) == -1) {
				new AlertDialog.Builder(getActivity()).setTitle("Payments are more than the order total.")
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {				

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();					
					}
				}).show();
			}

			SubmitPaymentRequestObject<CashPaymentAuthorization> request = new SubmitPaymentRequestObject<CashPaymentAuthorization>();
			request.submitPaymentAuthorizationRequest.paymentAuthorization = new CashPaymentAuthorization(amount);
			request.submitPaymentAuthorizationRequest.isRecurring = false;
			request.submitPaymentAuthorizationRequest.recordOfSaleId = RecordOfSale;

			// SubmitPayment receives only the activity and listener, so the request reaches it
			// through Session.PaymentRequest, which must be set first.
			Session.PaymentRequest = request;
			cashAmount.clearFocus();
			cashAmount.setText("");
			hideSoftKeyboard();
			
			WebServicesClient.SubmitPayment(getActivity(), submitPaymentListener);
		} else {
			cashAmount.setSelected(true);
			cashAmount.setHintTextColor(getResources().getColor(R.color.red));
			new AlertDialog.Builder(getActivity()).setTitle("No cash amount entered.").
			setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {		

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();					
				}
			}).show();
		}
		
	}

	/**
	 * Submits the card page. A swiped card is handed to the reader helper; a typed card becomes
	 * one of four request types chosen by whether it is a copy and whether a schedule date is set,
	 * then goes to submitPaymentListener. isCardPayment is set first so the reply clears the card
	 * fields.
	 */
	private void submitCardPayment(View v, EditText amountTextView, TextView expMonthTextView, TextView expYearTextView,
			EditText cardNumberTextView, EditText cardHolderNameEditText, EditText zipcodeEditText, TextView cardSchedule) {
		hideSoftKeyboard();
		isCheckPayment=false;
		isCardPayment=true;
		if(mPagerAdapter!=null&&mPagerAdapter.getCreditCardPaymentFragment()!=null)
			mPagerAdapter.getCreditCardPaymentFragment().setDefaultDate();
		
		// With a swiped card, the reader helper submits the data and reports to
		// submitRoamPaymentListener. The save button stays disabled until that listener re-enables
		// it.
		if(isManualSelected==false)
		{
					
			v.setEnabled(false);
			BigDecimal amount=new BigDecimal(0);
			amount=new BigDecimal(amountTextView.getText().toString().replace(ConstantsApp.DOLLAR_SYMBOL, "").replaceAll(",", ""));
			
			paypalCardReaderHelper.setAppAdvantageListener(submitRoamPaymentListener);
			paypalCardReaderHelper.submitDataToServer();
		}
		else if (isManualSelected)
		{
			// Fields are re-enabled first, since a copied card arrives with them locked.
			cardNumberTextView.setEnabled(true);

			expMonthTextView.setEnabled(true);
			expYearTextView.setEnabled(true);
			cardHolderNameEditText.setEnabled(true);
			zipcodeEditText.setEnabled(true);

			// A copy sends the stored reference id and an empty cardholder name;
			// Session.ReferenceId and the copy flag are then cleared so the next payment is not
			// sent as a copy.
			if(Session.CopiedPayment)
			{


				// Only the scheduled copy type carries a date, and even then the date is sent only
				// when it is not today.
				if(Session.CardScheduled!=null)
				{
					SubmitPaymentRequestObject<CopiedCreditCardPaymentAuthorization> request = new SubmitPaymentRequestObject<CopiedCreditCardPaymentAuthorization>();
					CopiedCreditCardPaymentAuthorization auth = new CopiedCreditCardPaymentAuthorization();
					String amount = amountTextView.getText().toString().replace(ConstantsApp.DOLLAR_SYMBOL, "").replaceAll(",", "");
					auth.amount = Double.valueOf(amount);
					auth.type = "PaymentCard";
					auth.referenceId = Session.ReferenceId;
					auth.currencyLiteral=PreferenceUtils.getInstance().getCurrency();

					PaymentCard card = new PaymentCard();
					card.accountNumber = cardNumberTextView.getText().toString();
					card.cardholderName = "";
					card.expirationMonth = Long.parseLong(expMonthTextView.getText().toString());
					card.expirationYear = Long.parseLong(expYearTextView.getText().toString());
					card.type = "VISA";
					auth.paymentCard=card;
					request.submitPaymentAuthorizationRequest.paymentAuthorization=auth;
					request.submitPaymentAuthorizationRequest.isRecurring = false;
					request.submitPaymentAuthorizationRequest.recordOfSaleId = RecordOfSale;
					Session.PaymentRequest = request;

					Session.ReferenceId=null;
					if (!IsCurrentDate(Session.CardScheduled)) {
						auth.scheduled=formatScheduledDate(Session.CardScheduled);
					}
					Session.CopiedPayment=false;
					WebServicesClient.SubmitPayment(getActivity(), submitPaymentListener);
				}
				else
				{

					// Without a schedule the copy uses the type that has no scheduled field.
					SubmitPaymentRequestObject<CopiedCreditCardPaymentAuthorizationWoSch> request = new SubmitPaymentRequestObject<CopiedCreditCardPaymentAuthorizationWoSch>();
					CopiedCreditCardPaymentAuthorizationWoSch auth = new CopiedCreditCardPaymentAuthorizationWoSch();
					String amount = amountTextView.getText().toString().replace(ConstantsApp.DOLLAR_SYMBOL, "").replaceAll(",", "");
					auth.amount = Double.valueOf(amount);
					auth.type = "PaymentCard";
					auth.referenceId = Session.ReferenceId;
					auth.currencyLiteral=PreferenceUtils.getInstance().getCurrency();

					PaymentCard card = new PaymentCard();
					card.accountNumber = cardNumberTextView.getText().toString();
					card.cardholderName = "";
					card.expirationMonth = Long.parseLong(expMonthTextView.getText().toString());
					card.expirationYear = Long.parseLong(expYearTextView.getText().toString());
					card.type = "VISA";
					auth.paymentCard=card;
					request.submitPaymentAuthorizationRequest.paymentAuthorization=auth;
					request.submitPaymentAuthorizationRequest.isRecurring = false;
					request.submitPaymentAuthorizationRequest.recordOfSaleId = RecordOfSale;
					Session.PaymentRequest = request;

					Session.ReferenceId=null;
					Session.CopiedPayment=false;
					WebServicesClient.SubmitPayment(getActivity(), submitPaymentListener);

				}
			}
			else
			{
				// A typed card without a schedule sends the name from the field; an amount that
				// will not parse is sent as 0.0.
				if(Session.CardScheduled==null)
				{
					SubmitPaymentRequestObject<CreditCardPaymentAuthorization> request = new SubmitPaymentRequestObject<CreditCardPaymentAuthorization>();
					String amount = amountTextView.getText().toString().replace(ConstantsApp.DOLLAR_SYMBOL, "").replaceAll(",", "");
					CreditCardPaymentAuthorization auth=new CreditCardPaymentAuthorization();
					try{
					auth.amount = Double.valueOf(amount);
					}catch(Exception e)
					{
						auth.amount = 0.0;
					}
					auth.currencyLiteral=PreferenceUtils.getInstance().getCurrency();	

					auth.type="PaymentCard";
					PaymentCard card =new PaymentCard();
					card.accountNumber= cardNumberTextView.getText().toString();
					card.cardholderName=cardHolderNameEditText.getText().toString();
					card.expirationMonth=Long.parseLong(expMonthTextView.getText().toString());
					card.expirationYear=Long.parseLong(expYearTextView.getText().toString());
					card.type="VISA";
					auth.paymentCard=card;	
					request.submitPaymentAuthorizationRequest.paymentAuthorization=auth;
					request.submitPaymentAuthorizationRequest.isRecurring=false;
					request.submitPaymentAuthorizationRequest.recordOfSaleId=RecordOfSale;		
					Session.PaymentRequest = request;
					WebServicesClient.SubmitPayment(getActivity(), submitPaymentListener);
				}else
				{
				// The scheduled type carries the date in yyyy-MM-dd form unless it is today.
				SubmitPaymentRequestObject<ScheduledCardPaymentAuthorization> request = new SubmitPaymentRequestObject<ScheduledCardPaymentAuthorization>();
				String amount = amountTextView.getText().toString().replace(ConstantsApp.DOLLAR_SYMBOL, "").replaceAll(",", "");
				ScheduledCardPaymentAuthorization auth=new ScheduledCardPaymentAuthorization();
				try{
				auth.amount = Double.valueOf(amount);
				}catch(Exception e)
				{
					auth.amount = 0.0;
				}
				auth.currencyLiteral=PreferenceUtils.getInstance().getCurrency();

				auth.type="PaymentCard";
				PaymentCard card =new PaymentCard();
				card.accountNumber= cardNumberTextView.getText().toString();
				card.cardholderName=cardHolderNameEditText.getText().toString();
				card.expirationMonth=Long.parseLong(expMonthTextView.getText().toString());
				card.expirationYear=Long.parseLong(expYearTextView.getText().toString());
				card.type="VISA";
				auth.paymentCard=card;	
				request.submitPaymentAuthorizationRequest.paymentAuthorization=auth;
				request.submitPaymentAuthorizationRequest.isRecurring=false;

				request.submitPaymentAuthorizationRequest.recordOfSaleId=RecordOfSale;		
				if(Session.CardScheduled!=null)
				{
					
					if (!IsCurrentDate(Session.CardScheduled)) {
						auth.scheduled=formatScheduledDate(Session.CardScheduled);
					}
				}
				Session.PaymentRequest = request;

				WebServicesClient.SubmitPayment(getActivity(), submitPaymentListener);

				}
				
			}
		}
		
	}

	/**
	 * Submits the check page. Electronic mode builds an eftRecord with routing, account, name and
	 * check number, choosing among four types by copy and schedule as for cards; deposit mode
	 * builds a bank draft holding only the check number. isCheckPayment is set first so the reply
	 * clears the check fields.
	 */
	private void submitCheckPayment(View v, EditText amountTextView, EditText accountNameTextView, EditText routingNumberTextView,
			EditText checkNumberTextView, EditText accountNumberTextView, TextView chequeScheduleTextView) {
		hideSoftKeyboard();

		isCardPayment=false;
		isCheckPayment=true;
		if(mPagerAdapter!=null&&mPagerAdapter.getCheckPaymentFragment()!=null)
			mPagerAdapter.getCheckPaymentFragment().setDefaultDate();
	

		if (isDepositInBankSelected==false) {

			routingNumberTextView.setEnabled(true);
			accountNumberTextView.setEnabled(true);
			accountNameTextView.setEnabled(true);

			// A copied account sends its reference id; Session.ReferenceId and the copy flag are
			// then cleared.
			if(Session.CopiedPayment)
			{

				if(Session.CheckScheduled!=null)
				{

					SubmitPaymentRequestObject<CopiedElectronicPaymentAuthorization> request = new SubmitPaymentRequestObject<CopiedElectronicPaymentAuthorization>();
					CopiedElectronicPaymentAuthorization auth = new CopiedElectronicPaymentAuthorization();
					PaymentElectronicBankDraft eftRecord = new PaymentElectronicBankDraft();
					auth.amount = Double.valueOf(amountTextView.getText().toString().replace(ConstantsApp.DOLLAR_SYMBOL, "").replaceAll(",", ""));
					auth.referenceId = Session.ReferenceId;
					auth.type = "eftRecord";
					auth.currencyLiteral=PreferenceUtils.getInstance().getCurrency();

					eftRecord.accountNumber = accountNumberTextView.getText().toString();
					eftRecord.draftNumber = checkNumberTextView.getText().toString();
					eftRecord.routingNumber = routingNumberTextView.getText().toString();
					eftRecord.accountHolderName = accountNameTextView.getText().toString();
					auth.eftRecord = eftRecord;
					request.submitPaymentAuthorizationRequest.recordOfSaleId = RecordOfSale;
					request.submitPaymentAuthorizationRequest.paymentAuthorization = auth;
					request.submitPaymentAuthorizationRequest.isRecurring = false;


					Session.ReferenceId=null;
					// The date is sent only when one is set and it is not today.
					if (Session.CheckScheduled!=null&&!IsCurrentDate(Session.CheckScheduled)) {
						auth.scheduled=formatScheduledDate(Session.CheckScheduled);
					}
					Session.CopiedPayment=false;
					Session.PaymentRequest = request;
					WebServicesClient.SubmitPayment(getActivity(), submitPaymentListener);
				}
				else
				{
					SubmitPaymentRequestObject<CopiedElectronicPaymentAuthorizationWoSch> request = new SubmitPaymentRequestObject<CopiedElectronicPaymentAuthorizationWoSch>();
					CopiedElectronicPaymentAuthorizationWoSch auth = new CopiedElectronicPaymentAuthorizationWoSch();
					PaymentElectronicBankDraft eftRecord = new PaymentElectronicBankDraft();
					auth.amount = Double.valueOf(amountTextView.getText().toString().replace(ConstantsApp.DOLLAR_SYMBOL, "").replaceAll(",", ""));
					auth.referenceId = Session.ReferenceId;
					auth.type = "eftRecord";
					auth.currencyLiteral=PreferenceUtils.getInstance().getCurrency();

					eftRecord.accountNumber = accountNumberTextView.getText().toString();
					eftRecord.draftNumber = checkNumberTextView.getText().toString();
					eftRecord.routingNumber = routingNumberTextView.getText().toString();
					eftRecord.accountHolderName = accountNameTextView.getText().toString();
					auth.eftRecord = eftRecord;
					request.submitPaymentAuthorizationRequest.recordOfSaleId = RecordOfSale;
					request.submitPaymentAuthorizationRequest.paymentAuthorization = auth;
					request.submitPaymentAuthorizationRequest.isRecurring = false;
					Session.ReferenceId=null;
					Session.CopiedPayment=false;
					Session.PaymentRequest = request;
					WebServicesClient.SubmitPayment(getActivity(), submitPaymentListener);
				}
			}
			else
			{
				if(Session.CheckScheduled!=null){
					SubmitPaymentRequestObject<ScheduledElectronicPaymentAuthorization> request = new SubmitPaymentRequestObject<ScheduledElectronicPaymentAuthorization>();
					ScheduledElectronicPaymentAuthorization auth = new ScheduledElectronicPaymentAuthorization();
					PaymentElectronicBankDraft eftRecord = new PaymentElectronicBankDraft();
					auth.amount = Double.valueOf(amountTextView.getText().toString().replace(ConstantsApp.DOLLAR_SYMBOL, "").replaceAll(",", ""));
					auth.type = "eftRecord";
					auth.currencyLiteral=PreferenceUtils.getInstance().getCurrency();
					if (!IsCurrentDate(Session.CheckScheduled)) {
						auth.scheduled=formatScheduledDate(Session.CheckScheduled);
					}
					eftRecord.accountNumber = accountNumberTextView.getText().toString();
					eftRecord.draftNumber = checkNumberTextView.getText().toString();
					eftRecord.routingNumber = routingNumberTextView.getText().toString();
					eftRecord.accountHolderName = accountNameTextView.getText().toString();
					auth.eftRecord = eftRecord;
					request.submitPaymentAuthorizationRequest.recordOfSaleId = RecordOfSale;
					request.submitPaymentAuthorizationRequest.paymentAuthorization = auth;
					request.submitPaymentAuthorizationRequest.isRecurring = false;
					Session.PaymentRequest = request;
					WebServicesClient.SubmitPayment(getActivity(), submitPaymentListener);
				}
				else{
					SubmitPaymentRequestObject<ElectronicPaymentAuthorization> request = new SubmitPaymentRequestObject<ElectronicPaymentAuthorization>();
					ElectronicPaymentAuthorization auth = new ElectronicPaymentAuthorization();
					PaymentElectronicBankDraft eftRecord = new PaymentElectronicBankDraft();
					auth.amount = Double.valueOf(amountTextView.getText().toString().replace(ConstantsApp.DOLLAR_SYMBOL, "").replaceAll(",", ""));
					auth.currencyLiteral=PreferenceUtils.getInstance().getCurrency();
					auth.type = "eftRecord";
					eftRecord.accountNumber = accountNumberTextView.getText().toString();
					eftRecord.draftNumber = checkNumberTextView.getText().toString();
					eftRecord.routingNumber = routingNumberTextView.getText().toString();
					eftRecord.accountHolderName = accountNameTextView.getText().toString();
					auth.eftRecord = eftRecord;
					request.submitPaymentAuthorizationRequest.recordOfSaleId = RecordOfSale;
					request.submitPaymentAuthorizationRequest.paymentAuthorization = auth;
					request.submitPaymentAuthorizationRequest.isRecurring = false;
					Session.PaymentRequest = request;
					WebServicesClient.SubmitPayment(getActivity(), submitPaymentListener);

				}

			}
		} else {
			// Bank deposits send only the amount and the check number, plus a date when scheduled
			// and not today.
			if(Session.CheckScheduled!=null){
				SubmitPaymentRequestObject<ScheduledBankDraftPaymentAuthorization> request = new SubmitPaymentRequestObject<ScheduledBankDraftPaymentAuthorization>();
				ScheduledBankDraftPaymentAuthorization auth = new ScheduledBankDraftPaymentAuthorization();
				PaymentBankDraft bankDraft = new PaymentBankDraft();
				auth.amount = Double.valueOf(amountTextView.getText().toString().replace(ConstantsApp.DOLLAR_SYMBOL, "").replaceAll(",", ""));
				auth.type = "bankDraft";
				auth.currencyLiteral=PreferenceUtils.getInstance().getCurrency();
				if (!IsCurrentDate(Session.CheckScheduled)) {
					auth.scheduled=formatScheduledDate(Session.CheckScheduled);
				}
				bankDraft.draftNumber = checkNumberTextView.getText().toString();
				auth.bankDraft = bankDraft;
				request.submitPaymentAuthorizationRequest.recordOfSaleId = RecordOfSale;
				request.submitPaymentAuthorizationRequest.paymentAuthorization = auth;
				request.submitPaymentAuthorizationRequest.isRecurring = false;
				Session.PaymentRequest = request;
				WebServicesClient.SubmitPayment(getActivity(), submitPaymentListener);
				
			}
			else{

				SubmitPaymentRequestObject<BankDraftPaymentAuthorization> request = new SubmitPaymentRequestObject<BankDraftPaymentAuthorization>();
				BankDraftPaymentAuthorization auth = new BankDraftPaymentAuthorization();
				PaymentBankDraft bankDraft = new PaymentBankDraft();
				// In the unscheduled deposit case an unparsable amount is ignored and the request
				// is sent without it being set.
				try{
				auth.amount = Double.valueOf(amountTextView.getText().toString().replace(ConstantsApp.DOLLAR_SYMBOL, "").replaceAll(",", ""));
				}catch(Exception e)
				{
					
				}
				auth.currencyLiteral=PreferenceUtils.getInstance().getCurrency();

				auth.type = "bankDraft";
				bankDraft.draftNumber = checkNumberTextView.getText().toString();
				auth.bankDraft = bankDraft;
				request.submitPaymentAuthorizationRequest.recordOfSaleId = RecordOfSale;
				request.submitPaymentAuthorizationRequest.paymentAuthorization = auth;
				request.submitPaymentAuthorizationRequest.isRecurring = false;
				Session.PaymentRequest = request;
				
				WebServicesClient.SubmitPayment(getActivity(), submitPaymentListener);
			}

		}
	}

	/**
	 * Asks the visible page, as recorded by onPageSelected, to refresh its amount field after a
	 * list reply or a failed submit; the subscription page and unknown pages are left alone.
	 */
	private void setAmountAfterSubmitCall() {
		
		switch (selectedPage) {

		case 0:
			
			if(mPagerAdapter!=null&&mPagerAdapter.getCashPaymentFragment()!=null)
			{
			mPagerAdapter.getCashPaymentFragment().setCashAmount();
			}
			break;
		case 1:
			
			if(mPagerAdapter!=null&&mPagerAdapter.getCheckPaymentFragment()!=null)
				mPagerAdapter.getCheckPaymentFragment().setChequeAmount();
			
		
			break;
		case 2:
			if(mPagerAdapter!=null&&mPagerAdapter.getCreditCardPaymentFragment()!=null)
			mPagerAdapter.getCreditCardPaymentFragment().setCardAmount();

			break;
		default:
			break;
		}
		
	}


}
