/*
 * Runs the order summary step. On view creation it either requests a remittance number first or
 * submits the order straight away, depending on whether Session already holds one. The order
 * response is parsed into the shared static Session fields, after which initView fills in the
 * customer details and totals and addProductInfo builds the product table. The remittance listener
 * chains into the order submit when no response has been parsed yet, so the two listeners run in
 * that order. Navigation goes onward to pricing or review, or back through the host activity.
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
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.alrevel.BaseActivity;
import com.alrevel.BaseOrderActivity;
import com.alrevel.R;
import com.alrevel.data.PaymentPlan;
import com.alrevel.data.PlannedPayment;
import com.alrevel.data.Product;
import com.alrevel.data.ProductSetCount;
import com.alrevel.data.Session;
import com.alrevel.data.json.SubmitOrderItem;
import com.alrevel.data.json.SubmitOrderResponse;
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no order data of its own beyond the parsed response and the lists for the product table;
 * everything the later steps read is written into Session.
 */
public class SummaryFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "SummaryFragment";
    /**
     * Assigned in onActivityCreated from the host activity; it stays null until then.
     */
    BaseFragment.OrderFormFragmentListener listener = null;
    private TableLayout productInfoContainer;
    private LayoutInflater inflater = null;
    private View view;
    /**
     * Null until orderResponseListener parses a reply; responseListener checks it to choose
     * between submitting the order and only redrawing the view.
     */
    private SubmitOrderResponse response;
    /**
     * Rebuilt by addProductInfo with false for every listed product and passed to SubmitOrder as
     * the delivery map.
     */
    private HashMap<Product, Boolean> isProductDelivered;
    private HashMap<Product, Boolean> isProductDropShip;
    /**
     * Each pair is a product and its ordered count, in display order, with group 900 products
     * placed at the front.
     */
    private ArrayList<Pair<Product, Integer>> orderedProducts;

    public static SummaryFragment newInstance(Bundle bundle) {
        SummaryFragment fragment = new SummaryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Marks step index 2 as both reached and current in the shared step tracking before the
        // layout is inflated.
        Session.StepsReached[2] = true;
        Session.CurrentStep = 2;

        Log.d(TAG, "onCreateView");
        return inflater.inflate(R.layout.fragment_summary, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;

        // Without a remittance number the order cannot be submitted, so one is fetched first and
        // responseListener then submits the order; otherwise the submit happens here directly.
        if (Utils.isEmpty(Session.RemittanceNumber)) {
            WebServicesClient.GetRemittanceNumber(getActivity(), responseListener);
        } else {
            WebServicesClient.SubmitOrder(getActivity(), orderResponseListener, Long.valueOf("0"), Integer.toString(Session.OrderNum), Session.RemittanceNumber, Session.RecordOfSale, isProductDelivered, getIsProductShipedDropedList(), true);
            // Crash details are recorded only once a remittance number exists, because that number
            // is part of the recorded text.
            setUpFCMDetails();
        }
        Log.d(TAG, "onViewCreated");
    }

    /**
     * Builds the dealer name from the configured first and last names, adding a space only after a
     * non-empty first name, so first "Ann" and empty last gives "Ann ". The text is stored as a
     * Crashlytics custom key named after the user name. Any exception, such as a missing config or
     * customer, is caught and logged so it cannot interrupt the submit flow.
     */
    private void setUpFCMDetails() {
        try {
            String dealerName = "";
            dealerName = (TextUtils.isEmpty(Session.Config.dealerConfig.contactFirstName))?(""):(Session.Config.dealerConfig.contactFirstName + " ");
            dealerName += (TextUtils.isEmpty(Session.Config.dealerConfig.contactLastName))?(""):(Session.Config.dealerConfig.contactLastName);
            FirebaseCrashlytics.getInstance().setCustomKey("UserInfo" + PreferenceUtils.getInstance(getActivity()).getUserName(), "Dealer Name: " + dealerName + " Dealer ID "+ PreferenceUtils.getInstance(getActivity()).getUserName() + " RemittanceNumber " + Session.RemittanceNumber + " OrderNum " + Session.OrderNum + " Customer First Name " + Session.Customer.FirstName + " Customer Last Name " + Session.Customer.LastName + " Customer Email " + Session.Customer.Info.EmailAddress);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error", e + "");
        }
    }

    /**
     * The host activity must implement OrderFormFragmentListener or a RuntimeException is thrown;
     * once it is attached, the host is told this fragment has loaded under the tag
     * "fragment_summary".
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() instanceof BaseFragment.OrderFormFragmentListener) {
            listener = (BaseFragment.OrderFormFragmentListener) getActivity();
        } else {
            throw new RuntimeException("Activity Should implement the OrderFormFragmentListener");
        }

        listener.fragmentLoaded("fragment_summary");
    }

    /**
     * Handles the submit-order reply: it parses the JSON, copies the server's amounts and
     * quantities into Session, and then draws the view.
     */
    HttpTaskListener orderResponseListener = new HttpTaskListener() {
        @Override
        public void Success(String message) {
            Gson gson = new Gson();

            JSONObject json = null;

            Object responseJson = null;
            // A reply that is not valid JSON is treated as a failure and the handler returns
            // early.
            try {
                json = new JSONObject(message);
            } catch (JSONException e) {
                Log.d("ReviewResError", e + "");
                Fail(message);
                return;
            }

            // A missing "submitOrderResponse" key is only logged; responseJson stays null, so the
            // toString call below throws and the catch at the end reports the failure.
            try {
                responseJson = json.get("submitOrderResponse");
            } catch (JSONException e) {
                Log.d("ReviewResErrorJson", e + "");
            }

            try {
                response = gson.fromJson(responseJson.toString(), SubmitOrderResponse.class);

                Log.d("ReviewRes", response + "  " + response.legalAgreementVerbiage);

                Session.LegalAgreementVerbiage = response.legalAgreementVerbiage;
                Session.OrderId = response.order.orderId;
                Session.SubmitOrder = response.order;
                // The Default copies keep the server's shipping and tax values, because initView
                // later sets ShippingHandlingAmount and TaxAmount to zero for lead products.
                Session.Total = new BigDecimal(response.order.totalPrice);
                Session.ShippingHandlingAmount = new BigDecimal(response.order.shippingHandlingAmount);
                Session.TaxAmount = new BigDecimal(response.order.salesTaxAmount);
                Session.TaxRate = new BigDecimal(response.order.salesTaxRate);
                Session.RetailPrice = new BigDecimal(response.order.retailPrice);
                Session.DefaultShippingAmount = new BigDecimal(response.order.shippingHandlingAmount);
                Session.DefaultTaxAmount = new BigDecimal(response.order.salesTaxAmount);
                Session.DefaultTaxRate = new BigDecimal(response.order.salesTaxRate);

                // Take over the quantities confirmed by the server
                for (Map.Entry<Product, ProductSetCount> entry : Session.CustomerOrders.entrySet()) {
                    // Each ordered product is matched against every returned item by code; a match
                    // replaces both counts with the server quantity, so an item with quantity 3
                    // sets the entry to (3, 3). Products with no matching item keep their count.
                    for (SubmitOrderItem item : response.order.items) {
                        if (item.productCode.longValue() == entry.getKey().code.intValue()) {
                            entry.setValue(new ProductSetCount(item.quantity.intValue(), item.quantity.intValue()));
                        }
                    }

                }

                // For lead products the total is rebuilt. With planned payments it is their sum,
                // so 50.00 and 25.50 give 75.50, and a custom plan with one instalment per payment
                // is stored. Without planned payments Session computes the lead total itself.
                if (Session.isLeadProduct) {
                    if (response.plannedPayments != null) {
                        Session.Total = BigDecimal.ZERO;
                        for (PlannedPayment p : response.plannedPayments) {
                            Session.Total = Session.Total.add(p.paymentAmount);
                        }
                        Session.PaymentPlan = new PaymentPlan(response.plannedPayments.size(), false, 0, Session.Total, getString(R.string.paid_in_full), PaymentPlan.Type.CUSTOM, response.plannedPayments);
                    } else
                        Session.Total = Session.calculateTotalForLead();
                }
                // Step index 4 is marked reached only after every amount above has been stored.
                Session.StepsReached[4] = true;


                // The view is only filled after every session value above is set. Any exception in
                // this block ends the handler before this call and is shown as a failure.
                initView(view);

            } catch (Exception ex) {
                // Fail needs an attached activity for getString and the dialog, so a reply that
                // arrives after the fragment is detached is dropped silently.
                if (isAdded()) {
                    Fail(message);
                }
            }

        }

        @Override
        public void Fail(String message) {
            // Shows the server message after the localized failure prefix; the only button simply
            // dismisses the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int id) {
                    d.cancel();
                }
            });

            message = getString(R.string.failure_message_) + message;
            builder.setMessage(message);
            builder.show();
        }

        // Session-expiry errors are passed to the host, which must be a BaseActivity for this cast
        // to succeed.
        @Override
        public void Fail(Pair<Integer, String> message) {
            ((BaseActivity) getActivity()).manageSessionExpire(message);
        }
    };

    /**
     * Handles the remittance-number reply and continues the flow that onViewCreated started when
     * Session had no number.
     */
    protected HttpTaskListener responseListener = new HttpTaskListener() {
        @Override
        public void Success(String message) {
            try {
                JSONObject json = new JSONObject(message);
                // The number is stored in Session before anything else, because both the crash
                // details and SubmitOrder read it from there.
                Session.RemittanceNumber = (String) json.get("remittanceNumber");
                Log.d("RemittanceNumberCall", json + "");
                setUpFCMDetails();
                // If no order reply has been parsed yet, the order is submitted now; otherwise the
                // existing data is drawn again with the new number.
                if (response == null) {
                    WebServicesClient.SubmitOrder(getActivity(), orderResponseListener, Long.valueOf("0"), Integer.toString(Session.OrderNum), Session.RemittanceNumber, Session.RecordOfSale, isProductDelivered, getIsProductShipedDropedList(), true);
                } else {
                    initView(view);

                }
            } catch (JSONException ex) {
                // A reply that cannot be parsed, or that lacks the key, is shown through this
                // listener's own failure dialog.
                Fail(message);
            }
        }

        @Override
        public void Fail(String message) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int id) {
                    d.cancel();
                }
            });

            message = getString(R.string.failure_message_) + message;
            builder.setMessage(message);
            builder.show();
        }

        @Override
        public void Fail(Pair<Integer, String> message) {
            ((BaseActivity) getActivity()).manageSessionExpire(message);
        }
    };

    @Override
    public void gotoPrevious(View v) {
        // Going back is left to the activity's back handling rather than to a fragment
        // replacement.
        getActivity().onBackPressed();
    }

    @Override
    public void gotoNext(View v) {
        // Subscription orders skip the pricing step and go straight to review.
        if (Session.isSubscriptionProducts) {
            goToReview();
        } else {
            goToPricing();
        }

    }

    private void goToPricing() {
        replaceFragment("fragment_summary", "fragment_pricing", PricingFragment.class);
    }

    /**
     * Marks step index 3 as reached and sets AdvantageOnly. If no plan exists, it creates a single
     * full payment of Session.Total so that review always has a plan.
     */
    private void goToReview() {
        Session.StepsReached[3] = true;
        Session.AdvantageOnly = true;
        if (Session.PaymentPlan == null)
            Session.PaymentPlan = new PaymentPlan(1, false, 0, Session.Total, getString(R.string.paid_in_full), PaymentPlan.Type.FULL);
        replaceFragment("fragment_summary", "fragment_review", ReviewFragment.class);
    }

    /**
     * Sets the same visibility on the rebate amount and on its label so the two always appear or
     * hide together.
     */
    private void visibleRebateFields(View view, int visible){
        view.findViewById(R.id.rebate).setVisibility(visible);
        view.findViewById(R.id.rebateText).setVisibility(visible);
    }

    /**
     * Fills the summary from Session, so it must run after the order reply has set the totals and
     * the remittance number.
     */
    private void initView(View view) {
        String currency = PreferenceUtils.getInstance().getCurrency();

        TextView totalText = view.findViewById(R.id.totalText);
        TextView taxText = view.findViewById(R.id.taxText);
        TextView rText = view.findViewById(R.id.rebateText);

        // For Canadian users the rebate row shows only when the rebate is non-zero, and the tax
        // labels depend on ISHST: "HST" with "HST Rebate", or "GST/PST" with "PST Rebate".
        if (PreferenceUtils.getInstance().isCanadian()) {
            if (Session.rebate.floatValue() != 0) {
                visibleRebateFields(view, View.VISIBLE);
            }
            else{
                visibleRebateFields(view, View.GONE);
            }

            if (Session.ISHST) {
                taxText.setText("HST");
                rText.setText("HST Rebate");
            } else {
                taxText.setText("GST/PST");
                rText.setText("PST Rebate");
            }
        }

        TextView orderNumber = view.findViewById(R.id.review_order_number_tv);
        TextView remittanceNumber = view.findViewById(R.id.review_order_remittance_tv);
        TextView orderDate = view.findViewById(R.id.review_order_date_tv);
        TextView firstName = view.findViewById(R.id.first_name);
        TextView lastName = view.findViewById(R.id.last_name);
        TextView streetAdrs = view.findViewById(R.id.strt_adrs);
        TextView city = view.findViewById(R.id.city);
        TextView txtState = view.findViewById(R.id.txt_state);
        TextView state = view.findViewById(R.id.state);
        TextView zip = view.findViewById(R.id.zip);
        TextView phone_num = view.findViewById(R.id.phone_num);
        TextView email_adrs = view.findViewById(R.id.email_adrs);
        TextView price = view.findViewById(R.id.price);
        TextView shipping = view.findViewById(R.id.shipping);
        TextView tax = view.findViewById(R.id.tax);
        TextView rebate = view.findViewById(R.id.rebate);
        TextView rebateText = view.findViewById(R.id.rebateText);


        // Training mode uses orange backgrounds for the amount fields and normal mode uses blue,
        // matching the colours of the product table rows.
        if (Session.TrainingMode) {
            price.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rounded_corner_demo_light_orange));
            shipping.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rounded_corner_demo_light_orange));
            tax.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rounded_corner_demo_light_orange));
            rebate.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rounded_corner_demo_light_orange));
        } else {
            price.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rounded_corner_demo_light_blue));
            shipping.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rounded_corner_demo_light_blue));
            tax.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rounded_corner_demo_light_blue));
            rebate.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rounded_corner_demo_light_blue));
        }

        productInfoContainer = view.findViewById(R.id.review_product_info_tl);
        inflater = LayoutInflater.from(getActivity());

        // Only the leading number is drawn at double size; the span ends at the length of the
        // number, so order 10452 enlarges its first 5 characters and leaves the label below at
        // normal size.
        SpannableString spanString = new SpannableString(Session.OrderNum + DialogUtils.LineSeparator + getString(R.string.order_number));
        spanString.setSpan(new RelativeSizeSpan(2f), 0, Integer.toString(Session.OrderNum).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        orderNumber.setText(spanString);

        spanString = new SpannableString(Session.RemittanceNumber + DialogUtils.LineSeparator + getString(R.string.remittance_num));
        // The span length is read from RemittanceNumber, so it must be non-null by the time this
        // runs.
        spanString.setSpan(new RelativeSizeSpan(2f), 0, Session.RemittanceNumber.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        remittanceNumber.setText(spanString);

        // The date shown is the device's current date at the moment of drawing, not a date from
        // the server.
        String currentDate = (sdf.format(new Date())).toString();
        spanString = new SpannableString(currentDate + DialogUtils.LineSeparator + getString(R.string.order_date));
        spanString.setSpan(new RelativeSizeSpan(2f), 0, currentDate.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        orderDate.setText(spanString);


        firstName.setText(Session.Customer.FirstName);
        lastName.setText(Session.Customer.LastName);
        streetAdrs.setText(Session.Customer.Address.Address1);
        city.setText(Session.Customer.Address.City);
        state.setText(Session.Customer.Address.State);
        zip.setText(Session.Customer.Address.Zip);
        // An empty phone number or email is shown as "-" so the field never looks blank.
        phone_num.setText((TextUtils.isEmpty(Session.Customer.Info.CellNumber)) ? "-" : Session.Customer.Info.CellNumber);
        email_adrs.setText((TextUtils.isEmpty(Session.Customer.Info.EmailAddress)) ? "-" : Session.Customer.Info.EmailAddress);

        // Lead products show no shipping or tax. These Session values are overwritten with zero,
        // not just hidden; BigDecimal.equals also compares scale, so 0.00 is replaced by ZERO as
        // well.
        if (Session.isLeadProduct) {

            if (!Session.ShippingHandlingAmount.equals(BigDecimal.ZERO)) {
                Session.ShippingHandlingAmount = BigDecimal.ZERO;
            }
            if (!Session.TaxAmount.equals(BigDecimal.ZERO)) {
                Session.TaxAmount = BigDecimal.ZERO;
            }
        }
        price.setText(BaseOrderActivity.currency.format(Session.Total));
        shipping.setText(BaseOrderActivity.currency.format(Session.ShippingHandlingAmount));
        tax.setText(BaseOrderActivity.currency.format(Session.TaxAmount));

        // Non-Canadian users always see a plain "Tax" row and never a rebate row.
        if (PreferenceUtils.getInstance().isCanadian()) {
            if (Session.rebate.floatValue() != 0) {
                rebate.setVisibility(View.VISIBLE);
                rebateText.setVisibility(View.VISIBLE);
                // The rebate is formatted with the same currency formatter as the other amounts.
                rebate.setText(BaseOrderActivity.currency.format(Session.rebate.doubleValue()));
            }
            else{
                visibleRebateFields(view, View.GONE);
            }
        } else {

            taxText.setVisibility(View.VISIBLE);
            taxText.setText("Tax");
            tax.setVisibility(View.VISIBLE);
            visibleRebateFields(view, View.GONE);
        }
        // The product table is built last, after all the header fields are set.
        addProductInfo();
    }

    /**
     * Lists only products with a non-null count above zero, in the iteration order of
     * CustomerOrders. Each group 900 product is inserted at index 0, so when there are several of
     * them the one met last ends up first.
     */
    private void addProductInfo() {

        isProductDelivered = new HashMap<>();
        orderedProducts = new ArrayList<>();
        for (Map.Entry<Product, ProductSetCount> entry : Session.CustomerOrders.entrySet()) {
            ProductSetCount productCount = entry.getValue();

            if (productCount != null && productCount.getProductCount() > 0) {
                // Products of group 900 are listed first
                if (900 == entry.getKey().groupCode) {
                    orderedProducts.add(0, new Pair<>(entry.getKey(), productCount.getProductCount()));
                    isProductDelivered.put(entry.getKey(), false);
                } else {
                    orderedProducts.add(new Pair<>(entry.getKey(), productCount.getProductCount()));
                    isProductDelivered.put(entry.getKey(), false);

                }
                Log.d(TAG, "entry.getKey().hashCode() = " + entry.getKey().hashCode());
            }
        }
        // The header row is styled before the product rows are added beneath it in the same table.
        setupHeaderRowOfProductInfo();
        if (Session.TrainingMode) {
            setupProductsWithTrainigMode();
        } else {
            setupProductsWithProdMode();
        }
    }

    /**
     * Colours both header cells with the colour resolved from the theme's dark background
     * attribute; any failure is ignored and leaves the header at its layout colours.
     */
    private void setupHeaderRowOfProductInfo() {

        TypedValue typedValueColor = new TypedValue();
        try {
            getActivity().getTheme().resolveAttribute(R.attr.theme_background_dark_color, typedValueColor, true);
            TableRow headerRow = productInfoContainer.findViewById(R.id.header_row);

            TextView productQuantityHeader = headerRow.findViewById(R.id.product_quantity_header);
            productQuantityHeader.setBackgroundColor(getResources().getColor(typedValueColor.resourceId));

            TextView productNameHeader = headerRow.findViewById(R.id.product_name_header);
            productNameHeader.setBackgroundColor(getResources().getColor(typedValueColor.resourceId));
        } catch (Exception e) {

        }
    }

    private void setupProductsWithProdMode() {
        // The row counter starts at 1, so the first row takes the odd-row colour.
        int i = 0;
        for (Pair<Product, Integer> entry : orderedProducts) {
            i += 1;
            View productInfo = inflater.inflate(R.layout.summary_product_item, productInfoContainer, false);

            TextView productName = productInfo.findViewById(R.id.product_name);
            productName.setText(entry.first.description);

            TextView productQuantity = productInfo.findViewById(R.id.product_quantity);
            productQuantity.setText("" + String.valueOf(entry.second));
            setRowsBackgroundProdMode(i, productName, productQuantity);
            productInfoContainer.addView(productInfo);
        }
    }

    /**
     * Builds the same rows as normal mode but with the training colours.
     */
    private void setupProductsWithTrainigMode() {
        int i = 0;
        for (Pair<Product, Integer> entry : orderedProducts) {
            i += 1;
            View productInfo = inflater.inflate(R.layout.summary_product_item, productInfoContainer, false);

            TextView productName = productInfo.findViewById(R.id.product_name);
            productName.setText(entry.first.description);

            TextView productQuantity = productInfo.findViewById(R.id.product_quantity);
            setRowsBackgroundTrainigMode(i, productName, productQuantity);
            productQuantity.setText("" + String.valueOf(entry.second));

            productInfoContainer.addView(productInfo);
        }
    }

    /**
     * Alternates by row number: odd rows such as 1 and 3 use orange44 and even rows use orange55.
     */
    private void setRowsBackgroundTrainigMode(int i, TextView productName, TextView productQuantity) {
        if (i % 2 == 0) {
            productName.setBackgroundColor(getResources().getColor(R.color.orange55));
            productQuantity.setBackgroundColor(getResources().getColor(R.color.orange55));

        } else {
            productName.setBackgroundColor(getResources().getColor(R.color.orange44));
            productQuantity.setBackgroundColor(getResources().getColor(R.color.orange44));

        }
    }

    /**
     * Alternates by row number: odd rows use blue5 and even rows use blue4.
     */
    private void setRowsBackgroundProdMode(int i, TextView productName, TextView productQuantity) {

        if (i % 2 == 0) {
            productName.setBackgroundColor(getResources().getColor(R.color.blue4));
            productQuantity.setBackgroundColor(getResources().getColor(R.color.blue4));
        } else {
            productName.setBackgroundColor(getResources().getColor(R.color.blue5));
            productQuantity.setBackgroundColor(getResources().getColor(R.color.blue5));
        }
    }

    /**
     * Supplies the drop-ship map that is passed to SubmitOrder alongside isProductDelivered.
     */
    private HashMap<Product, Boolean> getIsProductShipedDropedList() {
        return isProductDropShip;
    }

}
