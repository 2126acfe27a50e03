/*
 * Exercises the order form's payment step under Robolectric. Each test first calls toPayment,
 * which uses the inherited harness to fill the customer, tick products, accept the plan and sign,
 * and leaves the form on the payment step in the form field. The test then types into the cash,
 * check, card or subscription panes and saves through click, so progress dialogs settle before
 * anything is checked. It then compares what backend.prod recorded with the transactions list and
 * the amount labels. Every helper reads form, so toPayment must run first; later payments are
 * looked up as the first payment's id plus one.
 */
package com.alrevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.alrevel.data.Dealer;
import com.alrevel.data.Session;
import com.alrevel.utilites.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import dealerbackend.Store;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends OrderHarness {
    /**
     * Assigned only by toPayment; until then it is null and any helper that reads it throws
     * NullPointerException.
     */
    private OrderFormActivity form;

    @Test
    public void cashPaymentIsAcceptedAndListed() {
        toPayment("Starter Book Set");
        assertEquals("$63.02", amountLine(R.id.amnt_to_collect_tv));
        assertEquals("$63.02", text(form, R.id.fragment_payment_cash_amount_textview));
        // Overwrites the field, which starts filled with the whole 63.02, so only 20.00 is sent.
        type(form, R.id.fragment_payment_cash_amount_textview, "20.00");
        // Searches the whole window for a shown TextView labelled Save Cash, so a hidden pane's
        // button with the same label is skipped.
        click(button(form.getWindow().getDecorView(), "Save Cash"));

        JsonObject auth = firstPayment().request.getAsJsonObject("paymentAuthorization");
        assertEquals("Cash", auth.get("type").getAsString());
        assertEquals(20.0, auth.get("amount").getAsDouble(), 0);
        assertEquals(1, list().getCount());
        assertEquals("Cash", text(form, R.id.transType));
        assertEquals("Approved", text(form, R.id.transStatus));
        assertEquals("$20.00", text(form, R.id.transAmount));
        assertEquals("$20.00", amountLine(R.id.amnt_entered_tv));
        // The difference is the amount to collect less the amount entered: 63.02 - 20.00 = 43.02.
        assertEquals("$43.02", amountLine(R.id.difference_tv));
    }

    @Test
    public void aPaymentDatedWithAnOffsetEastOfUtcIsListedOnItsDay() {
        toPayment("Starter Book Set");
        type(form, R.id.fragment_payment_cash_amount_textview, "20.00");
        click(button(form.getWindow().getDecorView(), "Save Cash"));
        // Noon UTC on 14 July 2017, as a server east of UTC writes it.
        firstPayment().effective = "/Date(1500033600000+0200)/";
        // Saving a second payment redraws the list, so the rewritten date of the first one is read
        // back and shown.
        type(form, R.id.fragment_payment_cash_amount_textview, "10.00");
        click(button(form.getWindow().getDecorView(), "Save Cash"));

        assertEquals(2, list().getCount());
        // MM-dd-yy formatting of 14 July 2017 gives 07-14-17, the day the existing comment names.
        assertTrue(find(list(), TextView.class, "07-14-17") != null);
        // Both payments count: 20.00 + 10.00 = 30.00.
        assertEquals("$30.00", amountLine(R.id.amnt_entered_tv));
    }

    @Test
    public void electronicAndDepositedChecksAreSentWithTheirRequestTypes() {
        toPayment("Starter Book Set");
        // Switches to the check pane; its default mode sends an electronic check, recorded as
        // EftRecord.
        click(form.findViewById(R.id.fragment_payment_check_textview));
        type(form, R.id.fragment_payment_check_amount_edittext, "30.00");
        type(form, R.id.fragment_payment_check_routing_number_editText, "011000015");
        type(form, R.id.fragment_payment_check_account_number_editText, "123456789");
        type(form, R.id.fragment_payment_check_check_number_editText, "1001");
        click(button(form.getWindow().getDecorView(), "Save Check"));
        Store.Payment eft = firstPayment();
        assertEquals("eftRecord", eft.request.getAsJsonObject("paymentAuthorization").get("type").getAsString());
        // The holder name comes from the customer typed on the first step, not from any field on
        // this pane.
        assertEquals("Ann Lee", eft.request.getAsJsonObject("paymentAuthorization").getAsJsonObject("eftRecord")
                .get("accountHolderName").getAsString());
        assertEquals("EftRecord", eft.paymentType);
        assertEquals("Approved", eft.status);

        // Deposit mode turns the check into a bank draft and hides the routing field, so no
        // routing number is typed for the second check.
        click(form.findViewById(R.id.fragment_payment_check_deposit_button));
        assertEquals(View.GONE, form.findViewById(R.id.fragment_payment_check_routing_number_editText).getVisibility());
        type(form, R.id.fragment_payment_check_amount_edittext, "25.00");
        type(form, R.id.fragment_payment_check_check_number_editText, "1002");
        click(button(form.getWindow().getDecorView(), "Save Check"));
        // The draft is looked up as the next id after the electronic check.
        Store.Payment draft = backend.prod.payments.get(eft.paymentTransactionId + 1);
        JsonObject auth = draft.request.getAsJsonObject("paymentAuthorization");
        assertEquals("bankDraft", auth.get("type").getAsString());
        assertEquals("1002", auth.getAsJsonObject("bankDraft").get("draftNumber").getAsString());
        assertEquals("BankDraft", draft.paymentType);
        assertEquals(2, list().getCount());
        // 30.00 + 25.00 = 55.00; both checks were approved, so both count.
        assertEquals("$55.00", amountLine(R.id.amnt_entered_tv));
    }

    @Test
    public void aCardByHandIsAcceptedAndOneWithABadNumberIsDeclined() {
        toPayment("Starter Book Set");
        click(form.findViewById(R.id.fragment_payment_credit_textview));
        // This number differs from the accepted one in the last digit only, and the backend is
        // expected to decline it.
        fillCard("20.00", "4111111111111112");
        // Passed to waitForDialog as the alert showing before the save.
        AlertDialog before = latestAlert();
        click(form.findViewById(R.id.fragment_payment_card_save_button));
        assertEquals("Submit Payment failed:\n\n The card number is not valid", waitForDialog(before));
        assertEquals("Declined", firstPayment().status);
        assertEquals("Declined", text(form, R.id.transStatus));
        // A declined payment stays listed but adds nothing to the amount entered.
        assertEquals("$0.00", amountLine(R.id.amnt_entered_tv));

        fillCard("20.00", "4111111111111111");
        click(form.findViewById(R.id.fragment_payment_card_save_button));
        // The retry gets the next id, and the list now holds the declined row plus this one.
        Store.Payment card = backend.prod.payments.get(firstPaymentId() + 1);
        JsonObject paymentCard = card.request.getAsJsonObject("paymentAuthorization").getAsJsonObject("paymentCard");
        assertEquals("4111111111111111", paymentCard.get("accountNumber").getAsString());
        assertEquals("Ann Lee", paymentCard.get("cardholderName").getAsString());
        assertEquals("Approved", card.status);
        assertEquals(2, list().getCount());
        assertEquals("$20.00", amountLine(R.id.amnt_entered_tv));
    }

    @Test
    public void aCardAmountBelowTheMinimumIsRefusedBeforeAnyRequest() {
        toPayment("Starter Book Set");
        click(form.findViewById(R.id.fragment_payment_credit_textview));
        fillCard("5.00", "4111111111111111");
        click(form.findViewById(R.id.fragment_payment_card_save_button));
        assertTrue(waitForDialog(null).contains(form.getString(R.string.amount_can_not_be_less_than_10_for_credit_card_payment)));
        // No payment was recorded at all, so the minimum is enforced on the form before any
        // request.
        assertTrue(backend.prod.payments.isEmpty());
    }

    @Test
    public void aDatedCardPaymentIsSentAsScheduled() {
        toPayment("Starter Book Set");
        click(form.findViewById(R.id.fragment_payment_credit_textview));
        fillCard("20.00", "4111111111111111");
        LocalDate date = LocalDate.now().plusDays(10);
        click(form.findViewById(R.id.fragment_payment_card_schedule_TextView));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from zero, hence getMonthValue() - 1.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        // Pattern MM-dd-yy; for example, 5 March 2030 shows as 03-05-30.
        assertEquals(date.format(DateTimeFormatter.ofPattern("MM-dd-yy")), text(form, R.id.fragment_payment_card_schedule_TextView));
        click(form.findViewById(R.id.fragment_payment_card_save_button));

        Store.Payment scheduled = firstPayment();
        // The request carries the ISO form of the date (LocalDate.toString, yyyy-MM-dd), while the
        // screen shows MM-dd-yy.
        assertEquals(date.toString(), scheduled.request.getAsJsonObject("paymentAuthorization").get("scheduled").getAsString());
        assertEquals("Scheduled: " + date, scheduled.status);
        assertEquals("Scheduled: " + date, text(form, R.id.transStatus));
    }

    @Test
    public void aSubscriptionByCardIsSentAsRecurring() {
        // Adding Advantage Access makes the subscription pane available.
        toPayment("Starter Book Set", "Advantage Access");
        click(form.findViewById(R.id.fragment_payment_advantage_with_advanatge_textview));
        click(form.findViewById(R.id.advantage_subscription_card_button));
        type(form, R.id.fragment_advantage_card_sub_card_number_textview, "4111111111111111");
        type(form, R.id.fragment_advantage_card_sub_month_textview, "12");
        type(form, R.id.fragment_advantage_card_sub_year_textview, "2030");
        type(form, R.id.fragment_advantage_card_sub_cvv_edit_text, "123");
        // The pay days offered are today's, the 1st and the 15th; one other than today is picked.
        int day = LocalDate.now().getDayOfMonth() == 1 ? 15 : 1;
        click(form.findViewById(R.id.fragment_advantage_card_sub_pay_day_textview));
        // The day list shows ordinal labels, so day 1 is picked as "1st" and day 15 as "15th".
        pick(day == 1 ? "1st" : "15th");
        // Searched only inside the card subscription layout, since another Save Card button can be
        // shown elsewhere.
        click(button(form.findViewById(R.id.advatage_subscript_card_layout), "Save Card"));

        Store.Payment recurring = firstPayment();
        assertTrue(recurring.request.get("isRecurring").getAsBoolean());
        assertEquals(day, recurring.request.get("recurringBillingDay").getAsInt());
        // The recurring authorization charges nothing now: its amount is 0, and the billing day
        // travels separately.
        assertEquals(0.0, recurring.request.getAsJsonObject("paymentAuthorization").get("amount").getAsDouble(), 0);
        assertEquals("PaymentCard", recurring.paymentType);
        assertEquals("Recurring: day " + day, text(form, R.id.transStatus));
    }

    @Test
    public void deletingAListedPaymentRemovesIt() {
        toPayment("Starter Book Set");
        // Saves the prefilled full amount, 63.02.
        click(button(form.getWindow().getDecorView(), "Save Cash"));
        assertEquals("$63.02", amountLine(R.id.amnt_entered_tv));
        // The swipe reveals the row's bottom layout with its delete and copy options.
        View row = swipeLeft(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.bottom_layout).getVisibility());
        click(row.findViewById(R.id.delete));
        // The first alert asks to confirm the delete; the one after it reports the result.
        click(latestAlert().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Payment deleted.", shadowOf(latestAlert()).getMessage().toString());
        click(latestAlert().getButton(DialogInterface.BUTTON_POSITIVE));

        assertTrue(backend.prod.payments.isEmpty());
        assertEquals(0, list().getCount());
        // With the only payment gone, the list is empty and the amount entered returns to 0.00.
        assertEquals("$0.00", amountLine(R.id.amnt_entered_tv));
    }

    @Test
    public void copyFillsTheCardPageAndSendsTheReference() {
        toPayment("Starter Book Set");
        click(form.findViewById(R.id.fragment_payment_credit_textview));
        fillCard("20.00", "4111111111111111");
        click(form.findViewById(R.id.fragment_payment_card_save_button));
        long copied = firstPaymentId();

        // Copy fills the card pane from the listed payment instead of sending a request.
        click(swipeLeft(0).findViewById(R.id.copy));
        // Only the last four digits are shown, and the number field is disabled, so the stored
        // card is reused rather than retyped.
        assertEquals("************1111", text(form, R.id.fragment_payment_card_number_EditText));
        assertEquals("12", text(form, R.id.fragment_payment_card_month_TextView));
        // The expiry year 2030 typed by fillCard comes back as its last two digits.
        assertEquals("30", text(form, R.id.fragment_payment_card_year_TextView));
        assertFalse(form.findViewById(R.id.fragment_payment_card_number_EditText).isEnabled());
        type(form, R.id.fragment_payment_card_amount_TextView, "15.00");
        type(form, R.id.fragment_payment_card_cvv_EditText, "123");
        click(form.findViewById(R.id.fragment_payment_card_save_button));

        Store.Payment again = backend.prod.payments.get(copied + 1);
        // The new request refers to the copied payment by its transaction id.
        assertEquals(copied, again.request.getAsJsonObject("paymentAuthorization").get("referenceId").getAsLong());
        assertEquals("Approved", again.status);
        // 20.00 + 15.00 = 35.00.
        assertEquals("$35.00", amountLine(R.id.amnt_entered_tv));
    }

    @Test
    public void nextNeedsEnoughCollectedThenConfirmsTheOrder() {
        toPayment("Starter Book Set");
        type(form, R.id.fragment_payment_cash_amount_textview, "20.00");
        click(button(form.getWindow().getDecorView(), "Save Cash"));
        click(form.findViewById(R.id.right_button));
        // 20.00 falls short of 63.02, so Next shows this alert and stays on the payment step.
        assertEquals(form.getString(R.string.payments_collected_do_not_equal_the_agreed_upon_amount_to_be_paid),
                shadowOf(latestAlert()).getMessage().toString());
        Store.Order order = backend.prod.orders.get(Session.OrderId);
        // The order stays Submitted until the payment step is passed.
        assertEquals("Submitted", order.status);

        // Saved without typing; the test relies on the cash field now holding the remaining 43.02,
        // so the total reaches 63.02 without the overpay prompt.
        click(button(form.getWindow().getDecorView(), "Save Cash"));
        nextAndExpectStep("fragment_confirmation");
        // Passing Next with enough collected moves the same order object to Confirmed.
        assertEquals("Confirmed", order.status);
        assertEquals("101", text(form, R.id.confirmation_order_no));
        assertEquals(order.remittanceNumber, text(form, R.id.confirmation_remittance_no));
        assertEquals("R0000001", text(form, R.id.confirmation_remittance_no));
        assertEquals("D1001", text(form, R.id.confirmation_dealer_no));
        assertEquals(View.VISIBLE, form.findViewById(R.id.confirmation_button_goto_dashboard).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.confirmation_button_goto_registration).getVisibility());
        // Confirming the order stores the dealer's next order number, one past the confirmed 101.
        assertEquals("102", storedNextOrderNumber());

        // The view made again shows the same order and stores the same next number.
        FragmentManager manager = form.getSupportFragmentManager();
        Fragment confirmation = manager.findFragmentByTag("fragment_confirmation");
        // commitNow applies each transaction at once, so the view is torn down and then rebuilt
        // before the assertions run.
        manager.beginTransaction().detach(confirmation).commitNow();
        manager.beginTransaction().attach(confirmation).commitNow();
        assertEquals("101", text(form, R.id.confirmation_order_no));
        // Still 102: rebuilding the view must not advance the stored number a second time.
        assertEquals("102", storedNextOrderNumber());
    }

    @Test
    public void overpayingAsksFirstAndCancelSendsNothing() {
        toPayment("Starter Book Set");
        type(form, R.id.fragment_payment_cash_amount_textview, "70.00");
        click(button(form.getWindow().getDecorView(), "Save Cash"));
        assertEquals(form.getString(R.string.exceed_payment_text), shadowOf(latestAlert()).getMessage().toString());
        // Cancel closes the prompt, and no payment request is made.
        click(latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(backend.prod.payments.isEmpty());

        // The field still holds 70.00, so the same prompt appears again and is accepted this time.
        click(button(form.getWindow().getDecorView(), "Save Cash"));
        click(latestAlert().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(70.0, firstPayment().amount.doubleValue(), 0);
        // 63.02 - 70.00 = -6.98; an overpayment shows as a negative difference.
        assertEquals("-$6.98", amountLine(R.id.difference_tv));
    }

    @Test
    public void anAdvantageOrderNeedsItsSubscriptionThenOffersRegistrationAndTheNextOrderDoesNot() {
        toPayment("Starter Book Set", "Advantage Access");
        // Cash covering the amount to collect is not enough while the subscription has no payment.
        click(button(form.getWindow().getDecorView(), "Save Cash"));
        click(form.findViewById(R.id.right_button));
        assertEquals("Please provide Subscription Payment information", shadowOf(latestAlert()).getMessage().toString());

        click(form.findViewById(R.id.fragment_payment_advantage_with_advanatge_textview));
        type(form, R.id.fragment_advantage_card_ach_routing_number_edittext, "021000021");
        type(form, R.id.fragment_advantage_card_ach_account_number_edittext, "987654321");
        // ACH details are saved as an electronic record with the next id after the cash payment.
        click(button(form.findViewById(R.id.advatage_subscript_ach_layout), "Save ACH"));
        assertEquals("EftRecord", backend.prod.payments.get(firstPaymentId() + 1).paymentType);
        nextAndExpectStep("fragment_confirmation");

        Store.Order order = backend.prod.orders.get(Session.OrderId);
        assertEquals("Confirmed", order.status);
        // The subscription link kept in Session carries the token the backend assigned to this
        // order.
        assertTrue(Session.SubscriptionConfirmationUri.endsWith("token=" + order.subscriptionToken));
        assertEquals(View.VISIBLE, form.findViewById(R.id.confirmation_button_goto_registration).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.confirmation_button_goto_dashboard).getVisibility());

        // Back on Dashboard (the launcher's Login forwards a signed-in dealer), signed out and in
        // again: the next order, without Advantage Access, offers no registration link.
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        dashboard.findViewById(R.id.dashboard_logout).performClick();
        // Logout starts Login, and signIn then builds a fresh dashboard for the second order.
        assertEquals(Login.class.getName(), waitForStarted(dashboard).getComponent().getClassName());
        OrderFormActivity next = newOrder(signIn());
        fillCustomer(next, "Bob", "Diaz", "78701", "bob@example.com", "bob@example.com");
        nextAndWaitForStep(next, "fragment_product");
        // Reassigns form to the new order's form, so each later use of form refers to it.
        toPayment(next, "Starter Book Set");
        click(button(form.getWindow().getDecorView(), "Save Cash"));
        nextAndExpectStep("fragment_confirmation");
        assertEquals(View.VISIBLE, form.findViewById(R.id.confirmation_button_goto_dashboard).getVisibility());
        // Without Advantage Access, the confirmation offers the dashboard and not registration.
        assertEquals(View.GONE, form.findViewById(R.id.confirmation_button_goto_registration).getVisibility());
    }

    // ---- driving the order form up to the payment step ----

    /** The products' order, reviewed and signed: the form on the payment step. */
    private void toPayment(String... products) {
        // The no-argument customerOnProductsStep signs in first, so every test starts from a new
        // session and a new order.
        toPayment(customerOnProductsStep(), products);
    }

    private void toPayment(OrderFormActivity onProductsStep, String... products) {
        form = reviewOf(onProductsStep, products);
        sign(form);
        // The signature must be kept in Session before Next, or the payment step is not reached.
        assertTrue(Session.Signature != null);
        nextAndExpectStep("fragment_payment");
    }

    /** Next, once its requests have settled, shows the expected step. */
    private void nextAndExpectStep(String expectedStep) {
        // click waits for progress dialogs to close and idles the looper, so the step is checked
        // once, not polled.
        click(form.findViewById(R.id.right_button));
        // The step tag doubles as the failure message.
        assertTrue(expectedStep, onStep(form, expectedStep));
    }

    /** The amount line of a two-line top label (amount, then caption). */
    private String amountLine(int id) {
        // Keeps the first line only; for example, "$63.02" followed by a caption line gives
        // "$63.02".
        return text(form, id).split("\n")[0].trim();
    }

    private static View button(View root, String label) {
        // Returns null when no shown TextView has that label, and clicking the result then throws
        // NullPointerException.
        return find(root, TextView.class, label);
    }

    private void fillCard(String amount, String number) {
        type(form, R.id.fragment_payment_card_amount_TextView, amount);
        type(form, R.id.fragment_payment_card_number_EditText, number);
        // Fixed expiry and CVV; the copy test expects 12 and 30 back from these values.
        type(form, R.id.fragment_payment_card_month_TextView, "12");
        type(form, R.id.fragment_payment_card_year_TextView, "2030");
        type(form, R.id.fragment_payment_card_cvv_EditText, "123");
    }

    private ListView list() {
        return form.findViewById(R.id.transactions_listview);
    }

    /** Swipes a listed payment from right to left and returns its row, options revealed. */
    private View swipeLeft(int position) {
        // getChildAt counts the rows on screen, so the position is relative to the first visible
        // row.
        View row = list().getChildAt(position);
        // The vertical middle of the row, so every event of the swipe stays on that row.
        float y = row.getTop() + row.getHeight() / 2f;
        // Starts 5 px inside the right edge, moves to half the width, and lifts at x = 5, a
        // right-to-left swipe over nearly the whole list 40 ms long.
        float right = list().getWidth() - 5;
        long now = SystemClock.uptimeMillis();
        list().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, right, y, 0));
        list().dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, right / 2, y, 0));
        list().dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 5, y, 0));
        // The list reports the item click once its pressed state has been shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        // Fetched again after settling, because the layout pass can give that position a different
        // child view.
        return list().getChildAt(position);
    }

    private Store.Payment firstPayment() {
        // Takes the first payment in the map's iteration order, which the tests treat as the
        // earliest one saved.
        return backend.prod.payments.values().iterator().next();
    }

    /** The order number the customer step offers next, from the dealer's stored defaults. */
    private String storedNextOrderNumber() {
        PreferenceUtils prefs = PreferenceUtils.getInstance(form);
        // Dealer defaults are stored as JSON under the dealer number D1001 joined with the app
        // theme; if nothing is stored, Gson returns null and reading orderNum throws.
        return new Gson().fromJson(prefs.getDealerString("D1001" + prefs.getAppTheme(), null), Dealer.class).orderNum;
    }

    private long firstPaymentId() {
        // Serves as the base id: the tests look up later payments of the same order as this id
        // plus one.
        return firstPayment().paymentTransactionId;
    }
}
