/*
 * Walks the order form's steps under Robolectric on a landscape tablet configuration: customer
 * entry and its checks, the product pages, the summary the backend totals, then pricing and
 * review. Tests fill fields and press Next through OrderHarness helpers, then check the backend's
 * stored customers, records and orders beside Session's static order state.
 * offerASecondAdvantageProduct and editCatalogue rewrite the dealer's stored point-of-sale JSON
 * and pause and resume Dashboard, so the next order form reads the changed catalogue. bind rebinds
 * an existing list row with another position's product, the way a scrolling list reuses rows, to
 * test what each row shows after reuse.
 */
package com.alrevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alrevel.data.Session;
import com.alrevel.data.adapters.CustomerListAdapter;
import com.alrevel.fragments.CustomerInfo;
import com.alrevel.fragments.SetProducts;
import com.alrevel.utilites.PreferenceUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dealerbackend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

/** The app runs on dealers' tablets: a landscape tablet screen shows whole product pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class OrderFormTest extends OrderHarness {

    @Test
    public void aSubmittedCustomerOpensTheProductsStep() {
        OrderFormActivity form = customerOnProductsStep();

        // The first customer created is stored under id 1.
        Store.Customer customer = backend.prod.customers.get(1);
        assertEquals("Lee", customer.lastName);
        assertEquals("ann@example.com", customer.emailAddress);
        assertEquals("5125551234", customer.mobilePhoneNumber);
        assertEquals(44, (int) customer.stateProvinceCode);
        Store.Record record = backend.prod.records.values().iterator().next();
        assertEquals(customer, record.customer);
        // Session.RecordOfSale holds the id of the record the backend created for this customer.
        assertEquals(Long.valueOf(record.recordOfSaleId), Session.RecordOfSale);
        // compareTo ignores scale, so a rate such as 0.06250 still matches, where
        // BigDecimal.equals would not.
        assertEquals(0, Session.TaxRate.compareTo(new BigDecimal("0.0625")));
        assertTrue(form.findViewById(R.id.pb_second).isSelected());
        assertEquals(View.VISIBLE, form.findViewById(R.id.left_button).getVisibility());
    }

    @Test
    public void theCustomerStepShowsTheDealersLargePhoto() {
        OrderFormActivity form = newOrder(signIn());
        ImageView photo = form.findViewById(R.id.dealer_image_view);
        waitFor(() -> photo.getDrawable() != null);
        // The dealer photo is loaded in the background; the test waits for it and expects the
        // large image, 256 pixels wide.
        assertEquals(256, photo.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void theCellPhoneIsDashedAsTypedAndADigitPastItsEndIsDropped() {
        OrderFormActivity form = newOrder(signIn());
        EditText phone = form.findViewById(R.id.info_customer_cell_phone);
        // Eleven digits are typed one at a time: dashes go in after the third and sixth digits,
        // and the eleventh digit is dropped, giving 512-555-1234.
        for (char digit : "51255512345".toCharArray()) {
            phone.append(String.valueOf(digit));
        }
        assertEquals("512-555-1234", phone.getText().toString());
    }

    @Test
    public void aRecreatedFormKeepsOneCustomerStep() {
        ActivityController<OrderFormActivity> form =
                Robolectric.buildActivity(OrderFormActivity.class, tapNewOrder(signIn().get())).setup();
        // Recreating the activity restores its fragments; the form must not add a second customer
        // step on top.
        form.recreate();
        assertEquals(1, form.get().getSupportFragmentManager().getFragments().stream()
                .filter(step -> step instanceof CustomerInfo).count());
    }

    @Test
    public void anInvalidFormListsItsErrorsAndSendsNothing() {
        OrderFormActivity form = newOrder(signIn());
        // Empty first name, mismatched confirmation email and a six-digit phone give three errors,
        // listed in that order after the heading.
        fillCustomer(form, "", "Lee", "78701", "ann@example.com", "anne@example.com");
        type(form, R.id.info_customer_cell_phone, "512555");
        next(form);

        String errors = waitForDialog(null);
        assertTrue(errors, errors.startsWith(form.getString(R.string.we_found_some_errors)));
        assertTrue(errors, errors.endsWith("First Name, " + form.getString(R.string.emails_do_not_match)
                + ", A 10 digit phone number is required"));
        // Only the confirmation email field is marked, since it is the one that differs.
        assertTrue(form.findViewById(R.id.info_customer_email_confirm).isSelected());
        assertFalse(form.findViewById(R.id.info_customer_email).isSelected());
        assertTrue(backend.prod.customers.isEmpty());
        assertEquals("fragment_customer_info", form.currentFragmentTag);
        // The back button stays hidden on the first step, so the form is still on the customer
        // step.
        assertEquals(View.INVISIBLE, form.findViewById(R.id.left_button).getVisibility());
    }

    @Test
    public void anAddressThatFailsItsCheckCanBeKeptAndIsResubmittedWithTheBypass() {
        OrderFormActivity form = newOrder(signIn());
        // ZIP 90210 with a TX state fails the address check, so no customer is created yet.
        fillCustomer(form, "Ann", "Lee", "90210", "ann@example.com", "ann@example.com");
        next(form);

        String message = waitForDialog(null);
        assertTrue(message, message.startsWith(form.getString(R.string.address_verification_failed)));
        assertTrue(message, message.contains("Postal code 90210 is not a ZIP code of TX"));
        assertTrue(backend.prod.customers.isEmpty());

        // Keeping the address sets the bypass flag and resubmits, which creates the customer and
        // its record.
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForStep(form, "fragment_product");
        assertTrue(Session.ShouldBypassAddressVerification);
        assertEquals("90210", backend.prod.customers.get(1).postalCode);
        assertEquals(1, backend.prod.records.size());
    }

    @Test
    public void aMatchingCustomerIsChosenFromThePickerAndResubmitted() {
        OrderFormActivity first = customerOnProductsStep();
        first.onBackPressed();
        waitForStep(first, "fragment_customer_info");
        OrderFormActivity form = newOrder(leaveToDashboard(first));

        fillCustomer(form, "Bob", "Lee", "78701", "bob@example.com", "bob@example.com");
        next(form);
        // The picker is a list inside the latest alert; the test waits until that alert holds it.
        waitFor(() -> latestAlert() != null && latestAlert().findViewById(R.id.customer_info_listview) != null);
        ListView picker = latestAlert().findViewById(R.id.customer_info_listview);
        assertTrue(picker.getAdapter() instanceof CustomerListAdapter);
        assertEquals(4, picker.getCount());
        // With Ann Lee already on file, the picker has four rows: row 1 shows the typed Bob Lee
        // and row 3 the stored Ann Lee.
        assertTrue(((String) picker.getItemAtPosition(1)).startsWith("Bob Lee"));
        assertTrue(((String) picker.getItemAtPosition(3)).startsWith("Ann Lee"));

        // Choosing row 3 and confirming reuses customer 1, so no new customer is made, but a
        // second record of sale is.
        picker.performItemClick(null, 3, 3);
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForStep(form, "fragment_product");
        assertEquals(1, backend.prod.customers.size());
        assertEquals(2, backend.prod.records.size());
        Store.Record second = backend.prod.records.get(Session.RecordOfSale);
        assertEquals(backend.prod.customers.get(1), second.customer);
        assertEquals("Ann", backend.prod.customers.get(1).firstName);

        // The order goes on with the customer picked, not the one typed.
        summaryOf(form, "Starter Book Set");
        assertEquals("Ann", text(form, R.id.first_name));
        assertEquals("ann@example.com", text(form, R.id.email_adrs));
    }

    @Test
    public void chosenProductsLeadToASummaryTotalledByTheStandIn() {
        OrderFormActivity form = customerOnProductsStep();
        CheckBox books = product(form, "Starter Book Set");
        books.performClick();
        // Spinner position 1 gives a quantity of 2, and the wait checks product 1001's count
        // reaches 2.
        quantity(books).setSelection(1);
        product(form, "Activity Kit").performClick();
        waitFor(() -> Session.CustomerOrders.entrySet().stream()
                .anyMatch(e -> e.getKey().code == 1001 && e.getValue().getProductCount() == 2));
        nextAndWaitForStep(form, "fragment_summary");
        // The summary step creates the order on the backend; its id arrives in Session.OrderId a
        // little later.
        waitFor(() -> Session.OrderId != null);

        Store.Order order = backend.prod.orders.get(Session.OrderId);
        assertEquals("Review", order.status);
        assertEquals("R0000001", order.remittanceNumber);
        // 2 x 49.95 + 15.50 = 115.40, tax 6.25 % of it 7.21, shipping 9.95
        assertEquals("132.56", order.totalPrice.toPlainString());
        assertEquals("$132.56", text(form, R.id.price));
        assertEquals("$7.21", text(form, R.id.tax));
        assertEquals("$9.95", text(form, R.id.shipping));
        assertTrue(text(form, R.id.review_order_remittance_tv).startsWith("R0000001"));
        TableLayout table = form.findViewById(R.id.review_product_info_tl);
        Set<String> rows = new HashSet<>();
        // Rows from index 1 on each hold one product's name and quantity; a set is used so row
        // order does not matter.
        for (int i = 1; i < table.getChildCount(); i++) {
            rows.add(((TextView) table.getChildAt(i).findViewById(R.id.product_name)).getText() + " x"
                    + ((TextView) table.getChildAt(i).findViewById(R.id.product_quantity)).getText());
        }
        assertEquals(Set.of("Starter Book Set x2", "Activity Kit x1"), rows);
        assertEquals("I Agree", text(form, R.id.next_step_tv));
        assertTrue(form.findViewById(R.id.pb_summary).isSelected());
    }

    @Test
    public void theProductsStepNeedsAProductAndAnEMailForAdvantage() {
        OrderFormActivity form = newOrder(signIn());
        fillCustomer(form, "Ann", "Lee", "78701", "", "");
        // Ticking no-email lets the customer through with its email stored as null.
        form.findViewById(R.id.info_customer_noemail).performClick();
        nextAndWaitForStep(form, "fragment_product");
        assertNull(backend.prod.customers.get(1).emailAddress);

        next(form);
        // No product selected gives a two-line message joined by the system line separator.
        assertEquals(form.getString(R.string.no_product_selected) + System.lineSeparator()
                + form.getString(R.string.select_atleast_one), waitForDialog(null));
        product(form, "Advantage Access").performClick();
        assertTrue(Session.AdvantageAccess);
        // The earlier alert is passed on so waitForDialog returns the next message, which asks for
        // an email because Advantage Access needs one.
        AlertDialog noProduct = latestAlert();
        next(form);
        assertEquals(form.getString(R.string.email_required), waitForDialog(noProduct));
        assertEquals("fragment_product", form.currentFragmentTag);
        assertTrue(backend.prod.orders.isEmpty());
    }

    @Test
    public void onlyOneAdvantageProductCanBeChecked() {
        ActivityController<Dashboard> dashboard = signIn();
        offerASecondAdvantageProduct(dashboard);
        OrderFormActivity form = customerOnProductsStep(dashboard);

        product(form, "Advantage Access").performClick();
        CheckBox plus = product(form, "Advantage Plus");
        // A second Advantage product is refused: its box stays unchecked, a toast explains why,
        // and the first stays checked.
        plus.performClick();
        assertFalse(plus.isChecked());
        assertEquals(form.getString(R.string.lead_product_check_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(product(form, "Advantage Access").isChecked());

        // Scrolling binds each of the two products into the other one's row.
        ShadowToast.reset();
        CheckBox access = product(form, "Advantage Access");
        // Rebinding shows each row's saved state without running the click logic, so no toast
        // shows and the count of 9001 stays 1.
        assertTrue(bind(access, plus).isChecked());
        assertNull(ShadowToast.getLatestToast());
        assertEquals(1, count(9001));
        assertFalse(bind(plus, access).isChecked());
        assertTrue(Session.AdvantageAccess);
    }

    @Test
    public void aPricedAdvantageProductAloneIsCountedInTheTotal() {
        ActivityController<Dashboard> dashboard = signIn();
        // productLine index 4 gets a price of 10.00; with only that product chosen, the total is
        // exactly 10.00 and the order counts as lead-product only.
        editCatalogue(dashboard, pos -> pos.getAsJsonArray("productLine").get(4).getAsJsonObject()
                .addProperty("retailPrice", 10.00));
        OrderFormActivity form = customerOnProductsStep(dashboard);
        product(form, "Advantage Access").performClick();
        next(form);
        assertEquals(new BigDecimal("10.00"), Session.Total);
        assertTrue(Session.isOnlyLeadProduct);
        assertFalse(Session.isSubscriptionProducts);
    }

    @Test
    public void aRowReusedAfterAGroup111ProductShowsThePriceAgain() {
        ActivityController<Dashboard> dashboard = signIn();
        // Software Bundle's row becomes group 111, and a Starter Book Set bound into that row must
        // show its price again.
        editCatalogue(dashboard, pos -> pos.getAsJsonArray("productLine").get(1).getAsJsonObject()
                .addProperty("groupCode", 111));
        OrderFormActivity form = customerOnProductsStep(dashboard);
        CheckBox books = bind(product(form, "Starter Book Set"), product(form, "Software Bundle"));
        assertEquals(View.VISIBLE, ((View) books.getParent()).findViewById(R.id.product_price).getVisibility());
    }

    @Test
    public void withPricingOffARowReusedAfterAGroup900ProductHidesThePrice() {
        ActivityController<Dashboard> dashboard = signIn();
        editCatalogue(dashboard, pos -> {
            // With pricing hidden and the reused row from a group-900 product, the bound row keeps
            // its price hidden.
            pos.getAsJsonObject("dealerConfig").addProperty("showProductPricing", false);
            pos.getAsJsonArray("productLine").get(1).getAsJsonObject().addProperty("groupCode", 900);
        });
        OrderFormActivity form = customerOnProductsStep(dashboard);
        CheckBox books = bind(product(form, "Starter Book Set"), product(form, "Software Bundle"));
        assertEquals(View.GONE, ((View) books.getParent()).findViewById(R.id.product_price).getVisibility());
    }

    @Test
    public void theNextOrderListsTheAdvantageProductsOfTheCatalogueThen() {
        OrderFormActivity first = customerOnProductsStep();
        product(first, "Advantage Access");
        first.findViewById(R.id.left_button).performClick();
        waitForStep(first, "fragment_customer_info");
        ActivityController<Dashboard> dashboard = leaveToDashboard(first);

        // Advantage Plus is added only after the first order, so the next order's product list
        // must be built from the changed catalogue.
        offerASecondAdvantageProduct(dashboard);
        OrderFormActivity form = newOrder(dashboard);
        fillCustomer(form, "Bob", "Ray", "78701", "bob@example.com", "bob@example.com");
        nextAndWaitForStep(form, "fragment_product");
        assertTrue(product(form, "Advantage Plus").isShown());
    }

    @Test
    public void aSetsPageRestoredByTheSystemKeepsItsList() {
        ActivityController<Dashboard> dashboard = signIn();
        // Built as the products pager builds it.
        SetProducts page = new SetProducts();
        // The page gets Session.Custom in its arguments, so after recreate it rebuilds its list
        // from those same arguments.
        Bundle args = new Bundle();
        args.putParcelableArrayList("custom", Session.Custom);
        page.setArguments(args);
        dashboard.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page, "sets").commitNow();

        Fragment restored = dashboard.recreate().get().getSupportFragmentManager().findFragmentByTag("sets");
        // The custom page lists three rows.
        assertEquals(3, ((ListView) restored.getView().findViewById(R.id.custom_items)).getAdapter().getCount());
    }

    @Test
    public void backFromSummaryReturnsToProductsAndBackOnTheFirstStepAsksBeforeLeaving() {
        OrderFormActivity form = summaryOf("Starter Book Set");
        form.findViewById(R.id.left_button).performClick();
        waitForStep(form, "fragment_product");
        // Step 1 is products, and the product chosen earlier is still checked.
        assertEquals(1, Session.CurrentStep);
        assertTrue(product(form, "Starter Book Set").isChecked());
        assertEquals("Next Step", text(form, R.id.next_step_tv));
        // The product pages' views are built again, each section listed once: its name, then its products.
        assertEquals(5, ((ListView) form.findViewById(R.id.advantage_items)).getAdapter().getCount());
        assertEquals(2, ((ListView) form.findViewById(R.id.additional_items)).getAdapter().getCount());
        assertEquals(3, ((ListView) form.findViewById(R.id.custom_items)).getAdapter().getCount());

        form.findViewById(R.id.left_button).performClick();
        waitForStep(form, "fragment_customer_info");
        assertEquals("Ann", text(form, R.id.info_name_first));
        // Back on the first step asks before dropping the order; choosing the negative button
        // keeps both the form and Session.Customer.
        form.onBackPressed();
        assertEquals(form.getString(R.string.current_order_will_be_lost_do_you_want_to_continue), waitForDialog(null));
        latestAlert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertNull(shadowOf(form).getNextStartedActivity());
        assertEquals("Ann", Session.Customer.FirstName);

        leaveToDashboard(form);
        // Leaving to Dashboard clears the customer and the record of sale from Session.
        assertNull(Session.Customer);
        assertNull(Session.RecordOfSale);
    }

    @Test
    public void aSummaryReplyWithoutTheOrderOrNotInJsonIsShownAsAFailure() {
        OrderFormActivity form = summaryOf("Starter Book Set");
        form.findViewById(R.id.left_button).performClick();
        waitForStep(form, "fragment_product");
        // Every call now answers 200 with an empty object, so the summary reply has no order and
        // the failure message shows the raw body.
        answerEveryCall(200, "{}");
        nextAndWaitForStep(form, "fragment_summary");
        assertEquals(form.getString(R.string.failure_message_) + "{}", waitForDialog(null));

        AlertDialog withoutOrder = latestAlert();
        withoutOrder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        form.findViewById(R.id.left_button).performClick();
        waitForStep(form, "fragment_product");
        // A reply that is not JSON is shown the same way, with its raw text after the failure
        // message.
        answerEveryCall(200, "Service busy");
        nextAndWaitForStep(form, "fragment_summary");
        assertEquals(form.getString(R.string.failure_message_) + "Service busy", waitForDialog(withoutOrder));
    }

    @Test
    public void theStepButtonsGoBackToTheStepsTheyName() {
        OrderFormActivity form = summaryOf("Starter Book Set");
        nextAndWaitForStep(form, "fragment_pricing");
        nextAndWaitForStep(form, "fragment_review");

        // Jumping back to pricing leaves three entries on the back stack and sets step 3.
        form.findViewById(R.id.pb_third).performClick();
        waitForStep(form, "fragment_pricing");
        assertEquals(3, Session.CurrentStep);
        assertEquals(3, form.getSupportFragmentManager().getBackStackEntryCount());
        // The review step is ahead of pricing, so its button does nothing and pricing stays shown.
        form.findViewById(R.id.pb_fourth).performClick();
        assertEquals("fragment_pricing", form.currentFragmentTag);

        form.findViewById(R.id.pb_summary).performClick();
        waitForStep(form, "fragment_summary");
        assertEquals(2, Session.CurrentStep);
        // The first step's button clears the whole back stack and resets Session.CurrentStep to 0.
        form.findViewById(R.id.pb_first).performClick();
        waitForStep(form, "fragment_customer_info");
        assertEquals(0, form.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(0, Session.CurrentStep);
    }

    /** The dealer's stored catalogue gets a second group-900 product next to Advantage Access. */
    private static void offerASecondAdvantageProduct(ActivityController<Dashboard> dashboard) {
        PreferenceUtils prefs = PreferenceUtils.getInstance(dashboard.get());
        JsonObject config = JsonParser.parseString(prefs.getUserConfig()).getAsJsonObject();
        JsonObject pos = config.getAsJsonObject("pointOfSaleConfiguration");
        // Copies product 4 rather than changing it, gives the copy code 9002 and its own name,
        // then lists 9002 in the second section.
        JsonObject plus = pos.getAsJsonArray("productLine").get(4).getAsJsonObject().deepCopy();
        plus.addProperty("code", 9002);
        plus.addProperty("description", "Advantage Plus");
        pos.getAsJsonArray("productLine").add(plus);
        JsonArray sections = pos.getAsJsonObject("standardProductPage").getAsJsonArray("productSections");
        sections.get(1).getAsJsonObject().getAsJsonArray("productCodes").add(9002);
        prefs.saveUserConfig(config.toString());
        // Pausing and resuming Dashboard makes it read the stored config again.
        dashboard.pause().resume();
    }

    /** Changes the dealer's stored point-of-sale configuration, as a config refresh would. */
    private static void editCatalogue(ActivityController<Dashboard> dashboard, Consumer<JsonObject> edit) {
        PreferenceUtils prefs = PreferenceUtils.getInstance(dashboard.get());
        JsonObject config = JsonParser.parseString(prefs.getUserConfig()).getAsJsonObject();
        // The edit changes the parsed JSON object in place; the whole config is then stored again.
        edit.accept(config.getAsJsonObject("pointOfSaleConfiguration"));
        prefs.saveUserConfig(config.toString());
        dashboard.pause().resume();
    }

    /** Binds the product shown at one row's position into another row, as the list does when it scrolls. */
    private static CheckBox bind(CheckBox shown, CheckBox intoRowOf) {
        View row = (View) intoRowOf.getParent();
        ListView list = (ListView) row.getParent();
        // Passing the target row as the convert view makes the adapter fill that row with the
        // shown product's data.
        list.getAdapter().getView(list.getPositionForView(shown), row, list);
        return intoRowOf;
    }

    private static int count(int code) {
        // findFirst().get() throws if no product in the order has this code.
        return Session.CustomerOrders.entrySet().stream().filter(e -> e.getKey().code == code)
                .findFirst().get().getValue().getProductCount();
    }

    private static Spinner quantity(CheckBox product) {
        // The quantity spinner is the product checkbox's sibling inside the same row.
        return ((View) product.getParent()).findViewById(R.id.product_quantity);
    }
}
