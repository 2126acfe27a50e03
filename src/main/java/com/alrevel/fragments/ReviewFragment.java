/*
 * Shows the review step of an order. It fills read-only customer, price and payment-plan views
 * from the shared Session state, builds one row per ordered product with delivered and drop-ship
 * check boxes, captures a signature, and submits the order. onCreateView marks step 4 as reached,
 * and onViewCreated then fills the views. Each row's boxes get ids from the product's position in
 * orderedProducts: delivered i and drop-ship 999+i. The check handlers, the mark-all helpers and
 * the submit step all find boxes by those ids. gotoNext submits only once a signature exists, and
 * a fully parsed server response moves on to the payment fragment.
 */
package com.alrevel.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.alrevel.BaseActivity;
import com.alrevel.BaseOrderActivity;
import com.alrevel.R;
import com.alrevel.data.Installment;
import com.alrevel.data.Product;
import com.alrevel.data.ProductSetCount;
import com.alrevel.data.Session;
import com.alrevel.data.json.BaseModel;
import com.alrevel.data.json.ConfigResponse;
import com.alrevel.data.json.SubmitOrderResponse;
import com.alrevel.utilites.ConstantsApp;
import com.alrevel.utilites.DialogUtils;
import com.alrevel.utilites.Log;
import com.alrevel.utilites.PreferenceUtils;
import com.alrevel.utilites.Utils;
import com.alrevel.web.HttpTaskListener;
import com.alrevel.web.WebServicesClient;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the check-change listener for every box it registers and as the click listener for the
 * signature button, so both callbacks tell views apart by id.
 */
public class ReviewFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {


    /**
     * Set in onActivityCreated from the host activity, which must implement the listener
     * interface.
     */
    BaseFragment.OrderFormFragmentListener fragmentLoadedListener = null;
    private static final String TAG = "ReviewFragment";
    private LayoutInflater inflater = null;
    private LinearLayout installmentContainer;
    private TableLayout productInfoContainer;
    private Button signButton;
    private ImageView imageView;
    /**
     * Mirrors the automated-text box; validateStep copies it into Session.textPaymentReminder.
     */
    private boolean isAutomatedText;
    private CheckBox allProductDeliveredCB, productDropShippedAll;
    private CheckBox subscriptionCheckBox;
    private CheckBox automatedMessageCheckBox;
    /**
     * Delivered flag per ordered product, sent with the order; keyed by Product, so lookups rely
     * on Product's hashCode and equals.
     */
    private HashMap<Product, Boolean> isProductDelivered;
    /**
     * Drop-ship flag per product; rewritten from the drop-ship boxes just before submit.
     */
    private HashMap<Product, Boolean> isProductDropShip;
    /**
     * Ordered products with their counts; a product's index here is also the view id of its
     * delivered box, and index plus 999 is the id of its drop-ship box.
     */
    private ArrayList<Pair<Product, Integer>> orderedProducts;
    private boolean isSubcriptionCheckboxToshow = false;
    /**
     * Cleared just before the code itself checks or unchecks the all-delivered box, so the
     * callback that follows skips markAllProductDelivered and then sets it back to true.
     */
    private boolean checkChangedManually = true;
    /**
     * Same guard for the all-drop-ship box and markAllDropShiped.
     */
    private boolean checkChangeDropshipManually = true;

    /**
     * Attaches the given arguments to the new fragment so they survive re-creation.
     */
    public static ReviewFragment newInstance(Bundle bundle) {
        ReviewFragment reviewPage = new ReviewFragment();
        reviewPage.setArguments(bundle);
        return reviewPage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Marks the review step (index 4) as reached and current, and clears the subscription
        // opt-out before the view decides whether to offer it.
        Session.StepsReached[4] = true;
        Session.CurrentStep = 4;
        Session.isSubscriptionOptOut = false;
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_review_grid_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupUI(view.findViewById(R.id.reviewParent));
        setUpFCMDetails();
        // initView must run before manageVisibilityOfSubscriptionLayout, which uses the
        // subscriptionCheckBox that initView looks up; the other order would dereference a null
        // field.
        initView(view);
        manageVisibilityOfSubscriptionLayout();
    }

    /* Setting up the User Information to Firebase Crashlytics */
    private void setUpFCMDetails(){
        try {
            // Joins the dealer's first and last names, leaving out any empty part; for example
            // "Ann" and "" give "Ann ".
            String userName = TextUtils.isEmpty(Session.Config.dealerConfig.contactFirstName) ? "" : (Session.Config.dealerConfig.contactFirstName + " ");
            userName = userName + (TextUtils.isEmpty(Session.Config.dealerConfig.contactLastName) ? "" : Session.Config.dealerConfig.contactLastName);
            // Stores one custom key per dealer user name holding dealer and customer details, so
            // crash reports carry the current order context.
            FirebaseCrashlytics.getInstance().setCustomKey("UserInfo"+PreferenceUtils.getInstance(getActivity()).getUserName(), "Dealer Name: " + userName + " Dealer ID " + PreferenceUtils.getInstance(getActivity()).getUserName() + " RemittanceNumber " + Session.RemittanceNumber + " OrderNum " + Session.OrderNum + " Customer First Name " + Session.Customer.FirstName + " Customer Last Name " + Session.Customer.LastName + " Customer Email " + Session.Customer.Info.EmailAddress);
        }catch (Exception e){
            // Any failure, such as a missing config or customer object, is only logged so the
            // review screen still loads.
            e.printStackTrace();
            Log.d("Error", ""+e);
        }
    }

    /* Managing visibility of Subscription Check Box */
    private void manageVisibilityOfSubscriptionLayout(){
        // The box is offered when at least one product has a positive count and the customer has
        // an email; the loop does not stop early, but once set the flag stays true.
        Set<Map.Entry<Product, ProductSetCount>> set = Session.CustomerOrders.entrySet();
        Iterator<Map.Entry<Product, ProductSetCount>> iterator = set.iterator();
        while (iterator.hasNext()) {
            Map.Entry<Product, ProductSetCount> entry = iterator.next();
            ProductSetCount productCount = entry.getValue();
            if (productCount != null && productCount.getProductCount() > 0 && !Utils.isEmpty(Session.Customer.Info.EmailAddress)) {
                isSubcriptionCheckboxToshow = true;
            }
        }
        if(isSubcriptionCheckboxToshow) {
            subscriptionCheckBox.setVisibility(View.VISIBLE);
            // When the box is shown, opt-out starts as true; afterwards the box's listener, set in
            // initView, overwrites it on each change.
            Session.isSubscriptionOptOut = true;
        }else {
            subscriptionCheckBox.setVisibility(View.GONE);
            Session.isSubscriptionOptOut = false;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host must implement OrderFormFragmentListener; otherwise the fragment fails at once
        // with a RuntimeException rather than later on a null listener.
        if (!(getActivity() instanceof BaseFragment.OrderFormFragmentListener)) {
            throw new RuntimeException("Activity Should implement the OrderFormFragmentListener");
        } else {
            fragmentLoadedListener = (BaseFragment.OrderFormFragmentListener) getActivity();
            fragmentLoadedListener.fragmentLoaded("fragment_review");
        }
    }

    private void goToPayment() {
        // Swaps this fragment for the payment step; reached only from a successfully parsed order
        // response.
        replaceFragment("fragment_review", "fragment_payment", PaymentFragment.class);
    }

    @Override
    public void gotoNext(final View v) {
        // Submission waits for validateStep, and the reply arrives in orderResponseListener. The
        // delivered map is passed as the check handlers kept it, while the drop-ship flags are
        // read fresh from the boxes.
        if (validateStep()) {
            WebServicesClient.SubmitOrder(getActivity(), orderResponseListener, Long.valueOf("0"), Integer.toString(Session.OrderNum), Session.RemittanceNumber, Session.RecordOfSale, isProductDelivered, getIsProductShipedDropedList(), false);
        }
    }

    private HashMap<Product, Boolean> getIsProductShipedDropedList() {
        // Drop-ship boxes were given ids 999, 1000, ... in orderedProducts order, so the counter
        // moves in step with i; a box that is not found leaves that product's flag as it was.
        int couterId = 999;
        for (int i = 0; i < orderedProducts.size(); i++) {
            CheckBox cb = productInfoContainer.findViewById(couterId);
            if (cb != null) {
                isProductDropShip.put(orderedProducts.get(i).first, cb.isChecked());
            }
            couterId++;
        }
        return isProductDropShip;
    }

    public boolean validateStep() {

        // The reminder preference is copied to the session even when the signature check below
        // fails.
        if (isAutomatedText == true) {
            Session.textPaymentReminder = true;
        } else {
            Session.textPaymentReminder = false;
        }
        // A signature is required; without it a dismiss-only dialog is shown and the step stays
        // put.
        if (Session.Signature == null) {
            DialogUtils.getAlertDialog(getActivity(), -1, "", getText(R.string.forget_sign).toString(), R.string.ok, -1, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, null, false).show();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void gotoPrevious(View v) {
        // Clears the captured signature so returning to review asks for it again.
        Session.Signature = null;
        getActivity().onBackPressed();

    }

    private void initView(View view) {
        TextView textView = view.findViewById(R.id.totalText);

        // Currency code, used only in the Canadian total label.
        String currency = PreferenceUtils.getInstance().getCurrency();


        // The stored JSON config is parsed here only to read the division code, which is printed
        // and not used further.
        String userConfig = PreferenceUtils.getInstance().getUserConfig();
        ConfigResponse configResponse = BaseModel.fromJson(userConfig, ConfigResponse.class);
        int divisionCode = configResponse.pointOfSaleConfiguration.dealerConfig.divisionCode;

        System.out.println("ReviewFragment.initView()" + divisionCode);

        CheckBox permission = view.findViewById(R.id.permission_checkbox);
        // The reminder box starts checked with the flag set directly, because its listener is
        // attached only later.
        automatedMessageCheckBox = view.findViewById(R.id.automated_text_check_box);
        automatedMessageCheckBox.setChecked(true);
        isAutomatedText = true;

        // Canadian orders get the currency in the total label, HST or GST/PST tax labels, rebate
        // rows when the rebate is non-zero, and the permission box.
        if (PreferenceUtils.getInstance().isCanadian()) {
            if (Session.rebate.floatValue() != 0) {
                visibleRebateFields(view);
            }
            textView.setText("Total (" + currency + ")");
            textView = view.findViewById(R.id.taxText);
            TextView rText = view.findViewById(R.id.rebateText);
            if (Session.ISHST) {
                textView.setText("HST");
                rText.setText("HST Rebate");
            } else {
                textView.setText("GST/PST");
                rText.setText("PST Rebate");
            }
            permission.setVisibility(View.VISIBLE);
            // The listener is attached before setChecked, so restoring the saved value may call
            // onCheckedChanged, which only writes the same value back to the session.
            permission.setOnCheckedChangeListener(this);
            permission.setChecked(Session.isPermissionGranted);

            textView =

                    view.findViewById(R.id.review_legal_text);
            textView.setText(Session.LegalAgreementVerbiage);

        } else {
            textView =

                    view.findViewById(R.id.review_legal_text);
            textView.setText(Session.LegalAgreementVerbiage);

            // Outside Canada no permission is asked, so the flag is forced off.
            Session.isPermissionGranted = false;
        }

        // Kept in a field for the row inflation in addProductInfo and addPaymentPlan.
        inflater =

                LayoutInflater.from(getActivity());

        TextView drop_ship_text =

                view.findViewById(R.id.drop_ship_text);

        // The drop-ship header is hidden for lead orders and otherwise follows whether drop
        // shipping is allowed; INVISIBLE keeps its space in the layout.
        if (Session.isLeadProduct) {
            drop_ship_text.setVisibility(View.INVISIBLE);
            Log.d("IsDropAllowedLead", " " + Session.isDropShippingAllowed);

        } else {
            Log.d("IsDropAllowed", " " + Session.isDropShippingAllowed);

            if (Session.isDropShippingAllowed) {

                drop_ship_text.setVisibility(View.VISIBLE);
            } else {

                drop_ship_text.setVisibility(View.INVISIBLE);
            }
        }

        // Without text messaging support the reminder is turned off and its box hidden, overriding
        // the default set above.
        if (!Session.isTextMessagingSupported) {
            isAutomatedText = false;
            automatedMessageCheckBox.setVisibility(View.GONE);
        }
        automatedMessageCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            isAutomatedText = isChecked;
        });

        installmentContainer =

                view.findViewById(R.id.review_installment_ll);
        productInfoContainer =

                view.findViewById(R.id.review_product_info_tl);

        imageView =

                view.findViewById(R.id.review_sig_preview);
        signButton =

                view.findViewById(R.id.review_request_signature);

        signButton.setOnClickListener(this);

        allProductDeliveredCB =

                view.findViewById(R.id.all_product_delivered);
        productDropShippedAll =

                view.findViewById(R.id.is_drop_shipped_all);

        // A zero pre-total starts the all-delivered box checked; this happens before its listener
        // is attached, so no cascade to per-product boxes runs.
        if (Session.PreTotal.compareTo(BigDecimal.ZERO) == 0) {
            allProductDeliveredCB.setChecked(true);
        } else {
            allProductDeliveredCB.setChecked(false);
        }
        // Both "all" boxes share this fragment's listener and are told apart by their layout ids
        // in onCheckedChanged.
        allProductDeliveredCB.setOnCheckedChangeListener(this);
        productDropShippedAll.setOnCheckedChangeListener(this);


        TextView orderNumber = view.findViewById(R.id.review_order_number_tv);
        TextView remittanceNumber =

                view.findViewById(R.id.review_order_remittance_tv);
        TextView orderDate = view.findViewById(R.id.review_order_date_tv);

        TextView firstName =

                view.findViewById(R.id.first_name);
        TextView lastName = view.findViewById(R.id.last_name);
        TextView streetAdrs =

                view.findViewById(R.id.strt_adrs);
        TextView city = view.findViewById(R.id.city);
        TextView txtState =

                view.findViewById(R.id.txt_state);
        // Canadian addresses label the state field as a province.
        if (PreferenceUtils.getInstance().isCanadian()) {
            txtState.setText(R.string.cust_info_province);
        }
        TextView state =

                view.findViewById(R.id.state);
        TextView zip = view.findViewById(R.id.zip);
        TextView phone_num =

                view.findViewById(R.id.phone_num);
        TextView email_adrs =

                view.findViewById(R.id.email_adrs);
        TextView price =

                view.findViewById(R.id.price);
        TextView amnt_due =

                view.findViewById(R.id.amnt_due);
        TextView shipping = view.findViewById(R.id.shipping);
        TextView amnt_paid =

                view.findViewById(R.id.amnt_paid);
        TextView tax = view.findViewById(R.id.tax);
        TextView rebate =

                view.findViewById(R.id.rebate);
        TextView balance =

                view.findViewById(R.id.balance);
        TextView total =

                view.findViewById(R.id.total);
        TextView legalText =

                view.findViewById(R.id.review_legal_text);

        subscriptionCheckBox =

                view.findViewById(R.id.subscription_checkbox);

        // Enlarges only the order number, to twice the size, above its caption; order 12345 gives
        // a span over the first 5 characters.
        SpannableString spanString = new SpannableString(Session.OrderNum + DialogUtils.LineSeparator + getString(R.string.order_number));
        spanString.setSpan(new RelativeSizeSpan(2f), 0, Integer.toString(Session.OrderNum).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        orderNumber.setText(spanString);

        SpannableString spanString1 = new SpannableString(Session.RemittanceNumber + DialogUtils.LineSeparator + getString(R.string.remittance_num));
        // A null remittance number would make length() throw; the catch lets the label show
        // without enlargement instead of aborting the view.
        try {
            spanString1.setSpan(new RelativeSizeSpan(2f), 0, Session.RemittanceNumber.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        remittanceNumber.setText(spanString1);

        // sdf is a date format inherited from the base fragment; the date shown is today's,
        // formatted when the view is built.
        String currentDate = sdf.format(new Date());
        spanString1 = new SpannableString(currentDate + DialogUtils.LineSeparator
                + getString(R.string.order_date));

        spanString1.setSpan(new RelativeSizeSpan(2f), 0, currentDate.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        orderDate.setText(spanString1);

        firstName.setText(Session.Customer.FirstName);
        lastName.setText(Session.Customer.LastName);
        streetAdrs.setText(Session.Customer.Address.Address1);
        city.setText(Session.Customer.Address.City);
        state.setText(Session.Customer.Address.State);
        zip.setText(Session.Customer.Address.Zip);
        // A missing phone or email shows a dash instead of a blank.
        phone_num.setText(TextUtils.isEmpty(Session.Customer.Info.CellNumber) ? "-" : Session.Customer.Info.CellNumber);
        email_adrs.setText(!TextUtils.isEmpty(Session.Customer.Info.EmailAddress) ? Session.Customer.Info.EmailAddress : "-");


        // Lead-only orders show the lead program total, mixed lead orders the session total, and
        // other orders the pre-total plus the lead program total.
        if (Session.isOnlyLeadProduct) {
            price.setText(BaseOrderActivity.currency.format(Session.LeadProgramTotal));
        } else if (Session.isLeadProduct) {
            price.setText(BaseOrderActivity.currency.format(Session.Total));
        } else {
            price.setText(BaseOrderActivity.currency.format(Session.PreTotal.add(Session.LeadProgramTotal)));
        }


        // Amount due and the total at the bottom both show the payment plan total.
        amnt_due.setText(BaseOrderActivity.currency.format(Session.PaymentPlan.getTotal()
        
                .doubleValue()));
        shipping.setText(BaseOrderActivity.currency.format(Session.ShippingHandlingAmount));

        amnt_paid.setText(BaseOrderActivity.currency.format(Session.PaymentPlan.getAmountPaid()
        
                .doubleValue()));

        tax.setText(BaseOrderActivity.currency.format(Session.TaxAmount));
        // The rebate value is written only for Canadian orders, matching the rows made visible
        // above.
        if (PreferenceUtils.getInstance().isCanadian()) {
            rebate.setText(BaseOrderActivity.currency.format(Session.rebate.doubleValue()));
        }
        balance.setText(BaseOrderActivity.currency.format(Session.PaymentPlan.getBalanceDue()
        
                .doubleValue()));

        total.setText(BaseOrderActivity.currency.format(Session.PaymentPlan.getTotal()
        
                .doubleValue()));
        
        // Product and installment rows are built after the summary, using the inflater stored
        // above.
        addProductInfo();
        addPaymentPlan();
        
        // A signature kept in the session, for example after leaving and returning to this step,
        // is shown at once and hides the sign button.
        if (Session.Signature != null) {
            loadSignature();
        }

        // Changes to the subscription box write straight to the session opt-out flag.
        subscriptionCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Session.isSubscriptionOptOut = isChecked;
        });


    }

    /**
     * Shows the rebate value and label together with the two empty cells that pair with them.
     */
    private void visibleRebateFields(View view) {
        view.findViewById(R.id.rebate).setVisibility(View.VISIBLE);
        view.findViewById(R.id.rebateText).setVisibility(View.VISIBLE);
        view.findViewById(R.id.empty).setVisibility(View.VISIBLE);
        view.findViewById(R.id.emptyText).setVisibility(View.VISIBLE);
    }

    private void addProductInfo() {
        // The maps and the list are rebuilt on each call, so indexes match the rows added below.
        isProductDelivered = new HashMap<Product, Boolean>();
        isProductDropShip = new HashMap<Product, Boolean>();
        orderedProducts = new ArrayList<>();

        for (Map.Entry<Product, ProductSetCount> entry : Session.CustomerOrders.entrySet()) {
            ProductSetCount productCount = entry.getValue();
            if (productCount != null && productCount.getProductCount() > 0) {
                // Products of groups 900 and 901 go to the front, each later one ahead of earlier
                // ones: iterating A(900), B, C(901) yields C, A, B. Every listed product starts as
                // neither delivered nor drop-shipped.
                if (900 == entry.getKey().groupCode || 901 == entry.getKey().groupCode) {
                    orderedProducts.add(0, new Pair<Product, Integer>(entry.getKey(), productCount.getProductCount()));
                    isProductDelivered.put(entry.getKey(), false);
                    isProductDropShip.put(entry.getKey(), false);
                } else {
                    orderedProducts.add(new Pair<Product, Integer>(entry.getKey(), productCount.getProductCount()));
                    isProductDelivered.put(entry.getKey(), false);
                    isProductDropShip.put(entry.getKey(), false);
                }
                Log.d("ReviewFragment", "entry.getKey().hashCode() = " + entry.getKey().hashCode());
            }
        }

        int i = 0;
        // Delivered boxes take ids 0, 1, 2, ... and drop-ship boxes 999, 1000, ... in list order;
        // the check handlers and helpers rely on this pairing.
        int idFordorp = 999;
        CheckBox productDeliveredCB = null, productDropShipped = null;
        for (Pair<Product, Integer> entry : orderedProducts) {
            View productInfo = inflater.inflate(R.layout.review_product_item, productInfoContainer, false);
            productInfo.setBackgroundResource(android.R.color.transparent);
            TextView productName = productInfo.findViewById(R.id.product_name);
            productName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize_x_small));
            productName.setTextColor(getResources().getColor(R.color.black));
            productName.setText(entry.first.description);

            TextView productQuantity = productInfo.findViewById(R.id.product_quantity);
            productQuantity.setText("" + String.valueOf(entry.second));

            productDeliveredCB = productInfo.findViewById(R.id.all_product_delivered);
            // The row's box is inflated with the same layout id as the all-delivered box;
            // replacing that id here, before the listener is set, sends its callbacks to the
            // default branch of onCheckedChanged.
            productDeliveredCB.setId(i++);
            productDeliveredCB.setOnCheckedChangeListener(this);

            productDropShipped = productInfo.findViewById(R.id.is_drop_shipped);
            // Address-bypass and lead orders, and group 901 rows, hide both boxes; other rows show
            // drop-ship only when it is allowed.
            if (Session.ShouldBypassAddressVerification || Session.isLeadProduct) {
                productDropShipped.setVisibility(View.INVISIBLE);
                productDeliveredCB.setVisibility(View.INVISIBLE);
            } else if (entry.first.groupCode == 901) {
                productDropShipped.setVisibility(View.INVISIBLE);
                productDeliveredCB.setVisibility(View.INVISIBLE);
            } else {
                if (Session.isDropShippingAllowed) {
                    productDropShipped.setVisibility(View.VISIBLE);
                } else {
                    productDropShipped.setVisibility(View.INVISIBLE);
                }
            }
            productDropShipped.setId(idFordorp++);
            productDropShipped.setOnCheckedChangeListener(this);
            // A second check hides both boxes for groups 900 and 901 and for lead orders, whatever
            // the rules above chose.
            if (entry.first.groupCode == 901 || 900 == entry.first.groupCode || Session.isLeadProduct)
            {
                productDeliveredCB.setVisibility(View.INVISIBLE);
                productDropShipped.setVisibility(View.INVISIBLE);
            }

            View seaprator = new View(getActivity());
            seaprator.setBackgroundResource(R.color.list_section_color);
            // A 2-pixel separator precedes each row.
            productInfoContainer.addView(seaprator, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 2));
            productInfoContainer.addView(productInfo);
        }

        // Only the last row's boxes are consulted; since 900 and 901 rows are moved to the front,
        // the last row is an ordinary product whenever one exists.
        if (productDeliveredCB.getVisibility() == View.INVISIBLE) {
            allProductDeliveredCB.setVisibility(View.INVISIBLE);
        }
        if (productDropShipped.getVisibility() == View.INVISIBLE) {
            productDropShippedAll.setVisibility(View.INVISIBLE);
        }
    }

    private void addPaymentPlan() {
        // One row per installment; when the last one is due at delivery, it shows the balance due
        // instead of an installment amount.
        for (int i = 0; i < Session.PaymentPlan.numberOfInstallments; i++) {
            View paymentRow = inflater.inflate(R.layout.review_payment_plan_item, installmentContainer, false);
            TextView paymentName = paymentRow.findViewById(R.id.payment_name);
            TextView paymentTextView = paymentRow.findViewById(R.id.payment);

            if (Session.PaymentPlan.lastDueAtDelivery && i == (Session.PaymentPlan.numberOfInstallments - 1)) {
                paymentName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tick_transprent, 0, 0, 0);
                paymentTextView.setText(BaseOrderActivity.currency.format(Session.PaymentPlan.getBalanceDue()));
                Log.d("ReviewFragment", "installment.Paid = " + Session.PaymentPlan.getBalanceDue());
                // A zero balance labels that last row simply as the balance.
                if (Session.PaymentPlan.getBalanceDue().doubleValue() == 0) {
                    paymentName.setText(getString(R.string.balance));
                } else {

                    // Rows are numbered from 1, so the third reads the payment label, then 3, then
                    // the due-on-delivery text.
                    paymentName.setText(getString(R.string.payment) + (i + 1) + getString(R.string.balance_due_on_delivery));
                }
            } else {
                // Other rows show the amount the installment records as paid.
                Installment installment = Session.PaymentPlan.installments[i];
                paymentName.setText(getString(R.string.payment) + (i + 1));
                paymentTextView.setText(BaseOrderActivity.currency.format(installment.Paid));
                Log.d("ReviewFragment", "paymentName.getText() = " + paymentName.getText());
            }
            installmentContainer.addView(paymentRow);
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        // The two "all" boxes and the permission box are matched by layout id; every product box,
        // whose id is its index or its index plus 999, falls to default.
        switch (buttonView.getId()) {

            case R.id.all_product_delivered:
                // The cascade runs only for user changes; a programmatic toggle has cleared the
                // flag first, and it is reset here for the next change.
                if (checkChangedManually) {
                    markAllProductDelivered(isChecked);
                }
                checkChangedManually = true;
                break;
            case R.id.is_drop_shipped_all:
                if (checkChangeDropshipManually) {
                    markAllDropShiped(isChecked);

                }
                checkChangeDropshipManually = true;
                break;
            case R.id.permission_checkbox:
                Session.isPermissionGranted = isChecked;
                break;
            default:
                // Only the first matching branch runs: sync the all-delivered box, then the
                // all-drop-ship box, otherwise keep this product's two boxes exclusive. setChecked
                // calls inside fire this method again before they return.
                if (!allProductDeliveredCB.isChecked() && allProductDelivered()) {
                    checkChangedManually = false;
                    allProductDeliveredCB.setChecked(true);

                    // Checking the last delivered box also unchecks every drop-ship box, through
                    // markAllDropShiped(false) when isChecked is true.
                    markAllDropShiped(!isChecked);
                } else if (allProductDeliveredCB.isChecked() && !allProductDelivered()) {
                    checkChangedManually = false;
                    allProductDeliveredCB.setChecked(false);
                } else if (!productDropShippedAll.isChecked() && isAllProductDropShip()) {
                    checkChangeDropshipManually = false;
                    productDropShippedAll.setChecked(true);
                    // Likewise, checking the last drop-ship box clears every delivered box.
                    markAllProductDelivered(!isChecked);
                } else if (productDropShippedAll.isChecked() && !isAllProductDropShip()) {
                    checkChangeDropshipManually = false;
                    productDropShippedAll.setChecked(false);
                } else {
                    // Delivered boxes use ids below 999; the matching drop-ship box is offset by 999
                    int id = buttonView.getId();
                    if (id < 999) {
                        id = id + 999;
                        CheckBox viewDropShip = productInfoContainer.findViewById(id);
                        // Checking delivered unchecks the paired drop-ship box and the
                        // all-drop-ship box; unchecking changes nothing, since setChecked(true) on
                        // a checked box makes no change.
                        if (viewDropShip.isChecked()) {
                            viewDropShip.setChecked(!isChecked);
                        }
                        if (productDropShippedAll.isChecked()) {
                            productDropShippedAll.setChecked(!isChecked);
                        }
                    } else {
                        id = id - 999;
                        // A drop-ship box that becomes checked clears its paired delivered box.
                        CheckBox viewDelivered = productInfoContainer.findViewById(id);
                        if (viewDelivered.isChecked()) {
                            viewDelivered.setChecked(!isChecked);
                        }

                    }
                }
                // With fewer than 999 products, only delivered boxes have ids below the list size,
                // so drop-ship changes do not reach the delivered map here.
                if (buttonView.getId() < orderedProducts.size()) {
                    isProductDelivered.put(orderedProducts.get(buttonView.getId()).first, isChecked);
                }
                break;
        }
    }

    /**
     * Skips products whose group is in ConstantsApp.LeadGroups. For the rest it sets the map first
     * and toggles a box only when its state differs, so each real change re-enters
     * onCheckedChanged once.
     */
    private void markAllProductDelivered(boolean isChecked) {
        for (int i = 0; i < orderedProducts.size(); i++) {
            if (!(ConstantsApp.LeadGroups.contains(orderedProducts.get(i).first.groupCode))) {
                CheckBox cb = productInfoContainer.findViewById(i);
                isProductDelivered.put(orderedProducts.get(i).first, isChecked);
                if (cb.isChecked() != isChecked) {
                    cb.setChecked(isChecked);
                }
            }
        }
    }

    /**
     * Drop-ship flags are not stored here, since getIsProductShipedDropedList reads them from the
     * boxes at submit.
     */
    private void markAllDropShiped(boolean isChecked) {
        int couterId = 999;
        for (int i = 0; i < orderedProducts.size(); i++) {
            if (!(ConstantsApp.LeadGroups.contains(orderedProducts.get(i).first.groupCode))) {
                CheckBox cb = productInfoContainer.findViewById(couterId);
                if (cb != null) {
                    // A drop-shipped product is not delivered, which keeps the two flags of a
                    // product exclusive. Unchecking leaves delivered as its own box has it.
                    if (isChecked) {
                        isProductDelivered.put(orderedProducts.get(i).first, false);
                    }
                    if (cb.isChecked() != isChecked) {
                        cb.setChecked(isChecked);
                    }
                }
            }
            couterId++;
        }
    }

    /**
     * Ignores lead-group products and stops at the first unchecked delivered box; an empty or
     * lead-only list counts as all delivered.
     */
    private boolean allProductDelivered() {
        boolean isAllProductChecked = true;
        for (int i = 0; i < orderedProducts.size(); i++) {
            if (!(ConstantsApp.LeadGroups.contains(orderedProducts.get(i).first.groupCode))) {
                if (!((CheckBox) productInfoContainer.findViewById(i)).isChecked()) {
                    isAllProductChecked = false;
                    break;
                }
            }
        }
        return isAllProductChecked;
    }

    /**
     * Same test over the drop-ship boxes, found at 999 plus the index.
     */
    private boolean isAllProductDropShip() {
        boolean isAllProductDropShip = true;
        int couterId = 999;
        for (int i = 0; i < orderedProducts.size(); i++) {
            if (!(ConstantsApp.LeadGroups.contains(orderedProducts.get(i).first.groupCode))) {
                if (!((CheckBox) productInfoContainer.findViewById(couterId)).isChecked()) {
                    isAllProductDropShip = false;
                    break;
                }
            }
            couterId++;
        }
        return isAllProductDropShip;
    }

    @Override
    public void onClick(View v) {
        // Only the signature button uses this click listener, so any click opens the signature pad
        // as a dialog under the child fragment manager.
        SignaturePad pad = SignaturePad.newInstance(getActivity());

        pad.show(this.getChildFragmentManager(), "dialog");
    }

    /**
     * May be called from a background thread; the preview is posted to the UI thread because views
     * may only be touched there.
     */
    public void loadSigPreview() {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadSignature();
            }
        });
    }

    protected void loadSignature() {
        // Hides the sign button so the stored bitmap takes its place.
        signButton.setVisibility(View.GONE);
        imageView.setImageBitmap(Session.Signature);
    }

    HttpTaskListener orderResponseListener = new HttpTaskListener() {
        @Override
        public void Success(String message) {
            // Invalid JSON goes to Fail. A missing "submitOrderResponse" key leaves orderResponse
            // null, and the exception that then follows below also ends in Fail.
            Gson gson = new Gson();

            JSONObject json = null;
            Object orderResponse = null;
            SubmitOrderResponse response;
            try {
                json = new JSONObject(message);
            } catch (JSONException e) {
                Fail(message);
                return;
            }
            try {
                orderResponse = json.get("submitOrderResponse");
            } catch (JSONException e) {
            }
            try {
                response = gson.fromJson(orderResponse.toString(), SubmitOrderResponse.class);

                // Keeps the server's order id for the later steps.
                Session.OrderId = response.order.orderId;
                Session.StepsReached[4] = true;
                // With legacy discounting or a tax-rate override, the server's amounts replace the
                // local ones. Going through doubleValue keeps the exact binary value, so 0.1
                // becomes 0.1000000000000000055511151231257827...
                if (Session.allowLegacyDiscounting || Session.allowSalesTaxRateOverride) {
                    Session.RetailPrice = new BigDecimal(response.order.retailPrice.doubleValue());
                    Session.TaxAmount = new BigDecimal(response.order.salesTaxAmount.doubleValue());
                    Session.ShippingHandlingAmount = new BigDecimal(response.order.shippingHandlingAmount.doubleValue());
                    Session.Total = new BigDecimal(response.order.totalPrice.doubleValue());
                    Session.TaxRate = new BigDecimal(response.order.salesTaxRate.doubleValue());

                }
                // Payment is reached only when the whole response was parsed; otherwise the
                // failure is shown.
                goToPayment();
            } catch (Exception ex) {
                // Shows the failure only while the fragment is attached, since getString and
                // getActivity need a host.
                if (isAdded()) {
                    Fail(message);
                }
            }
        }

        @Override
        public void Fail(String message) {
            // Shows a one-button dialog with the failure text followed by the server message.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setPositiveButton("Okay", (dialog, which) -> dialog.cancel());
            builder.setMessage(getString(R.string.failure_message_) + message);
            builder.show();
        }

        // Session-expiry replies go to the host activity, which must be a BaseActivity for this
        // cast.
        @Override
        public void Fail(Pair<Integer, String> message) {
            ((BaseActivity) getActivity()).manageSessionExpire(message);
        }
    };
}
