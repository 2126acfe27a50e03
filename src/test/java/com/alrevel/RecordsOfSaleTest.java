/*
 * Robolectric tests for the records-of-sale screen: its list, search, sorting, receipts, delivery
 * marking, record payments, adding items for an existing customer, the season picker and the
 * record link. Before each test a user is signed in to the dashboard; each test then makes records
 * on the harness backend by calling the app's own web-service methods in the order the order form
 * uses them, and opens ROSActivity from the dashboard. Session is static and shared, so record
 * resets the customer session before and after each record, and the list activity opens with no
 * customer left in it. Assertions read rows built straight from the list adapter, dialogs and
 * toasts shown by Robolectric, and the records, payments and receipts the backend stored.
 */
package com.alrevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.alrevel.data.Customer;
import com.alrevel.data.Product;
import com.alrevel.data.ProductSetCount;
import com.alrevel.data.Session;
import com.alrevel.data.json.RecordOfSaleInfos;
import com.alrevel.data.json.SubmitCustomerResponse;
import com.alrevel.fragments.CustomerInfo;
import com.alrevel.utilites.PreferenceUtils;
import com.alrevel.utilites.SingleSelectedDialog;
import com.alrevel.web.HttpTaskListener;
import com.alrevel.web.WebServicesClient;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.function.Consumer;

import dealerbackend.Store;

@RunWith(RobolectricTestRunner.class)
public class RecordsOfSaleTest extends AppHarness {
    /**
     * Signed in before each test; record and openRecords both use it as their context and starting
     * screen.
     */
    private Dashboard dashboard;

    @Before
    public void signInToDashboard() {
        // signIn returns an activity controller, and get gives its dashboard activity.
        dashboard = signIn().get();
    }

    @Test
    public void listShowsTheRecordsThatOrdersMadeInTheSession() throws Exception {
        // One order of the product whose code is 1001.
        long ann = annsRecord(1001);
        record("Bob", "Diaz", "34 Elm St", "78701", null, null, 1002);
        // Waits until both records are in the list before checking rows.
        ROSActivity ros = openRecords(2);

        // The picker label starts on the current year.
        assertEquals("Select Year (" + LocalDate.now().getYear() + ")",
                ((TextView) ros.findViewById(R.id.selectYear)).getText().toString());
        View row = row(ros, 0);
        // Records are made during the test, so their date is today in month/day form.
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("MM/dd")), text(row, R.id.txtDate));
        assertEquals("Ann Lee", text(row, R.id.txtName));
        // Street, a space and a line break, then city, state and ZIP.
        assertEquals("12 Oak St \nAustin, TX 73301", text(row, R.id.txtAddress));
        // The phone was submitted as 512-555-0101 and is listed as digits only.
        assertEquals("5125550101", text(row, R.id.txtNumber));
        assertEquals("ann@example.com", text(row, R.id.txtEmail));
        // The View button's tag carries the row's RecordOfSaleInfos, whose id must be the one
        // SubmitInfo returned.
        assertEquals(ann, (long) ((RecordOfSaleInfos) row.findViewById(R.id.btnView).getTag()).recordOfSaleId);
        View bob = row(ros, 1);
        assertEquals("Bob Diaz", text(bob, R.id.txtName));
        // A customer submitted with no phone and no e-mail has both lines hidden.
        assertEquals(View.GONE, bob.findViewById(R.id.txtNumber).getVisibility());
        assertEquals(View.GONE, bob.findViewById(R.id.txtEmail).getVisibility());
    }

    @Test
    public void searchNarrowsTheListAndClearingItBringsAllBack() throws Exception {
        annsRecord(1001);
        record("Bob", "Diaz", "34 Elm St", "78701", "bob@example.com", "512-555-0102", 1002);
        record("Cy", "Leeds", "56 Ash Rd", "75001", "cy@example.com", "512-555-0103", 2001);
        ROSActivity ros = openRecords(3);
        ListView list = ros.findViewById(R.id.listView1);

        ((EditText) ros.findViewById(R.id.editText1)).setText("lee");
        // Typing alone filters the list, without the search button; "lee" matches both Lee and
        // Leeds regardless of case.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Ann Lee", text(row(ros, 0), R.id.txtName));
        assertEquals("Cy Leeds", text(row(ros, 1), R.id.txtName));

        ((EditText) ros.findViewById(R.id.editText1)).setText("78701");
        // A ZIP code is searchable too, here through the search button.
        ros.findViewById(R.id.btn_search).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Bob Diaz", text(row(ros, 0), R.id.txtName));

        ((EditText) ros.findViewById(R.id.editText1)).setText("");
        // Clearing the text shows all three records again.
        waitFor(() -> list.getAdapter().getCount() == 3);
    }

    @Test
    public void sortByNameOrdersAscendingThenDescending() throws Exception {
        // Created in neither ascending nor descending name order, so creation order cannot pass
        // either check by chance.
        record("Bob", "Diaz", "34 Elm St", "78701", null, null, 1002);
        record("Cy", "Leeds", "56 Ash Rd", "75001", null, null, 2001);
        record("Ann", "Lee", "12 Oak St", "73301", null, null, 1001);
        ROSActivity ros = openRecords(3);

        // The first click sorts by name ascending, the second reverses it.
        ros.findViewById(R.id.btn_nameSort).performClick();
        assertEquals("Ann Lee,Bob Diaz,Cy Leeds", names(ros));
        ros.findViewById(R.id.btn_nameSort).performClick();
        assertEquals("Cy Leeds,Bob Diaz,Ann Lee", names(ros));
    }

    @Test
    public void receiptForTwoOrdersAsksWhichAndSendsIt() throws Exception {
        // Two orders for the same customer, each with its own remittance number.
        annsRecord(1001, 2001);
        ROSActivity ros = openRecords(1);

        row(ros, 0).findViewById(R.id.btnReciept).performClick();
        // With more than one order, the receipt button opens a dialog to choose a remittance.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SingleSelectedDialog);
        SingleSelectedDialog dialog = (SingleSelectedDialog) ShadowDialog.getLatestDialog();
        ListView remittances = dialog.findViewById(R.id.remitancelist);
        assertEquals(2, remittances.getAdapter().getCount());
        // Idles the main looper so the remittance list lays out its rows before getChildAt is
        // used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View second = remittances.getChildAt(1);
        assertEquals("R0000002", text(second, R.id.remitanceId));
        // Checks the second remittance; position and id are both 1.
        remittances.performItemClick(second, 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialog.findViewById(R.id.btnOk).performClick();

        assertEquals("Receipt has been sent successfully", waitForDialog(null));
        // Exactly one receipt is sent, for the checked remittance and to Ann's e-mail address.
        assertEquals(1, backend.prod.receipts.size());
        Store.Receipt receipt = backend.prod.receipts.get(0);
        assertEquals("R0000002", receipt.remittanceNumber());
        assertEquals("ann@example.com", receipt.emailAddress());
    }

    @Test
    public void receiptGoesToTheRemittanceCheckedLastAfterTheFirstScrolledAway() throws Exception {
        // Twelve orders, enough that the list cannot show them all at once.
        int[] orders = new int[12];
        Arrays.fill(orders, 1001);
        annsRecord(orders);
        ROSActivity ros = openRecords(1);

        row(ros, 0).findViewById(R.id.btnReciept).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SingleSelectedDialog);
        SingleSelectedDialog dialog = (SingleSelectedDialog) ShadowDialog.getLatestDialog();
        ListView remittances = dialog.findViewById(R.id.remitancelist);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The first remittance is checked before scrolling.
        remittances.performItemClick(remittances.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        remittances.setSelection(11);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Confirms the first row has scrolled away, so its row view may have been reused.
        assertTrue(remittances.getFirstVisiblePosition() > 0);
        View last = remittances.getChildAt(remittances.getChildCount() - 1);
        // The last visible row is now position 11, the twelfth remittance.
        assertEquals("R0000012", text(last, R.id.remitanceId));
        remittances.performItemClick(last, 11, 11);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialog.findViewById(R.id.btnOk).performClick();

        // The receipt must use the remittance checked last, not the first one checked.
        assertEquals("Receipt has been sent successfully", waitForDialog(null));
        assertEquals("R0000012", backend.prod.receipts.get(0).remittanceNumber());
    }

    @Test
    public void deliveryAfterConfirmMarksTheRecordDelivered() throws Exception {
        long ann = annsRecord(1001);
        ROSActivity ros = openRecords(1);

        row(ros, 0).findViewById(R.id.btnDelivery).performClick();
        AlertDialog confirm = latestAlert();
        // The confirmation names the customer before anything is changed.
        assertTrue(shadowOf(confirm).getMessage().toString().startsWith(
                "This will mark ALL products for this customer (Ann Lee) as DELIVERED."));
        // The record stays undelivered until the positive button is pressed.
        assertFalse(backend.prod.records.get(ann).delivered);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> backend.prod.records.get(ann).delivered);
        // Delivery also marks the item of the record's first order as delivered.
        assertTrue(backend.prod.records.get(ann).orders.get(0).items.get(0).isDelivered);
    }

    @Test
    public void cashPaymentOnARecordIsAcceptedAndListed() throws Exception {
        long ann = annsRecord(1001);
        ROSActivity ros = openRecords(1);

        row(ros, 0).findViewById(R.id.btnPayment).performClick();
        // The payment page is ready once the amount to collect has been loaded for the record.
        EditText cash = waitForCashPage(ros);
        // Opening payment from a row makes that row's record the session's record.
        assertEquals(ann, (long) Session.RecordOfSale);
        // The cash field starts with the full amount to collect for this one order.
        assertEquals("$63.02", cash.getText().toString());
        cash.setText("20.00");
        saveCash(cash);

        ListView transactions = ros.findViewById(R.id.transactions_listview);
        waitFor(() -> transactions.getAdapter() != null && transactions.getAdapter().getCount() == 1);
        // Builds the first transaction row straight from the adapter to read its texts.
        View listed = transactions.getAdapter().getView(0, null, transactions);
        assertEquals("Cash", text(listed, R.id.transType));
        assertEquals("Approved", text(listed, R.id.transStatus));
        assertEquals("$20.00", text(listed, R.id.transAmount));
        Store.Payment payment = backend.prod.records.get(ann).payments.get(0);
        assertEquals("Cash", payment.paymentType);
        assertEquals(0, payment.amount.compareTo(new BigDecimal("20.00")));
        // Worked: $63.02 to collect minus the $20.00 paid leaves $43.02.
        assertTrue(text(ros.findViewById(R.id.difference_tv), 0).startsWith("$43.02"));
    }

    @Test
    public void aPaymentButtonCallAfterBackFromThePaymentScreenOnlyShowsAnError() throws Exception {
        annsRecord(1001);
        ROSActivity ros = openRecords(1);

        row(ros, 0).findViewById(R.id.btnPayment).performClick();
        waitForCashPage(ros);
        ros.onBackPressed();
        // The clear-cash handler is called directly, because after Back its button is no longer on
        // screen.
        ros.doClearCash(null);
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addNewItemOpensTheOrderFormWithTheCustomerPrefilled() throws Exception {
        long ann = annsRecord(1001);
        ROSActivity ros = openRecords(1);

        row(ros, 0).findViewById(R.id.btnAddNewItem).performClick();
        // Add New Item starts the order form with an intent, which the test then uses to build the
        // form itself.
        Intent started = waitForStarted(ros);
        assertEquals(OrderFormActivity.class.getName(), started.getComponent().getClassName());
        OrderFormActivity form = Robolectric.buildActivity(OrderFormActivity.class, started).setup().get();
        // The form opens on the customer info step, filled from the record.
        waitFor(() -> form.getSupportFragmentManager().findFragmentByTag("fragment_customer_info") instanceof CustomerInfo);
        assertEquals(ann, (long) Session.RecordOfSale);
        assertEquals("Ann", text(form.findViewById(R.id.info_name_first), 0));
        assertEquals("Lee", text(form.findViewById(R.id.info_name_last), 0));
        // The street carries a trailing space, as in the list.
        assertEquals("12 Oak St ", text(form.findViewById(R.id.info_address_street), 0));
        assertEquals("Austin", text(form.findViewById(R.id.info_address_city), 0));
        assertEquals("TX", text(form.findViewById(R.id.info_address_state), 0));
        assertEquals("73301", text(form.findViewById(R.id.info_address_zip), 0));
        assertEquals("ann@example.com", text(form.findViewById(R.id.info_customer_email), 0));
        assertEquals("5125550101", text(form.findViewById(R.id.info_customer_cell_phone), 0));

        // Moving on to products must reuse the record: still one record, still the same session
        // record id.
        form.findViewById(R.id.right_button).performClick();
        waitFor(() -> form.getSupportFragmentManager().findFragmentByTag("fragment_product") != null);
        assertEquals(1, backend.prod.records.size());
        assertEquals(ann, (long) Session.RecordOfSale);
    }

    @Test
    public void addNewItemForACustomerWithoutPhoneLeavesThePhoneEmpty() throws Exception {
        record("Bob", "Diaz", "34 Elm St", "78701", "bob@example.com", null, 1002);
        ROSActivity ros = openRecords(1);

        row(ros, 0).findViewById(R.id.btnAddNewItem).performClick();
        OrderFormActivity form = Robolectric.buildActivity(OrderFormActivity.class, waitForStarted(ros)).setup().get();
        assertEquals("Bob", text(form.findViewById(R.id.info_name_first), 0));
        // A customer without a phone gets an empty phone field.
        assertEquals("", text(form.findViewById(R.id.info_customer_cell_phone), 0));
    }

    @Test
    public void sessionPickerLoadsTheChosenSeason() throws Exception {
        annsRecord(1001);
        ROSActivity ros = openRecords(1);
        int year = LocalDate.now().getYear();

        ros.findViewById(R.id.selectYear).performClick();
        ListPopupWindow picker = ShadowListPopupWindow.getLatestListPopupWindow();
        // Two sales sessions are offered, the current one checked and listed first.
        assertEquals(2, picker.getListView().getAdapter().getCount());
        assertTrue(((CheckedTextView) picker.getListView().getAdapter().getView(0, null, picker.getListView())).isChecked());
        assertEquals(String.valueOf(year - 1), text(picker.getListView().getAdapter().getView(1, null, picker.getListView()), 0));
        // Picking the earlier season relabels the picker with its year and loads that season's
        // records.
        picker.performItemClick(1);
        assertEquals("Select Year (" + (year - 1) + ")", text(ros.findViewById(R.id.selectYear), 0));
        ListView list = ros.findViewById(R.id.listView1);
        // Every record here was made in the current season, so the earlier one lists none.
        waitFor(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void aSeasonWithoutAnOpenedDateIsListedWithoutAYear() throws Exception {
        // Waits for the session check to finish before reading the stored user config.
        waitFor(() -> !BaseActivity.isSessionChecking);
        PreferenceUtils prefs = PreferenceUtils.getInstance(dashboard);
        JsonObject config = JsonParser.parseString(prefs.getUserConfig()).getAsJsonObject();
        // Removes the opened date from the second sales session and saves the config back before
        // the screen reads it.
        config.getAsJsonObject("pointOfSaleConfiguration").getAsJsonObject("dealerConfig")
                .getAsJsonArray("dealerSalesSessions").get(1).getAsJsonObject().remove("salesSessionOpened");
        prefs.saveUserConfig(config.toString());
        annsRecord(1001);
        ROSActivity ros = openRecords(1);

        ros.findViewById(R.id.selectYear).performClick();
        ListPopupWindow picker = ShadowListPopupWindow.getLatestListPopupWindow();
        assertEquals(2, picker.getListView().getAdapter().getCount());
        // With no opened date, the picker entry for that session has empty text.
        assertEquals("", text(picker.getListView().getAdapter().getView(1, null, picker.getListView()), 0));
    }

    @Test
    public void viewOpensTheRecordUrlInAChooser() throws Exception {
        long ann = annsRecord(1001);
        ROSActivity ros = openRecords(1);

        row(ros, 0).findViewById(R.id.btnView).performClick();
        Intent chooser = waitForStarted(ros);
        // View is sent as a chooser wrapping a view intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The link is the production URL, the record path and the record id joined with no
        // separator.
        assertEquals(ros.getString(R.string.prod_url) + ros.getString(R.string.record_url) + ann, view.getDataString());
    }

    @Test
    public void receiptBranchesByEmailAndNumberOfOrders() throws Exception {
        annsRecord(1001);
        // Bob has a phone but no e-mail.
        record("Bob", "Diaz", "34 Elm St", "78701", null, "512-555-0102", 1002);
        // Cy gets no product codes, so only SubmitInfo runs and Cy's record has no orders.
        record("Cy", "Leeds", "56 Ash Rd", "75001", "cy@example.com", "512-555-0103");
        ROSActivity ros = openRecords(3);

        row(ros, 1).findViewById(R.id.btnReciept).performClick();
        AlertDialog noEmail = latestAlert();
        // Without an e-mail, the receipt button only shows this alert.
        assertEquals("No email address for this Customer", shadowOf(noEmail).getMessage().toString());

        row(ros, 2).findViewById(R.id.btnReciept).performClick();
        // waitForDialog gets the alert already showing, and the returned text is the next alert's
        // message.
        assertEquals("There are currently no available receipts to email to this customers.", waitForDialog(noEmail));
        AlertDialog none = latestAlert();

        row(ros, 0).findViewById(R.id.btnReciept).performClick();
        // With a single order there is no remittance chooser, only a confirmation.
        assertTrue(waitForDialog(none).startsWith("This will email the customer a copy of their original receipt."));
        AlertDialog confirm = latestAlert();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Receipt has been sent successfully", waitForDialog(confirm));
        assertEquals(1, backend.prod.receipts.size());
        assertEquals("R0000001", backend.prod.receipts.get(0).remittanceNumber());
    }

    @Test
    public void cashWithoutAnAmountIsRefusedBeforeAnyRequest() throws Exception {
        long ann = annsRecord(1001);
        ROSActivity ros = openRecords(1);

        row(ros, 0).findViewById(R.id.btnPayment).performClick();
        EditText cash = waitForCashPage(ros);
        cash.setText("");
        saveCash(cash);
        // An empty amount is reported in the alert's title.
        assertEquals("No cash amount entered.", shadowOf(latestAlert()).getTitle().toString());
        // No payment reached the backend.
        assertTrue(backend.prod.records.get(ann).payments.isEmpty());
    }

    @Test
    public void aSwipedPaymentThatTheServerRefusesLeavesSaveUsableForAnotherTry() throws Exception {
        annsRecord(1001);
        ROSActivity ros = openRecords(1);
        row(ros, 0).findViewById(R.id.btnPayment).performClick();
        waitForCashPage(ros);
        // Switches to the credit page, then starts a card swipe.
        ros.findViewById(R.id.fragment_payment_credit_textview).performClick();
        ros.findViewById(R.id.fragment_payment_card_swipe_button).performClick();
        // scanScreen and choose are harness helpers that answer the card scan.
        choose(scanScreen(ros));
        waitFor(() -> "Transaction completed".equals(ShadowToast.getTextOfLatestToast()));

        // From here every backend call fails with status 500 and this body.
        answerEveryCall(500, "Gateway unavailable");
        View save = ros.findViewById(R.id.fragment_payment_card_save_button);
        save.performClick();
        assertEquals(ros.getString(R.string.failure_message_) + "Gateway unavailable", waitForDialog(null));
        // After the failure, Save must still be enabled so the user can try again.
        assertTrue(save.isEnabled());
    }

    /** The record of Ann Lee, with e-mail and phone, and an order per product code. */
    private long annsRecord(int... codes) throws JSONException {
        return record("Ann", "Lee", "12 Oak St", "73301", "ann@example.com", "512-555-0101", codes);
    }

    /**
     * Makes a record as the order form does: CustomerInfo's SubmitInfo from Session.Customer, then
     * per product code a remittance number and SubmitOrder of that product, as SummaryFragment.
     */
    private long record(String first, String last, String street, String zip, String email, String phone,
            int... codes) throws JSONException {
        // Starts from a fresh customer session so nothing from an earlier record leaks into this
        // one.
        Session.resetCustomerSession(dashboard);
        Session.Customer = new Customer();
        Session.Customer.FirstName = first;
        Session.Customer.LastName = last;
        Session.Customer.Address.Address1 = street;
        Session.Customer.Address.City = "Austin";
        Session.Customer.Address.State = "TX";
        Session.Customer.Address.Zip = zip;
        Session.Customer.Info.EmailAddress = email;
        // The no-email and no-phone flags follow whether the value is null.
        Session.Customer.Info.NoEmail = email == null;
        Session.Customer.Info.CellNumber = phone;
        Session.Customer.Info.NoPhone = phone == null;
        // The SubmitInfo reply wraps the customer result in a submitCustomerResponse object,
        // parsed here with Gson.
        SubmitCustomerResponse customer = new Gson().fromJson(new JSONObject(call(l -> WebServicesClient.SubmitInfo(
                dashboard, l, null))).get("submitCustomerResponse").toString(), SubmitCustomerResponse.class);
        // Copies the record id, tax rate and shipping amount into Session, which SubmitOrder calls
        // below read.
        Session.RecordOfSale = customer.recordOfSaleId;
        Session.TaxRate = customer.salesTaxRate;
        Session.ShippingHandlingAmount = customer.shippingHandlingAmount;
        for (int code : codes) {
            // Each order gets its own remittance number before it is submitted.
            Session.RemittanceNumber = new JSONObject(call(l -> WebServicesClient.GetRemittanceNumber(dashboard, l)))
                    .getString("remittanceNumber");
            for (Product product : Session.CustomerOrders.keySet()) {
                // Only the product whose code matches gets a count, so each order holds just that
                // product; codes may repeat, giving several orders of the same product.
                Session.CustomerOrders.put(product, new ProductSetCount(0, product.code == code ? 1 : 0));
            }
            // Recomputes the session totals from the counts just set, before the order is
            // submitted.
            Session.CalculateTotal(false);
            call(l -> WebServicesClient.SubmitOrder(dashboard, l, 0L, "101", Session.RemittanceNumber,
                    Session.RecordOfSale, null, null, false));
        }
        // Zeroes every count so the products chosen here are not left in the session.
        for (Product product : Session.CustomerOrders.keySet()) {
            Session.CustomerOrders.put(product, new ProductSetCount(0, 0));
        }
        // Captured before resetCustomerSession runs, so the value returned is the one this record
        // got.
        long id = Session.RecordOfSale;
        Session.resetCustomerSession(dashboard);
        return id;
    }

    /** Runs one web call of the app and returns its 200 body. */
    private static String call(Consumer<HttpTaskListener> request) {
        // A one-element array lets the anonymous listener hand the body back to this method.
        String[] body = new String[1];
        request.accept(new HttpTaskListener() {
            public void Success(String response) {
                body[0] = response;
            }

            public void Fail(String message) {
                // Any failure ends the test with its message; only a successful reply returns.
                throw new AssertionError(message);
            }

            public void Fail(Pair<Integer, String> status) {
                throw new AssertionError(status.first + " " + status.second);
            }
        });
        // Replies can arrive later, so the test waits until a body is set.
        waitFor(() -> body[0] != null);
        return body[0];
    }

    /** Dashboard's records-of-sale button, then ROSActivity until its first session lists the records. */
    private ROSActivity openRecords(int count) {
        dashboard.findViewById(R.id.dashboard_records_of_sale).performClick();
        // The dashboard starts ROSActivity with an intent, which the test uses to build the
        // activity.
        ROSActivity ros = Robolectric.buildActivity(ROSActivity.class, waitForStarted(dashboard)).setup().get();
        ListView list = ros.findViewById(R.id.listView1);
        // The count must match exactly; the wait checks for equality, not a minimum.
        waitFor(() -> list.getAdapter().getCount() == count);
        return ros;
    }

    /** The row the list's adapter shows at a position. */
    private static View row(ROSActivity ros, int position) {
        ListView list = ros.findViewById(R.id.listView1);
        // A null convertView gives a freshly built row, so positions that are not on screen can be
        // read too.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        // An id of 0 means the given view is itself the TextView.
        return ((TextView) (id == 0 ? view : view.findViewById(id))).getText().toString();
    }

    private static String names(ROSActivity ros) {
        ListView list = ros.findViewById(R.id.listView1);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Joined with commas, in adapter order.
            names.append(i > 0 ? "," : "").append(text(row(ros, i), R.id.txtName));
        }
        return names.toString();
    }

    /** The payment fragment over the list, once it loaded the record: its cash page's amount field. */
    private static EditText waitForCashPage(ROSActivity ros) {
        // The field must exist and the amount to collect must be filled in, which shows the record
        // has loaded.
        waitFor(() -> ros.findViewById(R.id.fragment_payment_cash_amount_textview) != null
                && ((TextView) ros.findViewById(R.id.amnt_to_collect_tv)).getText().length() > 0);
        return ros.findViewById(R.id.fragment_payment_cash_amount_textview);
    }

    /** The cash page's Save button, whose XML onClick goes to ROSActivity.doSaveCash. */
    private static void saveCash(EditText cash) {
        // The Save button is the second child of the second child of the cash field's parent, so a
        // change to that layout breaks this lookup.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) cash.getParent()).getChildAt(1);
        buttons.getChildAt(1).performClick();
    }
}
