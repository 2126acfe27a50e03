/*
 * Runs the payment step of the order form: a pager of cash, check, card, subscription and lead
 * payment pages, plus a list of the payments already recorded for the sale. Each save action reads
 * the page's fields from the activity and validates them. It warns when the amount would push the
 * collected total past what is due, builds a typed authorization request, stores it in Session and
 * calls WebServicesClient. The response listeners clear the form and reload the transaction list,
 * which recomputes Session.AmountCollected and the top labels. Leaving the step needs validateStep
 * to pass, sometimes only after a subscription access token arrives, and then the order is
 * confirmed.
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

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.alrevel.BaseActivity;
import com.alrevel.BaseOrderActivity;
import com.alrevel.OrderFormActivity;
import com.alrevel.R;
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
import com.alrevel.data.json.PaymentBankDraft;
import com.alrevel.data.json.PaymentCard;
import com.alrevel.data.json.PaymentElectronicBankDraft;
import com.alrevel.data.json.ScheduledBankDraftPaymentAuthorization;
import com.alrevel.data.json.ScheduledCardPaymentAuthorization;
import com.alrevel.data.json.ScheduledElectronicPaymentAuthorization;
import com.alrevel.data.json.SubmitPaymentRequestObject;
import com.alrevel.data.json.SubmitPaymentResponse;
import com.alrevel.data.json.SubmitScheduledPaymentRequestObject;
import com.alrevel.paypalCardReader.PaypalCardReaderHelper;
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

import static com.alrevel.utilites.ConstantsApp.CREDIT_CARD_MAX_VALUE;
import static com.alrevel.utilites.ConstantsApp.CREDIT_CARD_MIN_VALUE;
import static com.alrevel.utilites.ConstantsApp.DOLLAR_SYMBOL;
import static com.alrevel.utilites.ConstantsApp.REMIT_MAX_VALUE;
import static com.alrevel.utilites.ConstantsApp.REMIT_MIN_VALUE;

/**
 * The fragment is its own page-change and click listener. onPageSelected keeps the tab highlight
 * in step with the pager, and onClick turns a tab id into a pager index. Callers from the page
 * fragments reach the save, clear and show methods through the BaseFragment overrides below.
 */
public class PaymentFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private static final String TAG = "PaymentFragment";
    /**
     * Card form fields. doSaveCard looks them up from the activity on every save, and
     * validateAndSubmitCardPayment and its confirmation callback read them. They stay null until
     * the first card save.
     */
    EditText amountTextView;
    EditText zipcodeEditText;
    EditText cardHolderNameEditText;
    EditText cardNumberTextView;
    TextView cardSchedule;
    TextView expMonthTextView;
    TextView expYearTextView;

    EditText cardCvv;
    /**
     * Assigned in onActivityCreated from the host activity, which must implement
     * OrderFormFragmentListener or the fragment throws.
     */
    OrderFormFragmentListener listener = null;
    private TextView amountToCollectTextView;
    private TextView paymentEnteredTextView;
    private TextView differenceTextView;
    private TextView amountBalanceTextView;
    private LinearLayout categoriesLayout;
    private LinearLayout categoriesWithAdvanategeLayout;
    private LinearLayout categoriesLayoutWithLead;
    private ListView mTransactionList;
    /**
     * Rebuilt by paymentListListener on every list load and null until the first response arrives.
     * While it is null, validateStep returns false without a message.
     */
    private PaymentListAdapter mTransAdapter;
    private ViewPager mViewPager;
    private PaymentFragmentAdapter mPagerAdapter;
    /**
     * Obtained only on the swiped-card path of submitCardPayment.
     */
    private PaypalCardReaderHelper paypalCardReaderHelper;
    private TextView cashTextView;
    private TextView checkTextView;
    private TextView creditTextView;
    private TextView advantageTextView;
    private TextView leadTextView;

    private TextView swipeTextView;
    private ImageView swipeInfoImageView;

    /**
     * Tell the submit response listeners which form to clear when the answer arrives. Each save
     * path sets or clears both flags before its request goes out, and the listeners reset them
     * afterwards.
     */
    private boolean isCheckPayment;
    private boolean isCardPayment;

    /**
     * Becomes true once the subscription access token has been fetched. The second validateStep
     * pass then skips the token request and lets gotoNext confirm the order.
     */
    private boolean accessStepCompleted = false;
    /**
     * False makes the check page submit an electronic draft (eftRecord) within the remit limits.
     * True submits a bank deposit draft that needs a check number. onCreateView resets it to false
     * every time the view is built.
     */
    protected boolean isDepositInBankSelected;
    /**
     * True for typed card entry and false for a swiped card. Month, year and CVV are required only
     * when it is true, and submitCardPayment hands the swiped case to the card reader helper
     * instead of building a request.
     */
    protected boolean isManualSelected;
    /**
     * Passed to the card date picker. showCardPayment sets it when a previous card is copied, and
     * clearing the card form restores it to true.
     */
    protected boolean isCopyAllowedForImmediateProcessing = true;
    /**
     * Static, so it outlives this fragment instance. Once a lead subscription succeeds, a
     * recreated payment page opens on the cash tab with the lead tab disabled. goToConfirmation
     * resets it for the next order.
     */
    private static boolean paymentVerified = false;
    /**
     * Last pager index reported by onPageSelected. setAmountAfterSubmitCall uses it to pick which
     * page's amount field to refill.
     */
    private int selectedPage = 0;

    /**
     * The bundle goes through setArguments, so the framework can restore it if it recreates the
     * fragment.
     */
    public static PaymentFragment newInstance(Bundle bundle) {
        PaymentFragment paymentFragment = new PaymentFragment();
        paymentFragment.setArguments(bundle);
        return paymentFragment;
    }

    /**
     * Every time the view is rebuilt, this records step index 5 as both reached and current. It
     * also resets the check page to electronic draft mode and the card page to manual entry.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isDepositInBankSelected = false;
        isManualSelected = true;
        Session.StepsReached[5] = true;
        Session.CurrentStep = 5;
        Log.d(TAG, "onCreateView");
        Log.d("Session.isLeadProduct", " " + Session.isLeadProduct);
        return inflater.inflate(R.layout.fragment_payment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupUI(view.findViewById(R.id.paymentsParent));

        // Attaches the signed-in user name together with the customer name, remittance number,
        // order number and email from Session to later crash reports under a key built from the
        // user name.
        FirebaseCrashlytics.getInstance().setCustomKey("UserInfo" + PreferenceUtils.getInstance(getActivity()).getUserName(), "CustomerName " + Session.firstName + " CustomerID " + PreferenceUtils.getInstance(getActivity()).getUserName() + " RemittanceNumber " + Session.RemittanceNumber + " OrderNum " + Session.OrderNum + " Email " + Session.Customer.Info.EmailAddress);

        // initView wires the tab rows and pager and starts the first transaction-list request, so
        // the list listener may fire any time after this point.
        initView(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");
        Log.d("Session.isLeadProduct", " " + Session.isLeadProduct);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Checked here because every later step depends on the host callbacks; fragmentLoaded then
        // tells the host which step is showing.
        if (!(getActivity() instanceof OrderFormFragmentListener)) {
            throw new RuntimeException("Activity Should implement the OrderFormFragmentListener");
        }
        listener = (OrderFormFragmentListener) getActivity();
        listener.fragmentLoaded("fragment_payment");
    }

    /**
     * Confirms the order only when validateStep passes. validateStep may instead start the
     * access-token request, and that listener calls gotoNext again once accessStepCompleted is
     * set, so one tap can run this method twice.
     */
    @Override
    public void gotoNext(View v) {
        if (validateStep()) {
            WebServicesClient.ConfirmOrder(getActivity(), confirmOrderResponseListener);
        }
    }

    @Override
    public void gotoPrevious(View v) {
        getActivity().onBackPressed();
    }

    /**
     * Binds the summary labels and the transaction list, sets up the pager of payment pages, picks
     * one of three tab rows from Session, and chooses the starting page. For lead orders the
     * starting page depends on whether the subscription has already been verified.
     */
    private void initView(View view, Bundle savedInstanceState) {
        amountToCollectTextView = view.findViewById(R.id.amnt_to_collect_tv);
        paymentEnteredTextView = view.findViewById(R.id.amnt_entered_tv);
        differenceTextView = view.findViewById(R.id.difference_tv);
        amountBalanceTextView = view.findViewById(R.id.amnt_bal_tv);
        mTransactionList = view.findViewById(R.id.transactions_listview);
        categoriesLayout = view.findViewById(R.id.categories_layout);
        categoriesWithAdvanategeLayout = view.findViewById(R.id.categories_with_advantage_layout);
        categoriesLayoutWithLead = view.findViewById(R.id.categories_layout_for_lead);


        swipeTextView = view.findViewById(R.id.swipe_textview);
        swipeInfoImageView = view.findViewById(R.id.swipe_info_imageView);

        mViewPager = view.findViewById(R.id.products_pager);
        // The adapter uses the child fragment manager, so the payment pages belong to this
        // fragment and are reached through mPagerAdapter's getters.
        mPagerAdapter = new PaymentFragmentAdapter(getChildFragmentManager(), false);
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setAdapter(mPagerAdapter);

        mViewPager.setPageMargin(5);
        // There are at most five pages, so a limit of four keeps every page attached. The
        // findViewById lookups in the save and clear methods can then reach views on pages that
        // are not showing.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setPageMarginDrawable(R.color.unselected);
        // Returning true consumes every touch, which turns off swiping between pages. The page
        // changes only through the tab row or through setCurrentItem calls in this class.
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        // First load of the transaction list. Its listener fills Session.AmountCollected, the top
        // labels and mTransAdapter, which validateStep and submitCashPayment both read.
        WebServicesClient.RetrievePaymentTransactionList(getActivity(), paymentListListener, Session.RecordOfSale);
        // The same detector is both the list's touch listener and the source the item-click
        // handler asks about the last gesture, so it records the swipe before the click arrives.
        final SwipeDetector swipeDetector = new SwipeDetector();
        mTransactionList.setOnTouchListener(swipeDetector);
        swipeInfoImageView.setOnClickListener(PaymentFragment.this);

        mTransactionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // If user swipe Right to left then `SHOW` the Delete button otherwise
                // if user swipe Left to right then HIDE the Delete button.
                if (swipeDetector.swipeDetected()) {
                    if (swipeDetector.getAction() == SwipeDetector.Action.RL) {
                        showOrHideOption(true, position);
                    } else {
                        showOrHideOption(false, position);
                    }
                }
            }
        });


        // Advantage access and lead orders each use their own tab row.
        if (Session.AdvantageAccess) {
            cashTextView = view.findViewById(R.id.fragment_payment_cash_with_advanatge_textview);
            checkTextView = view.findViewById(R.id.fragment_payment_check_with_advanatge_textview);
            creditTextView = view.findViewById(R.id.fragment_payment_credit_with_advanatge_textview);
            advantageTextView = view.findViewById(R.id.fragment_payment_advantage_with_advanatge_textview);
            // This reference points into the standard row, which this branch hides. A view that is
            // GONE takes no taps, so the listener set below never fires for it here.
            leadTextView = view.findViewById(R.id.fragment_payment_lead_textview);
            categoriesWithAdvanategeLayout.setVisibility(View.VISIBLE);
            categoriesLayout.setVisibility(View.GONE);
            categoriesLayoutWithLead.setVisibility(View.GONE);


        }
        else if (Session.isLeadProduct) {
            // Lead orders use the LEAD, Cash, Check, Credit tab row, which matches their pages.
            leadTextView = view.findViewById(R.id.fragment_payment_lead_textview_with_lead);
            cashTextView = view.findViewById(R.id.fragment_payment_cash_textview_with_lead);
            checkTextView = view.findViewById(R.id.fragment_payment_check_textview_with_lead);
            creditTextView = view.findViewById(R.id.fragment_payment_credit_textview_with_lead);
            // The lead row has no advantage tab, so this reference points into the hidden standard
            // row. It exists so the shared setOnClickListener calls below always have a view.
            advantageTextView = view.findViewById(R.id.fragment_payment_advantage_textview);
            categoriesLayoutWithLead.setVisibility(View.VISIBLE);
            categoriesLayout.setVisibility(View.GONE);
            categoriesWithAdvanategeLayout.setVisibility(View.GONE);
        }
        else {

            cashTextView = view.findViewById(R.id.fragment_payment_cash_textview);
            leadTextView = view.findViewById(R.id.fragment_payment_lead_textview);
            checkTextView = view.findViewById(R.id.fragment_payment_check_textview);
            creditTextView = view.findViewById(R.id.fragment_payment_credit_textview);
            advantageTextView = view.findViewById(R.id.fragment_payment_advantage_textview);
            categoriesLayout.setVisibility(View.VISIBLE);
            categoriesWithAdvanategeLayout.setVisibility(View.GONE);
            categoriesLayoutWithLead.setVisibility(View.GONE);
        }
        // Each branch above assigns all five tab references, and these five calls need every one
        // of them.
        cashTextView.setOnClickListener(this);
        checkTextView.setOnClickListener(this);
        creditTextView.setOnClickListener(this);
        advantageTextView.setOnClickListener(this);
        leadTextView.setOnClickListener(this);




        // A lead order must record its subscription first. Until paymentVerified is set, only the
        // lead tab is enabled and the pager stays on index 0, the lead page in that layout.
        // Afterwards the page opens on cash, which is index 1 in the lead layout.
        if (Session.isLeadProduct) {
            if(PaymentFragment.paymentVerified) {
                cashTextView.setSelected(true);
                leadTextView.setEnabled(false);
                mViewPager.setCurrentItem(1);
            }else {
                leadTextView.setSelected(true);
                cashTextView.setEnabled(false);
                checkTextView.setEnabled(false);
                creditTextView.setEnabled(false);
                mViewPager.setCurrentItem(0);
            }
        } else {
            // Other orders start on cash, which is index 0 in both the standard and the advantage
            // tab rows.
            cashTextView.setSelected(true);
            mViewPager.setCurrentItem(0);
        }


    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Clears the selected state of every tab in the visible row, found as cashTextView's parent,
     * then highlights the tab for the new page. It also asks that page's fragment to reload
     * defaults such as the amount. Index meanings depend on the layout: for a lead order 0 is lead
     * and 1 to 3 are cash, check and card; otherwise 0 to 3 are cash, check, card and advantage,
     * and 4 is lead.
     */
    @Override
    public void onPageSelected(int pageSelected) {
        // Recorded first, so setAmountAfterSubmitCall knows the page even when the fragment
        // getters below return null.
        selectedPage=pageSelected;


        ViewGroup view = (ViewGroup) cashTextView.getParent();
        for (int i = 0; i < view.getChildCount(); i++) {
            view.getChildAt(i).setSelected(false);
        }

        if(Session.isLeadProduct)
        {
            switch (pageSelected) {

                case 0: {

                    leadTextView.setSelected(true);
                    // A page fragment may not exist yet. Every refresh here checks the adapter and
                    // the getter for null, and does nothing when either is missing.
                    if (mPagerAdapter != null)
                        if (mPagerAdapter.getAdvantageSubFragForLead() != null)
                            mPagerAdapter.getAdvantageSubFragForLead().setDefaultFields();
                }
                break;
                case 1: {
                    cashTextView.setSelected(true);
                    if (mPagerAdapter != null)
                        if (mPagerAdapter.getCashPaymentFragment() != null)
                            mPagerAdapter.getCashPaymentFragment().setCashAmount();
                }
                break;
                case 2: {
                    // Each visit to the check page refills the default account name and then the
                    // amount.
                    checkTextView.setSelected(true);
                    if (mPagerAdapter != null)
                        if (mPagerAdapter.getCheckPaymentFragment() != null) {
                            mPagerAdapter.getCheckPaymentFragment().setDefaultName();
                            mPagerAdapter.getCheckPaymentFragment().setChequeAmount();
                        }
                }
                break;
                case 3: {


                    // Each visit to the card page resets the form defaults and then writes the
                    // amount.
                    creditTextView.setSelected(true);
                    if (mPagerAdapter != null)
                        if (mPagerAdapter.getCreditCardPaymentFragment() != null)
                        {
                            mPagerAdapter.getCreditCardPaymentFragment().setDefaultFields();

                            mPagerAdapter.getCreditCardPaymentFragment().setCardAmount();
                        }
                }
                break;
            }

        }
        else{
            // The standard and advantage tab rows share this index order.
            switch (pageSelected) {
                case 0: {
                    cashTextView.setSelected(true);
                    if (mPagerAdapter != null)
                        if (mPagerAdapter.getCashPaymentFragment() != null)
                            mPagerAdapter.getCashPaymentFragment().setCashAmount();
                }
                break;
                case 1: {
                    checkTextView.setSelected(true);
                    if (mPagerAdapter != null)
                        if (mPagerAdapter.getCheckPaymentFragment() != null) {
                            mPagerAdapter.getCheckPaymentFragment().setDefaultName();
                            mPagerAdapter.getCheckPaymentFragment().setChequeAmount();
                        }
                }
                break;
                case 2: {
                    creditTextView.setSelected(true);
                    if (mPagerAdapter != null)

                        if (mPagerAdapter.getCreditCardPaymentFragment() != null)
                        {
                            mPagerAdapter.getCreditCardPaymentFragment().setDefaultFields();
                            mPagerAdapter.getCreditCardPaymentFragment().setCardAmount();
                        }
                }
                break;
                case 3: {
                    advantageTextView.setSelected(true);
                    if (mPagerAdapter != null)
                        if (mPagerAdapter.getAdvantageSubFrag() != null)
                            mPagerAdapter.getAdvantageSubFrag().setDefaultFields();
                }
                break;
                // Index 4 highlights the lead tab for orders without a lead product.
                case 4: {
                    leadTextView.setSelected(true);
                    if (mPagerAdapter != null)
                        if (mPagerAdapter.getAdvantageSubFragForLead() != null)
                            mPagerAdapter.getAdvantageSubFragForLead().setDefaultFields();
                }
                break;
            }
        }

    }

    /**
     * Maps each tab id to a pager index and moves there with animation only when that index
     * differs from the current one. The three tab rows use separate ids. In the lead row the ids
     * map 0 to lead and 1 to 3 to cash, check and card, while the other two rows map 0 to 3 to
     * cash, check, card and advantage.
     */
    @Override
    public void onClick(View v) {

        int currentPageLoaded = mViewPager.getCurrentItem();

        switch (v.getId()) {
            case R.id.fragment_payment_cash_textview:
                if (currentPageLoaded != 0)
                    mViewPager.setCurrentItem(0, true);
                break;
            case R.id.fragment_payment_check_textview:
                if (currentPageLoaded != 1)
                    mViewPager.setCurrentItem(1, true);
                break;
            case R.id.fragment_payment_credit_textview:
                if (currentPageLoaded != 2)
                    mViewPager.setCurrentItem(2, true);
                break;
            case R.id.fragment_payment_advantage_textview:

                if (currentPageLoaded != 3)
                    mViewPager.setCurrentItem(3, true);
                break;
            case R.id.fragment_payment_cash_with_advanatge_textview:
                if (currentPageLoaded != 0)
                    mViewPager.setCurrentItem(0, true);
                break;

            case R.id.fragment_payment_check_with_advanatge_textview:

                if (currentPageLoaded != 1)
                    mViewPager.setCurrentItem(1, true);
                break;
            case R.id.fragment_payment_credit_with_advanatge_textview:

                if (currentPageLoaded != 2)
                    mViewPager.setCurrentItem(2, true);
                break;
            case R.id.fragment_payment_advantage_with_advanatge_textview:

                if (currentPageLoaded != 3)
                    mViewPager.setCurrentItem(3, true);
                break;


            case R.id.fragment_payment_lead_textview_with_lead:

                if (currentPageLoaded != 0)
                    mViewPager.setCurrentItem(0, true);
                break;
            case R.id.fragment_payment_cash_textview_with_lead:

                if (currentPageLoaded != 1)
                    mViewPager.setCurrentItem(1, true);
                break;
            case R.id.fragment_payment_check_textview_with_lead:

                if (currentPageLoaded != 2)
                    mViewPager.setCurrentItem(2, true);
                break;
            case R.id.fragment_payment_credit_textview_with_lead:

                if (currentPageLoaded != 3)
                    mViewPager.setCurrentItem(3, true);
                break;
            // Toggles the swipe hint. INVISIBLE keeps the hint's layout space, so the list does
            // not move when it is hidden.
            case R.id.swipe_info_imageView:
                if (swipeTextView.getVisibility() == View.VISIBLE)
                    swipeTextView.setVisibility(View.INVISIBLE);
                else
                    swipeTextView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }


    /**
     * Fills the top summary labels from Session. When the plan's last installment is due at
     * delivery, that installment's Paid amount is left out of what is collected now, and the
     * difference is that amount minus Session.AmountCollected. Example: a total of 500 with 100
     * due at delivery gives 400 to collect, and with 350 collected the difference reads 50.
     */
    public void setTopAmountLabels(TextView amountToCollecTv, TextView paymentEnteredTv, TextView differenceTv, TextView amountCollectedTextView) {
        Context context = getActivity();
        double amountToCollect;
        if (Session.PaymentPlan.lastDueAtDelivery)

            amountToCollect = Session.PaymentPlan.getTotal().doubleValue() - Session.PaymentPlan.installments[Session.PaymentPlan.installments.length - 1].Paid.doubleValue();
        else
            amountToCollect = Session.PaymentPlan.getTotal().doubleValue();
        // A null collected amount counts as zero in the difference.
        double diff = amountToCollect - (Session.AmountCollected == null ? 0.00 : Session.AmountCollected.doubleValue());
        diff = Utils.getRoundedZero(diff);
        // Each label is the formatted amount, a line separator, then the caption.
        Spannable spannableString = new SpannableString(BaseOrderActivity.currency.format(amountToCollect) + DialogUtils.LineSeparator + context.getString(R.string.amount_to_collect));
        // The span covers exactly the formatted amount, so only the first line is shown 1.5 times
        // larger and the caption keeps its normal size.
        spannableString.setSpan(new RelativeSizeSpan(1.5f), 0, BaseOrderActivity.currency.format(amountToCollect).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        amountToCollecTv.setText(spannableString);

        // When nothing has been collected yet, the entered-payment label shows a dash instead of a
        // currency value.
        spannableString = new SpannableString((Session.AmountCollected == null ? "-" : BaseOrderActivity.currency.format(Session.AmountCollected.doubleValue())) + DialogUtils.LineSeparator + context.getString(R.string.payment_entered));
        spannableString.setSpan(new RelativeSizeSpan(1.5f), 0, BaseOrderActivity.currency.format(Session.AmountCollected.doubleValue()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        paymentEnteredTv.setText(spannableString);

        spannableString = new SpannableString(BaseOrderActivity.currency.format(diff) + DialogUtils.LineSeparator + context.getString(R.string.difference));
        spannableString.setSpan(new RelativeSizeSpan(1.5f), 0, BaseOrderActivity.currency.format(diff).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        differenceTv.setText(spannableString);


    }


    @Override
    public void doCancel(View v) {
        getActivity().onBackPressed();
    }


    /**
     * The card page's views live in the activity's view tree, so they are found through
     * getActivity(). They are kept in fields because validateAndSubmitCardPayment and its
     * confirmation callback read them after this method returns.
     */
    @Override
    public void doSaveCard(View v) {
        Log.d("AAAAAAA", "AAAAAA");

        amountTextView = getActivity().findViewById(R.id.fragment_payment_card_amount_TextView);
        expMonthTextView = getActivity().findViewById(R.id.fragment_payment_card_month_TextView);
        expYearTextView = getActivity().findViewById(R.id.fragment_payment_card_year_TextView);
        cardNumberTextView = getActivity().findViewById(R.id.fragment_payment_card_number_EditText);
        cardHolderNameEditText = getActivity().findViewById(R.id.fragment_payment_card_holder_name_EditText);
        zipcodeEditText = getActivity().findViewById(R.id.fragment_payment_card_zipcode_EditText);
        cardSchedule = getActivity().findViewById(R.id.fragment_payment_card_schedule_TextView);
        cardCvv = getActivity().findViewById(R.id.fragment_payment_card_cvv_EditText);

        validateAndSubmitCardPayment(v);

    }

    /**
     * Validation shows its own error dialog and returns false, so bad input goes no further. Valid
     * input goes straight to submitCardPayment unless the amount would push the collected total
     * past what is due. In that case only the positive button submits, and cancel just dismisses.
     * Any exception, including an amount the validator cannot parse, ends in an error dialog from
     * the host activity.
     */
    void validateAndSubmitCardPayment(View v) {
        try {
            if (vaildateCreditCardData(amountTextView, expMonthTextView, expYearTextView, cardNumberTextView,
                    cardSchedule,
                    cardHolderNameEditText,
                    zipcodeEditText,

                    cardCvv)) {
                if (isToShowDialog(amountTextView.getText().toString())) {
                    DialogUtils.getAlertDialog(getActivity(), -1, -1, R.string.exceed_payment_text, R.string.ok,
                        R.string.cancel, -1, (dialog, which) -> {
                            dialog.dismiss();
                            if (which == DialogInterface.BUTTON_POSITIVE)
                                submitCardPayment(v, amountTextView, expMonthTextView, expYearTextView, cardNumberTextView,
                                        cardHolderNameEditText,
                                        zipcodeEditText,
                                        cardSchedule,
                                        cardCvv);
                    }, null).show();
                } else {
                    submitCardPayment(v, amountTextView, expMonthTextView, expYearTextView, cardNumberTextView,
                            cardHolderNameEditText,
                            zipcodeEditText,
                            cardSchedule,
                            cardCvv);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ((OrderFormActivity) getActivity()).showError("Submit Payment failed:\n\n " + e.getMessage(), "Error Submitting Payment");
        }
    }

    /**
     * Turns a scheduled date into a year-month-day text for the scheduled field of a request. It
     * uses the device's default time zone, which matches the day comparison in IsCurrentDate.
     */
    private String formatScheduledDate(Date date) {
        SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
        return DATE_FORMAT.format(date);
    }

    private String getUnixGMTTimeStamp(Date date1) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT-0"));
        c.setTime(date1);
        Date date = c.getTime();
        return Long.toString(date.getTime() / 1000L);
    }

    /**
     * Same validate, warn and submit flow as the card save, but the check views stay local and the
     * dialog callback captures them. An exception here, such as a non-numeric amount thrown from
     * validation, is only logged, so the user sees no message.
     */
    @Override
    public void doSaveCheck(View v) {

        EditText amountTextView = getActivity().findViewById(R.id.fragment_payment_check_amount_edittext);
        EditText accountNameTextView = getActivity().findViewById(R.id.fragment_payment_check_account_name_editText);
        EditText routingNumberTextView = getActivity().findViewById(R.id.fragment_payment_check_routing_number_editText);
        EditText checkNumberTextView = getActivity().findViewById(R.id.fragment_payment_check_check_number_editText);
        EditText accountNumberTextView = getActivity().findViewById(R.id.fragment_payment_check_account_number_editText);
        TextView chequeScheduleTextView = getActivity().findViewById(R.id.fragment_payment_check_schedule_textview);


        try {
            if(validateDataForCheque(
                    amountTextView,
                    accountNameTextView,
                    routingNumberTextView,
                    checkNumberTextView,
                    accountNumberTextView,
                    chequeScheduleTextView)) {
                if (isToShowDialog(amountTextView.getText().toString())) {
                    DialogUtils.getAlertDialog(getActivity(), -1, -1, R.string.exceed_payment_text, R.string.ok,
                            R.string.cancel, -1, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (which == DialogInterface.BUTTON_POSITIVE)
                                        submitCheckPayment(v, amountTextView, accountNameTextView, routingNumberTextView,
                                                checkNumberTextView,
                                                accountNumberTextView,

                                                chequeScheduleTextView);
                                }
                            }, null).show();
                } else {
                    submitCheckPayment(v, amountTextView, accountNameTextView, routingNumberTextView,
                            checkNumberTextView,
                            accountNumberTextView,

                            chequeScheduleTextView);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
    }


    /**
     * Collects one entry per failing field and marks each one as selected with a red hint, while
     * clearing the marks on fields that pass. All failures are then reported together in one
     * dialog. Checks that depend on visibility or enabled state skip the fields that
     * showCheckPayment hides or locks for a copied account.
     */
    private boolean validateDataForCheque(
            EditText amountEditText,
            EditText accountNameEditText,
            EditText routingNumberEditText,
            EditText checkNumberEditText,
            EditText accountNumberEditText,
            TextView chequeScheduleTextView) {

        ArrayList<String> errors = new ArrayList<>();

        //amount
        if (amountEditText.getText().toString().replace(DOLLAR_SYMBOL, "").replaceAll(",", "").isEmpty() ||
                (!amountEditText.getText().toString().replace(DOLLAR_SYMBOL, "").replaceAll(",", "").isEmpty() &&
                        Double.parseDouble(amountEditText.getText().toString().replace(DOLLAR_SYMBOL, "").replaceAll(",", "")) == 0)) {
            amountEditText.setSelected(true);
            amountEditText.setHintTextColor(getResources().getColor(R.color.red));
            errors.add("Amount");
        } else if (!isDepositInBankSelected &&
                Double.parseDouble(amountEditText.getText().toString().replace(DOLLAR_SYMBOL, "").replaceAll(",", "")) < REMIT_MIN_VALUE) {
            amountEditText.setSelected(true);
            amountEditText.setHintTextColor(getResources().getColor(R.color.red));
            errors.add(getString(R.string.amount_can_not_be_less_than_1_for_remit_electronically_payment));
        } else if (!isDepositInBankSelected &&
                Double.parseDouble(amountEditText.getText().toString().replace(DOLLAR_SYMBOL, "").replaceAll(",", "")) > REMIT_MAX_VALUE) {
            amountEditText.setSelected(true);
            amountEditText.setHintTextColor(getResources().getColor(R.color.red));
            errors.add(getString(R.string.amount_can_not_be_greater_than_5000_for_remit_electronically_payment));
        } else {
            resetHintColor(amountEditText);
        }

        //account holder name
        if (accountNameEditText.getVisibility() == View.VISIBLE && accountNameEditText.getText().toString().isEmpty()) {
            accountNameEditText.setSelected(true);
            accountNameEditText.setHintTextColor(getResources().getColor(R.color.red));
            errors.add("Account Holder Name" );
        } else {
            resetHintColor(accountNameEditText);
        }


        boolean isValidRoutingNumber;
        String routingNumber = routingNumberEditText.getText().toString();
        // Routing rule by country. Canadian settings accept eight characters, or nine that start
        // with 0; otherwise exactly nine are needed. Only the length and the leading 0 are
        // checked, so 12345678 passes in Canada and fails elsewhere.
        if (PreferenceUtils.getInstance().isCanadian()) {
            isValidRoutingNumber = routingNumber.length() == 8 || (routingNumber.length() == 9 && routingNumber.startsWith("0"));
        } else {
            isValidRoutingNumber = routingNumber.length() == 9;
        }
        //Routing Number
        if ((routingNumberEditText.isEnabled() && routingNumberEditText.getVisibility() == View.VISIBLE && !isValidRoutingNumber)) {
            routingNumberEditText.setSelected(true);
            routingNumberEditText.setHintTextColor(getResources().getColor(R.color.red));
            errors.add("Routing Number");
        } else {
            resetHintColor(routingNumberEditText);
        }
        // A check number is required only for bank deposits. Electronic drafts accept an empty
        // one.
        if (checkNumberEditText.getText().toString().isEmpty() && isDepositInBankSelected) {
            checkNumberEditText.setSelected(true);
            checkNumberEditText.setHintTextColor(getResources().getColor(R.color.red));
            errors.add("check Number");

        } else {
            resetHintColor(checkNumberEditText);
        }

        //Account Number
        if (accountNumberEditText.getVisibility() == View.VISIBLE && accountNumberEditText.getText().toString().isEmpty()) {
            accountNumberEditText.setSelected(true);
            accountNumberEditText.setHintTextColor(getResources().getColor(R.color.red));
            errors.add("Account Number");
        } else {
            resetHintColor(accountNumberEditText);
        }

        if (errors.size() == 0)
            return true;
        else {
            StringBuilder sb = new StringBuilder(getString(R.string.we_found_some_errors) + DialogUtils.LineSeparator +
                getString((R.string.please_enter_valid_information)) + DialogUtils.LineSeparator);
            for (String error : errors) {
                sb.append(error);
                sb.append(", ");
            }

            // Each entry is followed by a comma and a space, and the substring ends at the last
            // separator, so failures on Amount and Account Number read "Amount, Account Number"
            // after the two heading lines.
            DialogUtils.getAlertDialog(getActivity(), -1, getString(R.string.error), sb.substring(0, sb.lastIndexOf(", ")),
                    R.string.ok, -1, -1,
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
     * Same collect-and-report pattern as the check validator. The amount must lie between
     * CREDIT_CARD_MIN_VALUE and CREDIT_CARD_MAX_VALUE. Month, year and CVV are required only for
     * manual entry. The card number needs at least 15 characters, whether typed, swiped or copied.
     */
    private boolean vaildateCreditCardData(EditText amountTextView, TextView expMonthTextView,
                                           TextView expYearTextView,
                                           EditText cardNumberTextView,
                                           TextView cardSchedule,
                                           EditText cardHolderNameEditText,
                                           EditText zipCodeEditTextView,

                                           EditText cardCvv) {
        ArrayList<String> errors = new ArrayList<>();

        //amount
        if (amountTextView.getText().toString().isEmpty() ||
                (amountTextView.getText().toString().replace(DOLLAR_SYMBOL, "").replaceAll(",", "").isEmpty())
                ||
                (Double.parseDouble(amountTextView.getText().toString().replace(DOLLAR_SYMBOL, "").replaceAll(",", "")) < CREDIT_CARD_MIN_VALUE)) {
            amountTextView.setSelected(true);
            amountTextView.setHintTextColor(getResources().getColor(R.color.red));
            errors.add(getString(R.string.amount_can_not_be_less_than_10_for_credit_card_payment));
        } else if (Double.parseDouble(amountTextView.getText().toString().replace(DOLLAR_SYMBOL, "").replaceAll(",", "")) > CREDIT_CARD_MAX_VALUE) {
            amountTextView.setSelected(true);
            amountTextView.setHintTextColor(getResources().getColor(R.color.red));
            errors.add(getString(R.string.amount_can_not_greater_than_5000_for_credit_card_payment));
        } else {
            resetHintColor(amountTextView);
        }

        //Exp Month
        if (expMonthTextView.getText().toString().isEmpty() && isManualSelected) {
            expMonthTextView.setSelected(true);
            expMonthTextView.setHintTextColor(getResources().getColor(R.color.red));
            errors.add("Month");
        } else {
            resetHintColor(expMonthTextView);
        }

        //CVV
        if (cardCvv.getText().toString().isEmpty() && isManualSelected) {
            cardCvv.setSelected(true);
            cardCvv.setHintTextColor(getResources().getColor(R.color.red));
            errors.add("Cvv");
        } else {
            resetHintColor(cardCvv);
        }

        //Exp Year
        if (expYearTextView.getText().toString().isEmpty() && isManualSelected) {
            expYearTextView.setSelected(true);
            expYearTextView.setHintTextColor(getResources().getColor(R.color.red));
            errors.add("Year");
        } else {
            resetHintColor(expYearTextView);
        }
        //Card Number
        if (!cardNumberTextView.getText().toString().isEmpty() && cardNumberTextView.getText().toString().length() >= 15) {

            resetHintColor(cardNumberTextView);
        } else {
            cardNumberTextView.setSelected(true);
            cardNumberTextView.setHintTextColor(getResources().getColor(R.color.red));
            errors.add("card Number");
        }
        //name
        if (cardHolderNameEditText.getVisibility() == View.VISIBLE && cardHolderNameEditText.getText().toString().isEmpty()) {
            cardHolderNameEditText.setSelected(true);
            cardHolderNameEditText.setHintTextColor(getResources().getColor(R.color.red));
            errors.add("Account Holder Name");
        } else {
            resetHintColor(cardHolderNameEditText);
        }
        //zipcode
        if (zipCodeEditTextView.getVisibility() == View.VISIBLE &&
                (
                        zipCodeEditTextView.getText().toString().isEmpty() ||
                                zipCodeEditTextView.getText().toString().length() < (PreferenceUtils.getInstance().isCanadian() ? 7 : 5)
                )) {
            zipCodeEditTextView.setSelected(true);
            zipCodeEditTextView.setHintTextColor(getResources().getColor(R.color.red));
            errors.add("Postal Code");
        } else {
            resetHintColor(zipCodeEditTextView);
        }


        if (errors.size() == 0)
            return true;
        else {
            StringBuilder sb = new StringBuilder(getString(R.string.we_found_some_errors) + DialogUtils.LineSeparator +
                getString((R.string.please_enter_valid_information)) + DialogUtils.LineSeparator);
            for (String error : errors) {
                sb.append(error);
                sb.append(", ");
            }

            DialogUtils.getAlertDialog(getActivity(), -1, getString(R.string.error), sb.substring(0, sb.lastIndexOf(", ")),
                    R.string.ok, -1, -1,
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
     * Clears both form flags, so submitPaymentListener leaves the check and card forms alone after
     * a cash payment. An empty or zero amount gets a plain alert and no request. Otherwise the
     * overpayment check may ask for confirmation before submitCashPayment.
     */
    @Override
    public void doSaveCash(View v) {
        isCardPayment = false;
        isCheckPayment = false;
        final TextView cashAmount = getActivity().findViewById(R.id.fragment_payment_cash_amount_textview);


        if (cashAmount.getText().toString().replace(DOLLAR_SYMBOL, "").replaceAll(",", "").isEmpty() ||
                (!cashAmount.getText().toString().replace(DOLLAR_SYMBOL, "").replaceAll(",", "").isEmpty() &&
                        Double.valueOf(cashAmount.getText().toString().replace(DOLLAR_SYMBOL, "").replaceAll(",", "")) == 0)) {
            cashAmount.setSelected(true);
            cashAmount.setHintTextColor(getResources().getColor(R.color.red));
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle("No cash amount entered.").setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();

        } else {
            if(isToShowDialog(cashAmount.getText().toString()))
            {
                DialogUtils.getAlertDialog(getActivity(),-1,-1,R.string.exceed_payment_text,R.string.ok,
                        R.string.cancel,-1,new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if(which==DialogInterface.BUTTON_POSITIVE)
                                    submitCashPayment(cashAmount);
                            }
                        },null).show();
            }
            else
            {
                submitCashPayment(cashAmount);
            }
        }

    }

    /**
     * Clearing cash only refills the amount on the current page through setAmountAfterSubmitCall;
     * the looked-up field is not changed here.
     */
    @Override
    public void doClearCash(View v) {
        TextView cashAmount = getActivity().findViewById(R.id.fragment_payment_cash_amount_textview);
        setAmountAfterSubmitCall();
    }

    /**
     * Empties the check form, then restores the customer's full name as account holder and
     * re-enables it. The name field is shown again only for electronic drafts, because deposits do
     * not use it.
     */
    @Override
    public void doClearCheck(View v) {
        clearCheckFieldsAfterSubmitPayment();
        EditText cardHolderNameTextView = getActivity().findViewById(R.id.fragment_payment_check_account_name_editText);
        cardHolderNameTextView.setText(Session.Customer.FirstName + " " + Session.Customer.LastName);
        setAmountAfterSubmitCall();
        cardHolderNameTextView.setEnabled(true);
        if (!isDepositInBankSelected) {
            cardHolderNameTextView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Empties and re-enables the check inputs, restores the schedule hint and sets
     * Session.CheckScheduled to null, so the next check goes out unscheduled. The account name is
     * not reset here; doClearCheck does that. submitPaymentListener also calls this after a check
     * response.
     */
    private void clearCheckFieldsAfterSubmitPayment() {
        EditText amountTextView = getActivity().findViewById(R.id.fragment_payment_check_amount_edittext);
        EditText routingNumberTextView = getActivity().findViewById(R.id.fragment_payment_check_routing_number_editText);
        EditText checkNumberTextView = getActivity().findViewById(R.id.fragment_payment_check_check_number_editText);
        EditText accountNumberTextView = getActivity().findViewById(R.id.fragment_payment_check_account_number_editText);
        TextView scheduleEditText = getActivity().findViewById(R.id.fragment_payment_check_schedule_textview);

        scheduleEditText.setText("");
        scheduleEditText.setHint(getString(R.string.check_schedule));
        amountTextView.setText("");
        routingNumberTextView.setText("");
        checkNumberTextView.setText("");
        accountNumberTextView.setText("");
        if (!isDepositInBankSelected) {
            EditText cardHolderNameTextView = getActivity().findViewById(R.id.fragment_payment_check_account_name_editText);
            cardHolderNameTextView.setVisibility(View.VISIBLE);
        }

        amountTextView.setEnabled(true);
        routingNumberTextView.setEnabled(true);
        checkNumberTextView.setEnabled(true);
        accountNumberTextView.setEnabled(true);

        Session.CheckScheduled = null;
    }

    /**
     * Resets the subscription bank-draft form to the customer's name with empty routing and
     * account numbers, and unlocks fields a copied account may have disabled. doSaveACHSub calls
     * it after building its request, so the request keeps the values read before the reset.
     */
    @Override
    public void doClearACHSub(View v) {
        EditText accountNameTextView = getActivity().findViewById(R.id.fragment_advantage_card_ach_account_name_edittext);
        EditText routingNumberTextView = getActivity().findViewById(R.id.fragment_advantage_card_ach_routing_number_edittext);
        EditText accountNumberTextView = getActivity().findViewById(R.id.fragment_advantage_card_ach_account_number_edittext);

        accountNameTextView.setText(Session.Customer.FirstName + " " + Session.Customer.LastName);
        routingNumberTextView.setText("");
        accountNumberTextView.setText("");
        accountNameTextView.setVisibility(View.VISIBLE);
        accountNameTextView.setEnabled(true);
        routingNumberTextView.setEnabled(true);
        accountNumberTextView.setEnabled(true);

    }

    /**
     * Resets the subscription card form, restores the customer's name and zip, and ends copy mode
     * by clearing Session.CopiedPayment. The pay-day text is only re-enabled, not emptied, so the
     * chosen day stays for the next entry.
     */
    @Override
    public void doClearCardSub(View v) {
        EditText cardNumberTextView = getActivity().findViewById(R.id.fragment_advantage_card_sub_card_number_textview);
        TextView monthTextView = getActivity().findViewById(R.id.fragment_advantage_card_sub_month_textview);
        TextView dateTextView = getActivity().findViewById(R.id.fragment_advantage_card_sub_pay_day_textview);
        TextView yearTextView = getActivity().findViewById(R.id.fragment_advantage_card_sub_year_textview);
        EditText zipCodeEditText = getActivity().findViewById(R.id.fragment_advantage_card_sub_zipcode_edit_text);
        EditText accountNameCreditEditText = getActivity().findViewById(R.id.fragment_advantage_card_sub_card_holder_name_edit_text);
        EditText cvvEt = getActivity().findViewById(R.id.fragment_advantage_card_sub_cvv_edit_text);

        cardNumberTextView.setText("");
        monthTextView.setText("");
        accountNameCreditEditText.setText(Session.Customer.FirstName + " " + Session.Customer.LastName);
        yearTextView.setText("");
        cvvEt.setText("");
        zipCodeEditText.setText(Session.Customer.Address.Zip);

        accountNameCreditEditText.setVisibility(View.VISIBLE);
        zipCodeEditText.setVisibility(View.VISIBLE);
        cardNumberTextView.setEnabled(true);
        monthTextView.setEnabled(true);
        dateTextView.setEnabled(true);
        cvvEt.setEnabled(true);
        zipCodeEditText.setEnabled(true);
        accountNameCreditEditText.setEnabled(true);
        yearTextView.setEnabled(true);
        Session.CopiedPayment = false;

    }

    /**
     * Clears the one-time card form, then restores the name and zip from the customer record and
     * makes them visible and editable again, undoing what showCardPayment did for a copied card.
     * Card number, expiry and CVV are unlocked only in manual mode; in swipe mode they stay as
     * they are.
     */
    @Override
    public void doClearCard(View v) {
        clearCardFieldsAfterSubmitPayment();
        EditText zipCodeEditText = getActivity().findViewById(R.id.fragment_payment_card_zipcode_EditText);
        EditText cardHolderNameTextView = getActivity().findViewById(R.id.fragment_payment_card_holder_name_EditText);
        TextView expMonthTextView = getActivity().findViewById(R.id.fragment_payment_card_month_TextView);
        TextView expYearTextView = getActivity().findViewById(R.id.fragment_payment_card_year_TextView);
        EditText cardNumberTextView = getActivity().findViewById(R.id.fragment_payment_card_number_EditText);
        EditText cvvNumberTextView = getActivity().findViewById(R.id.fragment_payment_card_cvv_EditText);

        zipCodeEditText.setVisibility(View.VISIBLE);
        cardHolderNameTextView.setVisibility(View.VISIBLE);

        cardHolderNameTextView.setText(Session.Customer.FirstName + " " + Session.Customer.LastName);
        cardHolderNameTextView.setHint(R.string.check_account_name);

        zipCodeEditText.setText(Session.Customer.Address.Zip);


        cardHolderNameTextView.setEnabled(true);
        zipCodeEditText.setEnabled(true);
        setAmountAfterSubmitCall();
        if (isManualSelected) {

            expMonthTextView.setEnabled(true);
            expYearTextView.setEnabled(true);
            cardNumberTextView.setEnabled(true);
            cvvNumberTextView.setEnabled(true);

        }


    }

    /**
     * Empties the amount, expiry, CVV and card number, restores the hints, re-enables amount and
     * schedule, and shows the name and zip again. It also drops Session.CardScheduled, ends copy
     * mode and restores isCopyAllowedForImmediateProcessing, so the next card starts fresh. Both
     * the card response listeners and doClearCard use it.
     */
    private void clearCardFieldsAfterSubmitPayment() {
        isCopyAllowedForImmediateProcessing = true;
        EditText amountTextView = getActivity().findViewById(R.id.fragment_payment_card_amount_TextView);
        TextView expYearTextView = getActivity().findViewById(R.id.fragment_payment_card_year_TextView);
        EditText cardNumberTextView = getActivity().findViewById(R.id.fragment_payment_card_number_EditText);
        EditText cvvNumberTextView = getActivity().findViewById(R.id.fragment_payment_card_cvv_EditText);

        TextView expMonthTextView = getActivity().findViewById(R.id.fragment_payment_card_month_TextView);
        TextView scheduleEditText = getActivity().findViewById(R.id.fragment_payment_card_schedule_TextView);

        scheduleEditText.setText("");
        scheduleEditText.setHint(getString(R.string.check_schedule));
        amountTextView.getText().clear();
        expMonthTextView.setText("");
        expMonthTextView.setHint(R.string.card_month);
        expYearTextView.setText("");
        expYearTextView.setHint(R.string.card_year);

        cvvNumberTextView.setText("");
        cvvNumberTextView.setHint("Cvv");
        cardNumberTextView.getText().clear();



        Session.CardScheduled = null;
        Session.CopiedPayment = false;
        amountTextView.setEnabled(true);
        scheduleEditText.setEnabled(true);
        getActivity().findViewById(R.id.fragment_payment_card_holder_name_EditText).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.fragment_payment_card_zipcode_EditText).setVisibility(View.VISIBLE);
    }


    /**
     * Loads a previously used card into the card page for reuse. It jumps to the card page, drops
     * any card schedule, switches the page to manual, fills the number and expiry and locks them.
     * Name and zip still get defaults but become INVISIBLE, which keeps their space while the
     * validator skips them. The reference id stored in Session is later put into the copied
     * authorization and cleared when that request is built.
     */
    @Override
    public void showCardPayment(String account, Integer expMonth, Integer expYear, Long referenceId, boolean isCopyAllowedForImmediateProcessing) {
        this.isCopyAllowedForImmediateProcessing = isCopyAllowedForImmediateProcessing;
        // Index 2 is the card page in the standard and advantage tab rows.
        mViewPager.setCurrentItem(2);
        Session.CardScheduled = null;
        TextView expMonthTextView = getActivity().findViewById(R.id.fragment_payment_card_month_TextView);
        TextView expYearTextView = getActivity().findViewById(R.id.fragment_payment_card_year_TextView);
        EditText cardNumberTextView = getActivity().findViewById(R.id.fragment_payment_card_number_EditText);
        EditText cardHolderNameTextView = getActivity().findViewById(R.id.fragment_payment_card_holder_name_EditText);
        EditText zipCodeTextView = getActivity().findViewById(R.id.fragment_payment_card_zipcode_EditText);
        TextView view = getActivity().findViewById(R.id.fragment_payment_card_schedule_TextView);
        if (mPagerAdapter != null)
            if (mPagerAdapter.getCreditCardPaymentFragment() != null)
                mPagerAdapter.getCreditCardPaymentFragment().resetManual();
        zipCodeTextView.setVisibility(View.INVISIBLE);
        cardHolderNameTextView.setVisibility(View.INVISIBLE);
        setDefaultName(cardHolderNameTextView);
        setDefaultZipCode(zipCodeTextView);

        expMonthTextView.setText("" + expMonth);
        expYearTextView.setText("" + expYear);


        cardNumberTextView.setText(account);
        cardNumberTextView.setEnabled(false);
        expYearTextView.setEnabled(false);
        expMonthTextView.setEnabled(false);
        cardHolderNameTextView.setEnabled(false);
        zipCodeTextView.setEnabled(false);
        Session.ReferenceId = referenceId;

    }

    /**
     * Loads a previous bank account into the check page. A payment type of EftRecord, in any
     * letter case, selects electronic mode; anything else selects deposit mode. The hidden account
     * name and the disabled routing field are then skipped by validateDataForCheque, leaving the
     * amount and account number checks.
     */
    @Override
    public void showCheckPayment(String accountName, String routingNumber, String accountNumber, Long referenceId, String paymentType) {

        // Index 1 is the check page in the standard and advantage tab rows.
        mViewPager.setCurrentItem(1);

        if (paymentType.equalsIgnoreCase("EftRecord")) {
            if (mPagerAdapter != null)
                if (mPagerAdapter.getCheckPaymentFragment() != null) mPagerAdapter.getCheckPaymentFragment().selectElectronicButton();
        } else {
            if (mPagerAdapter != null)
                if (mPagerAdapter.getCheckPaymentFragment() != null)  mPagerAdapter.getCheckPaymentFragment().selectDepositButton();
        }
        Session.CheckScheduled = null;
        EditText accountNameTextView = getActivity().findViewById(R.id.fragment_payment_check_account_name_editText);
        accountNameTextView.setVisibility(View.INVISIBLE);
        EditText routingNumberTextView = getActivity().findViewById(R.id.fragment_payment_check_routing_number_editText);
        EditText accountNumberTextView = getActivity().findViewById(R.id.fragment_payment_check_account_number_editText);
        TextView view = getActivity().findViewById(R.id.fragment_payment_check_schedule_textview);

        accountNameTextView.setText(accountName);
        routingNumberTextView.setText(routingNumber);
        accountNumberTextView.setText(accountNumber);

        routingNumberTextView.setEnabled(false);
        accountNumberTextView.setEnabled(false);
        accountNameTextView.setEnabled(false);
        Session.ReferenceId = referenceId;

    }


    /**
     * Prepares a copied subscription payment and refuses with an error when the order has neither
     * advantage access nor advantage-only. Values go into Session.advSubParams in a fixed order:
     * routing, account number, account for ACH, and month, year, account for a card. doSaveACHSub
     * reads routing from index 0 and the account number from index 1. SubCopyPaymentType records
     * which order was used.
     */
    @Override
    public void showAdvantagePayment(boolean isAch,
                                     String routingNumber,
                                     String accountNumber,
                                     Double amount,
                                     String account,
                                     Integer expMonth,
                                     Integer expYear, Long referenceId) {
        if (!Session.AdvantageAccess && !Session.AdvantageOnly) {
            ((OrderFormActivity) getActivity()).showError("No Advantage Subscription Information Available", "Error");
            return;
        }

        ArrayList<String> params = new ArrayList<>();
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
        // Index 3 is the advantage page in the standard and advantage rows. The adapter is
        // refreshed before the advantage page is told to show the copied values.
        mViewPager.setCurrentItem(3);
        mPagerAdapter.notifyDataSetChanged();
        mPagerAdapter.getAdvantageSubFrag().showCopiedData();


    }

    /**
     * The picker learns from dialogFor which form it serves. The card variant also passes whether
     * a copied card may be processed immediately.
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

    @Override
    public void showCheckDatePickerDialog(View v) {
        DialogFragment newFragment = new DatePickerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("dialogFor", "check");
        newFragment.setArguments(bundle);
        newFragment.show(getChildFragmentManager(), "datePicker");
    }


    /**
     * Submits a recurring subscription bank draft with amount zero. recurringBillingDay comes from
     * the leading digits of the pay-day text. The copied branch adds Session.ReferenceId and an
     * empty holder name, then clears the reference and copy flag. The fresh branch sends the typed
     * name. Both flag the request as a subscription, reset the form and submit through
     * submitAdvantageSubscriptionPaymentListener.
     */
    @Override
    public void doSaveACHSub(View v) {
        isCardPayment = false;
        isCheckPayment = false;
        hideSoftKeyboard();
        TextView dateTextView = getActivity().findViewById(R.id.fragment_advantage_card_ach_pay_day_textview);

        EditText accountNameTextView = getActivity().findViewById(R.id.fragment_advantage_card_ach_account_name_edittext);
        EditText routingNumberTextView = getActivity().findViewById(R.id.fragment_advantage_card_ach_routing_number_edittext);
        EditText accountNumberTextView = getActivity().findViewById(R.id.fragment_advantage_card_ach_account_number_edittext);

        if (validateAchData(dateTextView, accountNameTextView, routingNumberTextView, accountNumberTextView)) {
            if (Session.CopiedPayment) {

                String selectedDate = dateTextView.getText().toString();
                // Example: pay-day text that starts with 15 gives 15, and text that starts with 5
                // followed by a non-digit gives 5.
                int dateToSend = getDayOfMonthInteger(selectedDate);
                if (Session.isLeadProduct)
                    dateToSend = getDayOfMonthInteger(selectedDate);
                SubmitScheduledPaymentRequestObject<CopiedElectronicPaymentAuthorization> request = new SubmitScheduledPaymentRequestObject<CopiedElectronicPaymentAuthorization>();
                CopiedElectronicPaymentAuthorization auth = new CopiedElectronicPaymentAuthorization();
                PaymentElectronicBankDraft eftRecord = new PaymentElectronicBankDraft();

                auth.referenceId = Session.ReferenceId;
                // The zero amount marks this as the subscription entry; validateStep later looks
                // for a zero-amount recurring item to confirm it was recorded.
                auth.amount = 0.00d;
                auth.type = "eftRecord";

                auth.eftRecord = eftRecord;
                auth.currencyLiteral = PreferenceUtils.getInstance().getCurrency();

                if (Session.advSubParams != null && accountNameTextView == null) {
                    eftRecord.accountNumber = Session.advSubParams.get(1);
                    eftRecord.draftNumber = "0";
                    eftRecord.routingNumber = Session.advSubParams.get(0);
                    eftRecord.accountHolderName = "";
                    Session.CopiedPayment = false;
                    Session.advSubParams = null;
                } else {
                    eftRecord.accountNumber = accountNumberTextView.getText().toString();
                    eftRecord.draftNumber = "0";
                    eftRecord.routingNumber = routingNumberTextView.getText().toString();
                    eftRecord.accountHolderName = "";
                }

                request.submitPaymentAuthorizationRequest.recordOfSaleId = Session.RecordOfSale;
                request.submitPaymentAuthorizationRequest.recurringBillingDay = dateToSend;
                request.submitPaymentAuthorizationRequest.paymentAuthorization = auth;
                request.submitPaymentAuthorizationRequest.isRecurring = true;

                Session.ReferenceId = null;
                Session.CopiedPayment = false;

                // The request is handed over only through these Session fields; SubmitPayment
                // itself gets no request argument.
                Session.ScheduledPaymentRequest = request;
                Session.PaymentRequestIsSubscription = true;
                // The form is reset before the network call, which is harmless because the request
                // already holds the values.
                doClearACHSub(v);
                WebServicesClient.SubmitPayment(getActivity(), submitAdvantageSubscriptionPaymentListener);

            } else {
                String selectedDate = dateTextView.getText().toString();
                int dateToSend = getDayOfMonthInteger(selectedDate);
                if (Session.isLeadProduct)
                    dateToSend = getDayOfMonthInteger(selectedDate);

                SubmitScheduledPaymentRequestObject<ElectronicPaymentAuthorization> request = new SubmitScheduledPaymentRequestObject<ElectronicPaymentAuthorization>();
                ElectronicPaymentAuthorization auth = new ElectronicPaymentAuthorization();

                PaymentElectronicBankDraft eftRecord = new PaymentElectronicBankDraft();
                auth.amount = 0.00d;
                auth.type = "eftRecord";
                auth.currencyLiteral = PreferenceUtils.getInstance().getCurrency();
                eftRecord.accountNumber = accountNumberTextView.getText().toString();
                eftRecord.draftNumber = Integer.valueOf(0).toString();
                eftRecord.routingNumber = routingNumberTextView.getText().toString();
                eftRecord.accountHolderName = accountNameTextView.getText().toString();
                auth.eftRecord = eftRecord;
                request.submitPaymentAuthorizationRequest.recordOfSaleId = Session.RecordOfSale;
                request.submitPaymentAuthorizationRequest.recurringBillingDay = dateToSend;
                request.submitPaymentAuthorizationRequest.paymentAuthorization = auth;
                request.submitPaymentAuthorizationRequest.isRecurring = true;



                Session.ScheduledPaymentRequest = request;
                Session.PaymentRequestIsSubscription = true;
                doClearACHSub(v);
                WebServicesClient.SubmitPayment(getActivity(), submitAdvantageSubscriptionPaymentListener);

            }
        }
    }

    /**
     * Requires a pay day and an account number. The account name is checked only while visible,
     * and the routing number only while enabled and visible, with the same country rule as the
     * check form. Failures go into one combined dialog.
     */
    private boolean validateAchData(
            TextView dateTextView,
            EditText accountNameTextView,
            EditText routingNumberTextView,
            EditText accountNumberTextView) {


        ArrayList<String> errors = new ArrayList<>();

        //Date select
        if (dateTextView.getText().toString().isEmpty()) {
            dateTextView.setSelected(true);
            dateTextView.setHintTextColor(getResources().getColor(R.color.red));
            errors.add("Date");
        } else {
            resetHintColor(dateTextView);
        }

        boolean isValidRoutingNumber;
        String routingNumber = routingNumberTextView.getText().toString();
        if (PreferenceUtils.getInstance().isCanadian()) {
            isValidRoutingNumber = routingNumber.length() == 8 || (routingNumber.length() == 9 && routingNumber.startsWith("0"));
        } else {
            isValidRoutingNumber = routingNumber.length() == 9;
        }

        //Routing Number
        if ((routingNumberTextView.isEnabled() && routingNumberTextView.getVisibility() == View.VISIBLE && !isValidRoutingNumber)) {
            routingNumberTextView.setSelected(true);
            routingNumberTextView.setHintTextColor(getResources().getColor(R.color.red));
            errors.add("Routing Number");
        } else {
            resetHintColor(routingNumberTextView);
        }

        //Account Number
        if (accountNumberTextView.getText().toString().isEmpty()) {
            accountNumberTextView.setSelected(true);
            accountNumberTextView.setHintTextColor(getResources().getColor(R.color.red));
            errors.add("Account Number");
        } else {
            resetHintColor(accountNumberTextView);
        }

        //Account Name
        if (accountNameTextView.getVisibility() == View.VISIBLE && accountNameTextView.getText().toString().isEmpty()) {
            accountNameTextView.setSelected(true);
            accountNameTextView.setHintTextColor(getResources().getColor(R.color.red));
            errors.add("Account Name");
        } else {
            resetHintColor(accountNameTextView);
        }

        if (errors.size() == 0)
            return true;
        else {
            StringBuilder sb = new StringBuilder(getString(R.string.we_found_some_errors) + DialogUtils.LineSeparator +
                getString((R.string.please_enter_valid_information)) + DialogUtils.LineSeparator);
            for (String error : errors) {
                sb.append(error);
                sb.append(", ");
            }

            DialogUtils.getAlertDialog(getActivity(), -1, getString(R.string.error), sb.substring(0, sb.lastIndexOf(", ")),
                    R.string.ok, -1, -1,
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
     * Decides whether the payment step can be left. With no list loaded it returns false silently.
     * Otherwise it sums the listed amounts and compares the sum with the plan's agreed paid
     * amount, stopping with a message when less has been paid. Advantage orders also need a
     * zero-amount recurring entry. Advantage and lead orders then need the access token: the first
     * pass requests it and returns false, and the token listener calls gotoNext again.
     */
    public boolean validateStep() {
        boolean advantagePaymentMade = false;
        if (mTransAdapter != null) {
            BigDecimal paid = new BigDecimal(0);
            for (int i = 0; i < mTransAdapter.getCount(); i++) {
                TransactionListItem item = (TransactionListItem) mTransAdapter.getItem(i);
                // The sum covers the items paymentListListener chose to show, and it ignores each
                // item's response code.
                paid = paid.add(new BigDecimal(item.amount.doubleValue()));
                // A zero-amount recurring entry is the subscription payment
                if (item.amount.doubleValue() == 0.0 && item.status != null && item.status.contains("ecurring:")) {
                    advantagePaymentMade = true;
                }
            }
            // Both sides are formatted through BaseOrderActivity.decimalFormat and parsed back, so
            // they compare at the same precision. Example: items of 40 and 60 against an agreed
            // 100 pass, while 40 alone fails.
            double amountPaid = Double.parseDouble(BaseOrderActivity.decimalFormat.format(paid.doubleValue()));
            double amountTotal = Double.parseDouble(BaseOrderActivity.decimalFormat.format(Session.PaymentPlan.getAmountPaid().doubleValue()));
            if (amountPaid < amountTotal) {
                new AlertDialog.Builder(getActivity()).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setMessage(R.string.payments_collected_do_not_equal_the_agreed_upon_amount_to_be_paid).show();
                return false;
            }
            if (Session.AdvantageAccess && !advantagePaymentMade) {
                new AlertDialog.Builder(getActivity()).setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setMessage("Please provide Subscription Payment information").show();
                return false;
            }
            // Advantage access takes precedence. A lead order without it reaches the same token
            // request through the next check.
            if (Session.AdvantageAccess && !accessStepCompleted) {
                WebServicesClient.GetSubscriptionAccessToken(getActivity(), Session.OrderId.toString(), generateSubscriptionAccessTokenListener);
                return false;
            }
            if (Session.isLeadProduct && !accessStepCompleted) {
                WebServicesClient.GetSubscriptionAccessToken(getActivity(), Session.OrderId.toString(), generateSubscriptionAccessTokenListener);
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Handles the subscription submit. A zero result code clears schedule and copy state. For a
     * lead order it also unlocks cash, check and card, disables the lead tab, moves to the cash
     * page and sets paymentVerified. A nonzero code shows the server's reason. In both cases the
     * list is reloaded, so validateStep can see the new recurring entry.
     */
    protected HttpTaskListener submitAdvantageSubscriptionPaymentListener = new HttpTaskListener() {

        @Override
        public void Success(String message) {

            Gson gson = new Gson();
            JSONObject json = null;

            try {
                json = new JSONObject(message);
            } catch (JSONException e) {
            }
            // If the response key is missing, paymentResponse stays null. The toString call in the
            // last try block then throws, and that block reports the failure.
            Object paymentResponse = null;
            try {
                paymentResponse = json.get("submitPaymentAuthorizationResponse");
            } catch (JSONException e) {

            }
            try {
                SubmitPaymentResponse response = gson.fromJson(paymentResponse.toString(), SubmitPaymentResponse.class);

                if (response.result.code.longValue() == 0) {
                    Session.CardScheduled = null;
                    Session.CheckScheduled = null;
                    Session.CopiedPayment = false;
                    if (Session.isLeadProduct) {
                        leadTextView.setSelected(false);
                        leadTextView.setEnabled(false);
                        cashTextView.setEnabled(true);
                        checkTextView.setEnabled(true);
                        creditTextView.setEnabled(true);
                        // Index 1 is cash in the lead layout, so a lead order moves on to its
                        // one-time payments as soon as the subscription is recorded.
                        mViewPager.setCurrentItem(1);
                        PaymentFragment.paymentVerified=true;

                    }
                } else {
                    ((OrderFormActivity) getActivity()).showError("Submit Payment failed:\n\n " + response.result.reason,
                            "Error Submitting Payment");
                }
                // Reloaded whether or not the result code was zero, so totals and the recurring
                // entry stay current.
                WebServicesClient.RetrievePaymentTransactionList(getActivity(), paymentListListener, Session.RecordOfSale);
            } catch (Exception ex) {
                ((OrderFormActivity) getActivity()).showError("Submit Payment failed:\n\n " + ex.getMessage(), "Error Submitting Payment");
            }
        }

        @Override
        public void Fail(String message) {
            showErrorMessage();
        }

        // The overload with a code and message hands them to BaseActivity.manageSessionExpire, as
        // in every listener in this class.
        @Override
        public void Fail(Pair<Integer, String> message) {
            ((BaseActivity) getActivity()).manageSessionExpire(message);
        }
    };

    /**
     * Submits a recurring subscription card payment with amount zero and a billing day taken from
     * the pay-day text. The copied branch sends Session.ReferenceId with an empty holder name,
     * skips a non-numeric expiry without failing, and then ends copy mode. The fresh branch sends
     * the typed holder name. Every card request built in this class uses the fixed card type
     * literal VISA.
     */
    @Override
    public void doSaveCardSub(View v) {
        isCardPayment = false;
        isCheckPayment = false;
        hideSoftKeyboard();
        TextView dateTextView = getActivity().findViewById(R.id.fragment_advantage_card_sub_pay_day_textview);

        TextView expMonthTextView = getActivity().findViewById(R.id.fragment_advantage_card_sub_month_textview);
        TextView expYearTextView = getActivity().findViewById(R.id.fragment_advantage_card_sub_year_textview);
        EditText cardNumberTextView = getActivity().findViewById(R.id.fragment_advantage_card_sub_card_number_textview);
        EditText holderName = getActivity().findViewById(R.id.fragment_advantage_card_sub_card_holder_name_edit_text);
        EditText zip = getActivity().findViewById(R.id.fragment_advantage_card_sub_zipcode_edit_text);
        EditText cvvEt = getActivity().findViewById(R.id.fragment_advantage_card_sub_cvv_edit_text);


        if (validateCardSubData(dateTextView, expMonthTextView, expYearTextView, cardNumberTextView, holderName, zip, cvvEt)) {
            // Copy mode comes from Session, where showAdvantagePayment set it, not from the form
            // itself.
            if (Session.CopiedPayment) {
                String selectedDate = dateTextView.getText().toString();
                int dateToSend = getDayOfMonthInteger(selectedDate);

                if (Session.isLeadProduct)
                    dateToSend = getDayOfMonthInteger(selectedDate);

                SubmitScheduledPaymentRequestObject<CopiedCreditCardPaymentAuthorization> request = new SubmitScheduledPaymentRequestObject<CopiedCreditCardPaymentAuthorization>();

                CopiedCreditCardPaymentAuthorization auth = new CopiedCreditCardPaymentAuthorization();
                auth.amount = 0.00;
                auth.type = "PaymentCard";
                auth.referenceId = Session.ReferenceId;
                auth.currencyLiteral = PreferenceUtils.getInstance().getCurrency();
                PaymentCard card = new PaymentCard();
                card.accountNumber = cardNumberTextView.getText().toString();
                card.cardholderName = "";
                card.cvv2 = cvvEt.getText().toString();
                try {
                    card.expirationMonth = Long.parseLong(expMonthTextView.getText().toString());
                    card.expirationYear = Long.parseLong(expYearTextView.getText().toString());
                } catch (Exception e) {

                }
                card.type = "VISA";
                auth.paymentCard = card;
                request.submitPaymentAuthorizationRequest.paymentAuthorization = auth;
                request.submitPaymentAuthorizationRequest.recurringBillingDay = dateToSend;
                request.submitPaymentAuthorizationRequest.recordOfSaleId = Session.RecordOfSale;
                request.submitPaymentAuthorizationRequest.isRecurring = true;

                Session.ReferenceId = null;
                Session.CopiedPayment = false;

                Session.ScheduledPaymentRequest = request;
                Session.PaymentRequestIsSubscription = true;
                // The form is reset only after the request has been built and stored in Session.
                doClearCardSub(v);
                WebServicesClient.SubmitPayment(getActivity(), submitAdvantageSubscriptionPaymentListener);
            } else {
                String selectedDate = dateTextView.getText().toString();
                int dateToSend = getDayOfMonthInteger(selectedDate);

                if (Session.isLeadProduct)
                    dateToSend = getDayOfMonthInteger(selectedDate);

                SubmitScheduledPaymentRequestObject<CreditCardPaymentAuthorization> request = new SubmitScheduledPaymentRequestObject<CreditCardPaymentAuthorization>();
                CreditCardPaymentAuthorization auth = new CreditCardPaymentAuthorization();
                auth.amount = 0.00;
                auth.type = "PaymentCard";
                auth.currencyLiteral = PreferenceUtils.getInstance().getCurrency();
                PaymentCard card = new PaymentCard();
                card.accountNumber = cardNumberTextView.getText().toString();
                card.cardholderName = holderName.getText().toString();
                card.expirationMonth = Long.parseLong(expMonthTextView.getText().toString());
                card.expirationYear = Long.parseLong(expYearTextView.getText().toString());
                card.type = "VISA";
                card.cvv2 = cvvEt.getText().toString();
                auth.paymentCard = card;
                request.submitPaymentAuthorizationRequest.paymentAuthorization = auth;
                request.submitPaymentAuthorizationRequest.isRecurring = true;
                request.submitPaymentAuthorizationRequest.recurringBillingDay = dateToSend;
                request.submitPaymentAuthorizationRequest.recordOfSaleId = Session.RecordOfSale;

                Session.ScheduledPaymentRequest = request;
                Session.PaymentRequestIsSubscription = true;
                doClearCardSub(v);
                WebServicesClient.SubmitPayment(getActivity(), submitAdvantageSubscriptionPaymentListener);
            }
        }
    }

    /**
     * Every check applies whatever the entry mode: pay day, month, year, a card number of at least
     * 15 characters and a CVV of at least three. Name and postal code are checked only while
     * visible, with the same country rule for postal length as the one-time card form.
     */
    private boolean validateCardSubData(TextView dateTextView,
                                        TextView expMonthTextView,
                                        TextView expYearTextView,
                                        EditText cardNumberTextView,
                                        EditText name,
                                        EditText zip,
                                        EditText cvvEt) {
        ArrayList<String> errors = new ArrayList<>();

        //Date select
        if (dateTextView.getText().toString().isEmpty()) {
            dateTextView.setSelected(true);
            dateTextView.setHintTextColor(getResources().getColor(R.color.red));
            errors.add("Date");
        } else {
            resetHintColor(dateTextView);
        }

        //name
        if (name.getVisibility() == View.VISIBLE && name.getText().toString().isEmpty()) {
            name.setSelected(true);
            name.setHintTextColor(getResources().getColor(R.color.red));
            errors.add("Name");
        } else {
            resetHintColor(name);
        }

        //Zip Code
        if (zip.getVisibility() == View.VISIBLE &&
                (zip.getText().toString().isEmpty() ||
                        zip.getText().toString().length() < (PreferenceUtils.getInstance().isCanadian() ? 7 : 5))) {
            zip.setSelected(true);
            zip.setHintTextColor(getResources().getColor(R.color.red));
            errors.add("Postal Code");
        } else {
            resetHintColor(zip);
        }


        //MONTH
        if (expMonthTextView.getText().toString().isEmpty()) {
            expMonthTextView.setSelected(true);
            expMonthTextView.setHintTextColor(getResources().getColor(R.color.red));
            errors.add("Month");
        } else {
            resetHintColor(expMonthTextView);
        }

        //Year
        if (expYearTextView.getText().toString().isEmpty()) {
            expYearTextView.setSelected(true);
            expYearTextView.setHintTextColor(getResources().getColor(R.color.red));
            errors.add("Year");
        } else {
            resetHintColor(expYearTextView);
        }

        //Card Number
        if (!cardNumberTextView.getText().toString().isEmpty() && cardNumberTextView.getText().toString().length() >= 15) {

            resetHintColor(cardNumberTextView);
        } else {
            cardNumberTextView.setSelected(true);
            cardNumberTextView.setHintTextColor(getResources().getColor(R.color.red));
            errors.add("Card Number");
        }

        //CVV
        if (TextUtils.isEmpty(cvvEt.getText().toString()) || (cvvEt.getText().toString().length() < 3)) {

            cvvEt.setSelected(true);
            cvvEt.setHintTextColor(getResources().getColor(R.color.red));
            errors.add("CVV");
        } else {
            resetHintColor(cvvEt);
        }

        if (errors.size() == 0)
            return true;
        else {

            StringBuilder sb = new StringBuilder(getString(R.string.we_found_some_errors) + DialogUtils.LineSeparator +
                getString((R.string.please_enter_valid_information)) + DialogUtils.LineSeparator);
            for (String error : errors) {
                sb.append(error);
                sb.append(", ");
            }

            DialogUtils.getAlertDialog(getActivity(), -1, getString(R.string.error), sb.substring(0, sb.lastIndexOf(", ")),
                    R.string.ok, -1, -1,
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
     * Forwards the swipe direction and row position to mTransAdapter.showOption. A list load must
     * already have built the adapter.
     */
    public void showOrHideOption(boolean isOptionToShow, int position) {
        mTransAdapter.showOption(isOptionToShow, position);
    }


    /*
     * Rest endpoint methods
     */

    protected HttpTaskListener confirmOrderResponseListener = new HttpTaskListener() {

        // After the server confirms the order, steps 4 and 5 are both recorded as reached before
        // the confirmation fragment replaces this one.
        @Override
        public void Success(String message) {
            Log.d(TAG, message);
            // Confirmation page has been reached
            Session.StepsReached[4] = true;
            Session.StepsReached[5] = true;
            goToConfirmation();
        }

        @Override
        public void Fail(String message) {
            showErrorMessage();
        }

        @Override
        public void Fail(Pair<Integer, String> message) {
            ((BaseActivity) getActivity()).manageSessionExpire(message);
        }
    };

    /**
     * Handles every one-time payment response. Schedule and copy state are cleared and the form
     * named by isCheckPayment or isCardPayment is emptied before the result code is read. The
     * entered data is therefore gone whether or not the server accepted it. The list reload then
     * refreshes the totals.
     */
    protected HttpTaskListener submitPaymentListener = new HttpTaskListener() {

        @Override
        public void Success(String message) {
            Gson gson = new Gson();
            JSONObject json = null;

            try {
                json = new JSONObject(message);
            } catch (JSONException e) {
            }
            Object paymentResponse = null;
            try {
                paymentResponse = json.get("submitPaymentAuthorizationResponse");
            } catch (JSONException e) {

            }

            try {


                final SubmitPaymentResponse response = gson.fromJson(paymentResponse.toString(), SubmitPaymentResponse.class);
                // Reset the entered payment and refresh the list; report a failed result code.
                Session.CardScheduled = null;
                Session.CheckScheduled = null;
                Session.CopiedPayment = false;
                // The flags decide which form to empty; a cash payment set both to false, so
                // neither form is touched.
                if (isCheckPayment == true) {
                    clearCheckFieldsAfterSubmitPayment();
                    isCheckPayment = false;
                }

                if (isCardPayment == true) {
                    clearCardFieldsAfterSubmitPayment();
                    isCardPayment = false;
                }

                WebServicesClient.RetrievePaymentTransactionList(getActivity(), paymentListListener, Session.RecordOfSale);
                if (response.result.code.longValue() != 0) {
                    ((OrderFormActivity) getActivity()).showError("Submit Payment failed:\n\n " + response.result.reason, "Error Submitting Payment");

                }
                // For a lead order the highlight moves from the lead tab to cash. paymentVerified
                // is not changed here.
                if (Session.isLeadProduct) {
                    leadTextView.setSelected(false);
                    cashTextView.setSelected(true);
                }
            } catch (Exception ex) {
                ((OrderFormActivity) getActivity()).showError("Submit Payment failed:\n\n " + ex.getMessage(), "Error Submitting Payment");
            }
        }

        // On failure the form keeps its data. Only the flags are reset and the current page's
        // amount is refilled before the generic error message.
        @Override
        public void Fail(String message) {
            if (isCheckPayment == true) {
                isCheckPayment = false;
            }

            if (isCardPayment == true) {
                isCardPayment = false;
            }
            // submitCashPayment empties its field before sending, so refilling puts an amount back
            // in view after a failed submit.
            setAmountAfterSubmitCall();
            showErrorMessage();
        }

        @Override
        public void Fail(Pair<Integer, String> message) {
            if (isCheckPayment == true) {
                isCheckPayment = false;
            }

            if (isCardPayment == true) {
                isCardPayment = false;
            }
            setAmountAfterSubmitCall();
            ((BaseActivity) getActivity()).manageSessionExpire(message);
        }
    };

    /**
     * Stores the subscription confirmation link from the response in Session, marks the access
     * step done and calls gotoNext again. The second validateStep pass then reaches ConfirmOrder.
     * A response without subscriptionConfirmationUri throws JSONException and shows an error,
     * leaving accessStepCompleted false so the next tap asks again.
     */
    protected HttpTaskListener generateSubscriptionAccessTokenListener = new HttpTaskListener() {
        @Override
        public void Success(String message) {

            JSONObject json = null;
            try {
                json = new JSONObject(message);
                Session.SubscriptionConfirmationUri = (String) json.get("subscriptionConfirmationUri");
                accessStepCompleted = true;
                // mTransactionList is passed only because gotoNext takes a view argument.
                gotoNext(mTransactionList);
                Log.d("AccessJson", json + " " + Session.SubscriptionConfirmationUri);

            } catch (JSONException e) {
                ((OrderFormActivity) getActivity()).showError("Failed to Retrieve Access Token", "");
            }
        }

        @Override
        public void Fail(String message) {
            showErrorMessage();
        }

        @Override
        public void Fail(Pair<Integer, String> message) {
            ((BaseActivity) getActivity()).manageSessionExpire(message);
        }
    };

    /**
     * Handles the swiped-card response from the card reader helper. The save button disabled by
     * submitCardPayment is re-enabled first in every outcome. Unparsable JSON shows an error and
     * stops. The card form is cleared when isCardPayment is set.
     */
    protected HttpTaskListener submitRoamPaymentListener = new HttpTaskListener() {
        @Override
        public void Success(String message) {
            enableSwipeSaveButton();
            Gson gson = new Gson();
            JSONObject json = null;

            try {
                json = new JSONObject(message);
            } catch (JSONException e) {
                ((OrderFormActivity) getActivity()).showError("Submit Payment failed:\n\n " + e.getMessage(), "Error Submitting Payment");
                return;
            }
            Object paymentResponse = null;
            try {
                paymentResponse = json.get("submitPaymentAuthorizationResponse");
            } catch (JSONException e) {

            }

            try {
                final SubmitPaymentResponse response = gson.fromJson(paymentResponse.toString(), SubmitPaymentResponse.class);
                if (isCardPayment) {
                    clearCardFieldsAfterSubmitPayment();
                    isCardPayment = false;
                }

                // A zero code shows a success alert, and the list reloads only when that alert is
                // dismissed with Okay. A nonzero code reloads the list at once without a message.
                if (response.result.code.longValue() == 0) {
                    new AlertDialog.Builder(getActivity()).setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            WebServicesClient.RetrievePaymentTransactionList(getActivity(), paymentListListener, Session.RecordOfSale);
                            dialog.cancel();
                        }
                    }).setTitle("Payment Success").setMessage("Payment sent to AppAdvantage").show();
                } else {
                    WebServicesClient.RetrievePaymentTransactionList(getActivity(), paymentListListener, Session.RecordOfSale);
                }
            } catch (Exception ex) {
                ((OrderFormActivity) getActivity()).showError("Submit Payment failed:\n\n " + ex.getMessage(), "Error Submitting Payment");
            }
        }

        @Override
        public void Fail(String message) {
            enableSwipeSaveButton();
            if (isCardPayment) {
                isCardPayment = false;
            }

            setAmountAfterSubmitCall();
            showErrorMessage();
        }

        @Override
        public void Fail(Pair<Integer, String> message) {
            enableSwipeSaveButton();
            if (isCardPayment) {
                isCardPayment = false;
            }

            setAmountAfterSubmitCall();
            ((BaseActivity) getActivity()).manageSessionExpire(message);
        }
    };


    /**
     * After a successful delete, the list and totals reload only when the user taps Okay on the
     * alert, so until then the deleted row is still shown.
     */
    protected HttpTaskListener deletePaymentListener = new HttpTaskListener() {

        @Override
        public void Success(String message) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    WebServicesClient.RetrievePaymentTransactionList(getActivity(), paymentListListener, Session.RecordOfSale);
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
        public void Fail(Pair<Integer, String> message) {
            {
                ((BaseActivity) getActivity()).manageSessionExpire(message);
            }
        }
    };


    /**
     * Rebuilds the totals and the list from the server's transactions. Session.AmountCollected
     * restarts at zero and adds the amount of every item that has a status and a response code of
     * 0. Example: an accepted item of 100, an item of 50 with a nonzero code and a zero recurring
     * item give an AmountCollected of 100.
     */
    protected HttpTaskListener paymentListListener = new HttpTaskListener() {
        @Override
        public void Success(String message) {
            TransactionList list = new TransactionList();
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                @Override
                public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                    return new Date();
                }
            });

            Gson gson = builder.create();
            JSONObject jsonObjectRecieved = null;
            try {
                jsonObjectRecieved = new JSONObject(message);
                Log.d(TAG,"PAyment list:-" +  message);
            } catch (JSONException e) {
            }

            try {
                Object listResponse = jsonObjectRecieved.get("retrievePaymentTransactionListResponse");

                TransactionList result = gson.fromJson(listResponse.toString(), TransactionList.class);
                ArrayList<TransactionListItem> shownItems = new ArrayList<>();
                int index = -1;

                // Reset before summing, so repeated reloads do not count a payment twice.
                Session.AmountCollected = BigDecimal.ZERO;

                // index follows the loop, so the amount is read from the same array slot as item.
                for (TransactionListItem item : result.pointOfSalePaymentTransactionInfos) {
                    index++;
                    if (item != null) {
                                if (item.status != null) {
                                    if (item.responseCode == 0) {
                                        Session.AmountCollected = Session.AmountCollected.add(new BigDecimal(result.pointOfSalePaymentTransactionInfos[index].amount.doubleValue()));
                                    }
                                }
                            }

                    Log.d(TAG, "item.effective 1 = " + item.effective);
                    Calendar cal = Calendar.getInstance();
                    item.ConvertDate();
                    cal.setTime(item.effectiveDate);
                    cal.set(Calendar.MILLISECOND, 0);
                    Log.d(TAG, "item.effectiveDate 2 = " + item.effectiveDate);


                    if (item != null && item.status != null) {

                        // contains with "ecurring:" matches the status whether it starts with a
                        // capital or a small r. Without advantage access or a lead product,
                        // recurring entries are counted in AmountCollected but left out of the
                        // list.
                        if (item.status.contains("ecurring:")) // Subscription payments are listed only with advantage access or for a lead order
                        {
                            if (Session.AdvantageAccess || Session.isLeadProduct)
                                shownItems.add(item);
                        } else {
                            shownItems.add(item);
                        }
                    }
                }
                // The labels are refreshed only after AmountCollected is complete, because they
                // read it.
                setTopAmountLabels(amountToCollectTextView, paymentEnteredTextView, differenceTextView, amountBalanceTextView);


                // Only the filtered items reach the adapter. The adapter also receives
                // deletePaymentListener, so a delete from a row ends in that listener.
                result.pointOfSalePaymentTransactionInfos = shownItems.toArray(new TransactionListItem[0]);
                mTransAdapter = new PaymentListAdapter(result, getActivity(), deletePaymentListener, false);
                mTransactionList.setAdapter(mTransAdapter);
                mTransactionList.invalidateViews();
                mTransactionList.setFocusable(true);


                BigDecimal paid = new BigDecimal(0);
                for (int i = 0; i < mTransAdapter.getCount(); i++) {
                    // Get each item from your adapter here and get the price from it.
                    TransactionListItem item = (TransactionListItem) mTransAdapter.getItem(i);
                    paid = paid.add(new BigDecimal(item.amount.doubleValue()));
                }
                // These setters change the currency format held statically by BaseOrderActivity,
                // so later formatting anywhere uses two fraction digits.
                BaseOrderActivity.currency.setMaximumFractionDigits(2);
                BaseOrderActivity.currency.setMinimumFractionDigits(2);

                // Refills the current page's amount after the totals have been rebuilt.
                setAmountAfterSubmitCall();
            } catch (JSONException e) {

            }
        }

        @Override
        public void Fail(String message) {
            showErrorMessage();
        }

        @Override
        public void Fail(Pair<Integer, String> message) {
            ((BaseActivity) getActivity()).manageSessionExpire(message);
        }


    };

    /**
     * Resets paymentVerified, so the next lead order starts locked on the lead tab, then replaces
     * this step with the confirmation fragment.
     */
    private void goToConfirmation() {

        PaymentFragment.paymentVerified=false;
        replaceFragment("fragment_payment", "fragment_confirmation", ConfirmationFragment.class);

    }


    /**
     * Delegates to the card page; nothing happens when that page does not exist yet.
     */
    @Override
    public void switchToManual() {

        if (mPagerAdapter != null)
            if (mPagerAdapter.getCreditCardPaymentFragment() != null)
                mPagerAdapter.getCreditCardPaymentFragment().resetManual();
    }

    /**
     * Passes the masked number, expiry and name read from a swipe to the card page for display.
     */
    @Override
    public void displaySwipedCardInfo(String maskedPAN, String expDate, String accountName) {
        if (mPagerAdapter != null)
            if (mPagerAdapter.getCreditCardPaymentFragment() != null)
                mPagerAdapter.getCreditCardPaymentFragment().displaySwipedCardInfo(maskedPAN, expDate, accountName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * True only when the date falls on today's year, month and day in the device's time zone; null
     * gives false. Callers use it to leave out the scheduled field, so a payment scheduled for
     * today is sent as an immediate one.
     */
    private boolean IsCurrentDate(Date date) {
        if (date != null) {
            Calendar currentDate = Calendar.getInstance();
            Calendar selectedDate = Calendar.getInstance();
            selectedDate.setTimeInMillis(date.getTime());
            if ((currentDate.get(Calendar.YEAR) == (selectedDate.get(Calendar.YEAR))) && (currentDate.get(Calendar.MONTH) == (selectedDate.get(Calendar.MONTH))) && (currentDate.get(Calendar.DAY_OF_MONTH) == (selectedDate.get(Calendar.DAY_OF_MONTH))))
                return true;
            else
                return false;
        } else
            return false;
    }

    /**
     * Called by submitRoamPaymentListener in every outcome, to undo the disable done before a
     * swipe submit.
     */
    @Override
    public void enableSwipeSaveButton() {
        if (mPagerAdapter != null)
            if (mPagerAdapter.getCreditCardPaymentFragment() != null)
                mPagerAdapter.getCreditCardPaymentFragment().enableSaveButton();
    }

    /**
     * Decides whether to warn about overpaying. The amount due now is the plan total, minus the
     * last installment's Paid when that installment is due at delivery. The warning shows when
     * collected plus the new amount, after Utils.getRoundedZero, is above that. Example: a total
     * of 500 with 100 at delivery leaves 400; with 350 collected, 60 is 10 over and warns, while
     * 50 lands exactly on it and does not.
     */
    private boolean isToShowDialog(String amountValue) {

        boolean istoShowDialog = false;
        double diff;
        double amountTocollect;
        double amount = getDoubleValue(amountValue);

        if (Session.PaymentPlan!=null && Session.PaymentPlan.lastDueAtDelivery)
            amountTocollect = Session.PaymentPlan.getTotal().doubleValue() - Session.PaymentPlan.installments[Session.PaymentPlan.installments.length - 1].Paid.doubleValue();
        else
            amountTocollect = Session.PaymentPlan.getTotal().doubleValue();
        diff = Session.AmountCollected.doubleValue() + amount - amountTocollect;
        Log.d(TAG, "diff:-" + diff);
        if (Utils.getRoundedZero(diff) > 0) {
            istoShowDialog = true;
        }
        return istoShowDialog;
    }

    /**
     * Strips DOLLAR_SYMBOL and commas and parses what is left. Empty or unparsable text yields
     * 0.0, which adds nothing to the overpayment sum.
     */
    private double getDoubleValue(String text) {
        double value = 0.0;
        String s = text.replace(DOLLAR_SYMBOL, "").replaceAll(",", "");
        if (s != null) {
            if (!s.equalsIgnoreCase(""))
                try {
                    value = Double.parseDouble(s);
                } catch (Exception e) {
                    Log.d(TAG, e.getMessage());
                }
        }
        return value;
    }

    /**
     * Repeats doSaveCash's empty-or-zero check, then builds the order total from
     * Session.CustomerOrders. That total is retail price times count for each product, plus tax at
     * Session.TaxRate on the goods, or on goods plus shipping when shipping is taxable, plus
     * shipping. Example: goods 100, shipping 10, rate 0.05 with taxable shipping give tax 5.50 and
     * a total of 115.50.
     */
    private void submitCashPayment(TextView cashAmount) {
        if (cashAmount.getText().toString().replace(DOLLAR_SYMBOL, "").replaceAll(",", "").isEmpty() ||
                (!cashAmount.getText().toString().replace(DOLLAR_SYMBOL, "").replaceAll(",", "").isEmpty() &&
                        Double.valueOf(cashAmount.getText().toString().replace(DOLLAR_SYMBOL, "").replaceAll(",", "")) == 0)) {
            cashAmount.setSelected(true);
            cashAmount.setHintTextColor(getResources().getColor(R.color.red));
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle("No cash amount entered.").setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        } else {
            resetHintColor(cashAmount);

            Double amount = Double.valueOf(cashAmount.getText().toString().replace(DOLLAR_SYMBOL, "").replaceAll(",", ""));

            //Here we are checking whether the payment we want to make is more than order total amount
            BigDecimal orderTotal = new BigDecimal(0);

            for (Map.Entry<Product, ProductSetCount> entry : Session.CustomerOrders.entrySet()) {
                ProductSetCount productCount = entry.getValue();
                if (productCount != null) {
                    // Products with a null or zero count add nothing to the total.
                    if (productCount.getProductCount() > 0)
                        orderTotal = orderTotal.add(entry.getKey().retailPrice.multiply(new BigDecimal(productCount.getProductCount())));
                }
            }
            BigDecimal tax;
            if (Session.IsShippingHandlingTaxable)
                tax = Session.TaxRate.multiply(orderTotal.add(Session.ShippingHandlingAmount));
            else
                tax = Session.TaxRate.multiply(orderTotal);

            orderTotal = orderTotal.add(tax).add(Session.ShippingHandlingAmount);

            TransactionListItem payments[] = mTransAdapter.getData();
            BigDecimal previousPaymentsTotal = new BigDecimal(0);
            for (TransactionListItem payment : payments) {
                previousPaymentsTotal = previousPaymentsTotal.add(new BigDecimal(payment.amount.doubleValue()));
            }

            // The alert appears only when earlier payments are strictly greater than the order
            // total, and the amount just entered is not included. It is informational: the cash
            // request below is sent either way.
            if (orderTotal.compareTo(previousPaymentsTotal) == -1) {
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle("Payments are more than the order total.").setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                }).show();
            }


            SubmitPaymentRequestObject<CashPaymentAuthorization> request = new SubmitPaymentRequestObject<CashPaymentAuthorization>();
            request.submitPaymentAuthorizationRequest.paymentAuthorization = new CashPaymentAuthorization(amount);
            request.submitPaymentAuthorizationRequest.isRecurring = false;
            request.submitPaymentAuthorizationRequest.recordOfSaleId = Session.RecordOfSale;
            Session.PaymentRequest = request;
            // The field is emptied before sending; the amount is already stored in the request
            // object.
            cashAmount.clearFocus();
            cashAmount.setText("");
            hideSoftKeyboard();
            WebServicesClient.SubmitPayment(getActivity(), submitPaymentListener);
        }

    }

    /**
     * Sets isCardPayment so the response listener clears the card form. A swiped card disables the
     * save button and hands the transaction to the card reader helper, whose answer reaches
     * submitRoamPaymentListener. Manual entry picks one of four request shapes from copy mode and
     * Session.CardScheduled: copied with or without a schedule, or fresh without or with one.
     */
    private void submitCardPayment(
            View v,
            EditText amountTextView,
            TextView expMonthTextView,
            TextView expYearTextView,
            EditText cardNumberTextView,
            EditText cardHolderNameEditText,
            EditText zipcodeEditText,
            TextView cardSchedule,
            EditText cardCvv) {
        hideSoftKeyboard();
        Boolean isRecurring = false;
        isCheckPayment = false;
        isCardPayment = true;
        if (mPagerAdapter != null)
            if (mPagerAdapter.getCreditCardPaymentFragment() != null)
                mPagerAdapter.getCreditCardPaymentFragment().setDefaultDate();

        // The swipe path builds no request object in this method; the helper is given the listener
        // and asked to submit.
        if (!isManualSelected) {
            v.setEnabled(false);

            BigDecimal cardAmount = new BigDecimal(amountTextView.getText().toString().replace(DOLLAR_SYMBOL, "").replaceAll(",", ""));
            paypalCardReaderHelper = PaypalCardReaderHelper.getInstance(getActivity());
            paypalCardReaderHelper.setAppAdvantageListener(submitRoamPaymentListener);
            paypalCardReaderHelper.submitDataToServer();


        } else if (isManualSelected) {
            // Fields locked by a copied card are unlocked before their values are read into the
            // request below.
            cardNumberTextView.setEnabled(true);
            expMonthTextView.setEnabled(true);
            expYearTextView.setEnabled(true);
            cardHolderNameEditText.setEnabled(true);
            zipcodeEditText.setEnabled(true);
            cardCvv.setEnabled(true);


            // Copied requests carry Session.ReferenceId and an empty holder name, and they end
            // copy mode once built, so the next card entry counts as new.
            if (Session.CopiedPayment) {
                if (Session.CardScheduled != null) {
                    SubmitPaymentRequestObject<CopiedCreditCardPaymentAuthorization> request = new SubmitPaymentRequestObject<CopiedCreditCardPaymentAuthorization>();
                    CopiedCreditCardPaymentAuthorization auth = new CopiedCreditCardPaymentAuthorization();
                    String amount = amountTextView.getText().toString().replace(DOLLAR_SYMBOL, "").replaceAll(",", "");
                    auth.amount = Double.valueOf(amount);
                    auth.type = "PaymentCard";
                    auth.referenceId = Session.ReferenceId;
                    auth.currencyLiteral = PreferenceUtils.getInstance().getCurrency();
                    PaymentCard card = new PaymentCard();
                    card.accountNumber = cardNumberTextView.getText().toString();
                    card.cardholderName = "";
                    card.expirationMonth = Long.parseLong(expMonthTextView.getText().toString());
                    card.expirationYear = Long.parseLong(expYearTextView.getText().toString());
                    card.cvv2 = cardCvv.getText().toString();
                    card.type = "VISA";
                    auth.paymentCard = card;
                    request.submitPaymentAuthorizationRequest.paymentAuthorization = auth;
                    request.submitPaymentAuthorizationRequest.isRecurring = isRecurring;
                    request.submitPaymentAuthorizationRequest.recordOfSaleId = Session.RecordOfSale;

                    Session.PaymentRequest = request;


                    Session.ReferenceId = null;
                    if (Session.CardScheduled != null) {

                        // A schedule for today leaves scheduled unset, so the payment is processed
                        // immediately.
                        if (!IsCurrentDate(Session.CardScheduled)) {
                            auth.scheduled = formatScheduledDate(Session.CardScheduled);
                        }

                    }

                    Session.CopiedPayment = false;
                    WebServicesClient.SubmitPayment(getActivity(), submitPaymentListener);
                } else {
                    SubmitPaymentRequestObject<CopiedCreditCardPaymentAuthorizationWoSch> request = new SubmitPaymentRequestObject<CopiedCreditCardPaymentAuthorizationWoSch>();
                    CopiedCreditCardPaymentAuthorizationWoSch auth = new CopiedCreditCardPaymentAuthorizationWoSch();
                    String amount = amountTextView.getText().toString().replace(DOLLAR_SYMBOL, "").replaceAll(",", "");
                    auth.amount = Double.valueOf(amount);
                    auth.type = "PaymentCard";
                    auth.referenceId = Session.ReferenceId;
                    auth.currencyLiteral = PreferenceUtils.getInstance().getCurrency();
                    PaymentCard card = new PaymentCard();
                    card.accountNumber = cardNumberTextView.getText().toString();
                    card.cardholderName = "";
                    card.expirationMonth = Long.parseLong(expMonthTextView.getText().toString());
                    card.expirationYear = Long.parseLong(expYearTextView.getText().toString());
                    card.cvv2 = cardCvv.getText().toString();
                    card.type = "VISA";
                    auth.paymentCard = card;
                    request.submitPaymentAuthorizationRequest.paymentAuthorization = auth;
                    request.submitPaymentAuthorizationRequest.isRecurring = isRecurring;
                    request.submitPaymentAuthorizationRequest.recordOfSaleId = Session.RecordOfSale;

                    Session.PaymentRequest = request;


                    Session.ReferenceId = null;

                    Session.CopiedPayment = false;
                    WebServicesClient.SubmitPayment(getActivity(), submitPaymentListener);
                }
            } else {

                if (Session.CardScheduled == null) {
                    SubmitPaymentRequestObject<CreditCardPaymentAuthorization> request = new SubmitPaymentRequestObject<CreditCardPaymentAuthorization>();

                    String amount = amountTextView.getText().toString().replace(DOLLAR_SYMBOL, "").replaceAll(",", "");

                    CreditCardPaymentAuthorization auth = new CreditCardPaymentAuthorization();
                    // An unparsable amount becomes 0.00 here instead of throwing, although the
                    // validator has already parsed the same text.
                    try {
                        auth.amount = Double.valueOf(amount);
                    } catch (Exception e) {
                        auth.amount = 0.00;
                    }
                    auth.currencyLiteral = PreferenceUtils.getInstance().getCurrency();
                    auth.type = "PaymentCard";
                    PaymentCard card = new PaymentCard();
                    card.accountNumber = cardNumberTextView.getText().toString();
                    card.cardholderName = cardHolderNameEditText.getText().toString();
                    card.expirationMonth = Long.parseLong(expMonthTextView.getText().toString());
                    card.expirationYear = Long.parseLong(expYearTextView.getText().toString());
                    card.cvv2 = cardCvv.getText().toString();
                    card.type = "VISA";
                    auth.paymentCard = card;
                    request.submitPaymentAuthorizationRequest.paymentAuthorization = auth;
                    request.submitPaymentAuthorizationRequest.isRecurring = isRecurring;
                    request.submitPaymentAuthorizationRequest.recordOfSaleId = Session.RecordOfSale;


                    Session.PaymentRequest = request;

                    WebServicesClient.SubmitPayment(getActivity(), submitPaymentListener);
                } else {
                    SubmitPaymentRequestObject<ScheduledCardPaymentAuthorization> request = new SubmitPaymentRequestObject<ScheduledCardPaymentAuthorization>();

                    String amount = amountTextView.getText().toString().replace(DOLLAR_SYMBOL, "").replaceAll(",", "");

                    ScheduledCardPaymentAuthorization auth = new ScheduledCardPaymentAuthorization();
                    try {
                        auth.amount = Double.valueOf(amount);
                    } catch (Exception e) {
                        auth.amount = 0.00;
                    }
                    auth.currencyLiteral = PreferenceUtils.getInstance().getCurrency();
                    auth.type = "PaymentCard";
                    PaymentCard card = new PaymentCard();
                    card.accountNumber = cardNumberTextView.getText().toString();
                    card.cardholderName = cardHolderNameEditText.getText().toString();
                    card.expirationMonth = Long.parseLong(expMonthTextView.getText().toString());
                    card.expirationYear = Long.parseLong(expYearTextView.getText().toString());
                    card.cvv2 = cardCvv.getText().toString();
                    card.type = "VISA";
                    auth.paymentCard = card;
                    request.submitPaymentAuthorizationRequest.paymentAuthorization = auth;
                    request.submitPaymentAuthorizationRequest.isRecurring = isRecurring;
                    request.submitPaymentAuthorizationRequest.recordOfSaleId = Session.RecordOfSale;



                    if (Session.CardScheduled != null) {

                        if (!IsCurrentDate(Session.CardScheduled)) {
                            auth.scheduled = formatScheduledDate(Session.CardScheduled);
                        }

                    }


                    Session.PaymentRequest = request;

                    WebServicesClient.SubmitPayment(getActivity(), submitPaymentListener);
                }
            }
        }
    }

    /**
     * Sets isCheckPayment for the response listener and resets the check page's date. Electronic
     * drafts unlock the copied fields and go to processForCheckCopied or processForCheckNonCopied.
     * Bank deposits send a bankDraft that carries only the amount and check number, scheduled when
     * Session.CheckScheduled is set and is not today.
     */
    private void submitCheckPayment(
            View v,
            EditText amountTextView,
            EditText accountNameTextView,
            EditText routingNumberTextView,
            EditText checkNumberTextView,
            EditText accountNumberTextView,
            TextView chequeScheduleTextView) {

        hideSoftKeyboard();
        Boolean isRecurring = false;
        isCardPayment = false;
        isCheckPayment = true;
        if (mPagerAdapter != null)
            if (mPagerAdapter.getCheckPaymentFragment() != null)
                mPagerAdapter.getCheckPaymentFragment().setDefaultDate();

        // Check for Electronic and deposite in a bank
        if (!isDepositInBankSelected) {
            routingNumberTextView.setEnabled(true);
            accountNumberTextView.setEnabled(true);
            accountNameTextView.setEnabled(true);

            if (Session.CopiedPayment) {
                processForCheckCopied(amountTextView, routingNumberTextView, checkNumberTextView, accountNumberTextView);
            } else {
                processForCheckNonCopied(amountTextView, accountNameTextView, routingNumberTextView, checkNumberTextView, accountNumberTextView);
            }
        } else {
            if (Session.CheckScheduled != null) {
                SubmitPaymentRequestObject<ScheduledBankDraftPaymentAuthorization> request = new SubmitPaymentRequestObject<ScheduledBankDraftPaymentAuthorization>();
                ScheduledBankDraftPaymentAuthorization auth = new ScheduledBankDraftPaymentAuthorization();
                PaymentBankDraft bankDraft = new PaymentBankDraft();
                auth.amount = Double.valueOf(amountTextView.getText().toString().replace(DOLLAR_SYMBOL, "").replaceAll(",", ""));
                auth.type = "bankDraft";
                auth.currencyLiteral = PreferenceUtils.getInstance().getCurrency();
                if (!IsCurrentDate(Session.CheckScheduled))
                    auth.scheduled = formatScheduledDate(Session.CheckScheduled);
                bankDraft.draftNumber = checkNumberTextView.getText().toString();
                auth.bankDraft = bankDraft;
                request.submitPaymentAuthorizationRequest.recordOfSaleId = Session.RecordOfSale;
                request.submitPaymentAuthorizationRequest.paymentAuthorization = auth;
                request.submitPaymentAuthorizationRequest.isRecurring = isRecurring;


                Session.PaymentRequest = request;

                WebServicesClient.SubmitPayment(getActivity(), submitPaymentListener);

            } else {
                SubmitPaymentRequestObject<BankDraftPaymentAuthorization> request = new SubmitPaymentRequestObject<BankDraftPaymentAuthorization>();
                BankDraftPaymentAuthorization auth = new BankDraftPaymentAuthorization();
                PaymentBankDraft bankDraft = new PaymentBankDraft();
                try {
                    auth.amount = Double.valueOf(amountTextView.getText().toString().replace(DOLLAR_SYMBOL, "").replaceAll(",", ""));
                } catch (Exception e) {

                }
                auth.currencyLiteral = PreferenceUtils.getInstance().getCurrency();
                auth.type = "bankDraft";
                bankDraft.draftNumber = checkNumberTextView.getText().toString();
                auth.bankDraft = bankDraft;
                request.submitPaymentAuthorizationRequest.recordOfSaleId = Session.RecordOfSale;
                request.submitPaymentAuthorizationRequest.paymentAuthorization = auth;
                request.submitPaymentAuthorizationRequest.isRecurring = isRecurring;


                Session.PaymentRequest = request;

                WebServicesClient.SubmitPayment(getActivity(), submitPaymentListener);
            }

        }

    }

    /**
     * Builds an eftRecord from the typed account holder, routing, account and check numbers. The
     * scheduled authorization type is used when Session.CheckScheduled is set, and a same-day
     * schedule still leaves scheduled unset.
     */
    private void processForCheckNonCopied(EditText amountTextView, EditText accountNameTextView, EditText routingNumberTextView, EditText checkNumberTextView, EditText accountNumberTextView) {
        Boolean isRecurring = false;
        if (Session.CheckScheduled != null) {
            SubmitPaymentRequestObject<ScheduledElectronicPaymentAuthorization> request = new SubmitPaymentRequestObject<ScheduledElectronicPaymentAuthorization>();
            ScheduledElectronicPaymentAuthorization auth = new ScheduledElectronicPaymentAuthorization();
            PaymentElectronicBankDraft eftRecord = new PaymentElectronicBankDraft();
            auth.amount = Double.valueOf(amountTextView.getText().toString().replace(DOLLAR_SYMBOL, "").replaceAll(",", ""));
            auth.type = "eftRecord";
            auth.currencyLiteral = PreferenceUtils.getInstance().getCurrency();
            if (!IsCurrentDate(Session.CheckScheduled))
                auth.scheduled = formatScheduledDate(Session.CheckScheduled);
            eftRecord.accountNumber = accountNumberTextView.getText().toString();
            eftRecord.draftNumber = checkNumberTextView.getText().toString();
            eftRecord.routingNumber = routingNumberTextView.getText().toString();
            eftRecord.accountHolderName = accountNameTextView.getText().toString();
            auth.eftRecord = eftRecord;

            request.submitPaymentAuthorizationRequest.recordOfSaleId = Session.RecordOfSale;
            request.submitPaymentAuthorizationRequest.paymentAuthorization = auth;
            request.submitPaymentAuthorizationRequest.isRecurring = isRecurring;
            Session.PaymentRequest = request;



            WebServicesClient.SubmitPayment(getActivity(), submitPaymentListener);
        } else {
            SubmitPaymentRequestObject<ElectronicPaymentAuthorization> request = new SubmitPaymentRequestObject<ElectronicPaymentAuthorization>();
            ElectronicPaymentAuthorization auth = new ElectronicPaymentAuthorization();
            PaymentElectronicBankDraft eftRecord = new PaymentElectronicBankDraft();


            auth.amount = Double.valueOf(amountTextView.getText().toString().replace(DOLLAR_SYMBOL, "").replaceAll(",", ""));
            auth.currencyLiteral = PreferenceUtils.getInstance().getCurrency();
            auth.type = "eftRecord";


            eftRecord.accountNumber = accountNumberTextView.getText().toString();
            eftRecord.draftNumber = checkNumberTextView.getText().toString();
            eftRecord.routingNumber = routingNumberTextView.getText().toString();
            eftRecord.accountHolderName = accountNameTextView.getText().toString();
            auth.eftRecord = eftRecord;


            request.submitPaymentAuthorizationRequest.recordOfSaleId = Session.RecordOfSale;
            request.submitPaymentAuthorizationRequest.paymentAuthorization = auth;
            request.submitPaymentAuthorizationRequest.isRecurring = isRecurring;


            Session.PaymentRequest = request;


            WebServicesClient.SubmitPayment(getActivity(), submitPaymentListener);
        }

    }

    /**
     * Copied variant. It sends Session.ReferenceId with an empty account holder name, then clears
     * the reference and copy flag so the next check counts as new. The WoSch type is used when no
     * schedule is set.
     */
    private void processForCheckCopied(EditText amountTextView, EditText routingNumberTextView, EditText checkNumberTextView, EditText accountNumberTextView) {
        Boolean isRecurring = false;
        if (Session.CheckScheduled != null) {
            SubmitPaymentRequestObject<CopiedElectronicPaymentAuthorization> request = new SubmitPaymentRequestObject<CopiedElectronicPaymentAuthorization>();
            CopiedElectronicPaymentAuthorization auth = new CopiedElectronicPaymentAuthorization();
            PaymentElectronicBankDraft eftRecord = new PaymentElectronicBankDraft();
            auth.amount = Double.valueOf(amountTextView.getText().toString().replace(DOLLAR_SYMBOL, "").replaceAll(",", ""));
            auth.referenceId = Session.ReferenceId;
            auth.type = "eftRecord";
            auth.currencyLiteral = PreferenceUtils.getInstance().getCurrency();
            eftRecord.accountNumber = accountNumberTextView.getText().toString();
            eftRecord.draftNumber = checkNumberTextView.getText().toString();
            eftRecord.routingNumber = routingNumberTextView.getText().toString();
            eftRecord.accountHolderName = "";
            auth.eftRecord = eftRecord;

            request.submitPaymentAuthorizationRequest.recordOfSaleId = Session.RecordOfSale;
            request.submitPaymentAuthorizationRequest.paymentAuthorization = auth;
            request.submitPaymentAuthorizationRequest.isRecurring = isRecurring;
            Session.ReferenceId = null;

            if (!IsCurrentDate(Session.CheckScheduled))
                auth.scheduled = formatScheduledDate(Session.CheckScheduled);

            Session.CopiedPayment = false;



            Session.PaymentRequest = request;
            WebServicesClient.SubmitPayment(getActivity(), submitPaymentListener);

        } else {
            SubmitPaymentRequestObject<CopiedElectronicPaymentAuthorizationWoSch> request = new SubmitPaymentRequestObject<CopiedElectronicPaymentAuthorizationWoSch>();
            CopiedElectronicPaymentAuthorizationWoSch auth = new CopiedElectronicPaymentAuthorizationWoSch();
            PaymentElectronicBankDraft eftRecord = new PaymentElectronicBankDraft();

            auth.amount = Double.valueOf(amountTextView.getText().toString().replace(DOLLAR_SYMBOL, "").replaceAll(",", ""));
            auth.referenceId = Session.ReferenceId;
            auth.type = "eftRecord";
            auth.currencyLiteral = PreferenceUtils.getInstance().getCurrency();
            eftRecord.accountNumber = accountNumberTextView.getText().toString();
            eftRecord.draftNumber = checkNumberTextView.getText().toString();
            eftRecord.routingNumber = routingNumberTextView.getText().toString();
            eftRecord.accountHolderName = "";
            auth.eftRecord = eftRecord;

            request.submitPaymentAuthorizationRequest.recordOfSaleId = Session.RecordOfSale;
            request.submitPaymentAuthorizationRequest.paymentAuthorization = auth;
            request.submitPaymentAuthorizationRequest.isRecurring = isRecurring;
            Session.ReferenceId = null;

            Session.CopiedPayment = false;



            Session.PaymentRequest = request;

            WebServicesClient.SubmitPayment(getActivity(), submitPaymentListener);
        }
    }

    private void changeDefaultAmount() {
        int i = 0;
        double installmentAmt = 0;
        while (i < Session.PaymentPlan.installments.length) {
            if (Session.PaymentPlan.installments[i].isPaid) {
                installmentAmt = installmentAmt + Session.PaymentPlan.installments[i].Paid
                        .doubleValue();
                i++;
                continue;
            }
            double diff = 0.0;
            if (Utils.getRoundedZero(Session.AmountCollected.doubleValue()) == Utils.getRoundedZero(installmentAmt)) {
                Session.PaymentPlan.installments[i].isPaid = true;
            } else if (Utils.getRoundedZero(Session.AmountCollected.doubleValue()) > Utils.getRoundedZero(installmentAmt)) {
                Session.PaymentPlan.installments[i].isPaid = true;
                diff = Utils.getRoundedZero(Session.AmountCollected.doubleValue()) - Utils.getRoundedZero(installmentAmt + Session.PaymentPlan.installments[i].Paid.doubleValue());
                for (int j = i + 1; j < Session.PaymentPlan.installments.length; j++) {
                    if ((diff > Session.PaymentPlan.installments[j].Paid
                            .doubleValue())) {
                        Session.PaymentPlan.installments[j].isPaid = true;
                        diff = Utils.getRoundedZero(Session.AmountCollected.doubleValue()) - Utils.getRoundedZero(installmentAmt + Session.PaymentPlan.installments[j].Paid.doubleValue());
                        i = j;
                    } else {
                        break;
                    }
                }
            } else if (Utils.getRoundedZero(Session.AmountCollected.doubleValue()) < Utils.getRoundedZero(installmentAmt)) {
                Session.PaymentPlan.installments[i].isPaid = false;
            }
            break;

        }
    }

    /**
     * Refills the amount on the page last reported by onPageSelected: 0 cash, 1 check, 2 card. Any
     * other index leaves the pages unchanged.
     */
    private void setAmountAfterSubmitCall() {
        switch (selectedPage) {
            case 0: {
                if (mPagerAdapter != null)
                    if (mPagerAdapter.getCashPaymentFragment() != null)
                        mPagerAdapter.getCashPaymentFragment().setCashAmount();
            }
            break;
            case 1: {
                if (mPagerAdapter != null)
                    if (mPagerAdapter.getCheckPaymentFragment() != null)
                        mPagerAdapter.getCheckPaymentFragment().setChequeAmount();
            }
            break;
            case 2: {
                if (mPagerAdapter != null)
                    if (mPagerAdapter.getCreditCardPaymentFragment() != null)
                        mPagerAdapter.getCreditCardPaymentFragment().setCardAmount();
            }
            break;

        }
    }

    /**
     * Reads a day number from the start of the text: two leading characters when they parse as an
     * integer, otherwise one. Text shorter than two characters makes substring throw.
     */
    private static int getDayOfMonthInteger(String s) {
        if (isNumeric(s.substring(0, 2)))
            return Integer.parseInt(s.substring(0, 2));
        else
            return Integer.parseInt(s.substring(0, 1));
    }

    /**
     * Anything Integer.parseInt accepts counts as numeric, so a leading minus sign passes; null
     * gives false.
     */
    private static boolean isNumeric(String s) {
        if (s == null) {
            return false;
        }
        try {
            int d = Integer.parseInt(s);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }
}
