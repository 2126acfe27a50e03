/*
 * Drives an order's card payment under Robolectric through the retail SDK's reader screens, with
 * StandInCardReader setting the card, whether a reader is in range, and whether an update is
 * pending. Each test calls openCardPage, taps swipe, drives the DeviceConnectionActivity scan
 * screen the form starts, then checks the form fields, toasts, dialogs and the payments held in
 * backend.prod. The reset in freshReader runs before every test, so a card or range set by one
 * test does not leak into the next. sellWithTheReader is the shared approved-sale path that most
 * tests build on.
 */
package com.alrevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.alrevel.data.TransactionListItem;
import com.alrevel.paypalCardReader.PaypalCardReaderHelper;
import com.google.gson.JsonObject;
import com.paypal.paypalretailsdk.CardReaderScanAndDiscoverOptions;
import com.paypal.paypalretailsdk.DeviceUpdate;
import com.paypal.paypalretailsdk.RetailSDK;
import com.paypal.paypalretailsdk.StandInCardReader;
import com.paypal.paypalretailsdk.TransactionRecord;
import com.paypal.paypalretailsdk.VaultRecord;
import com.paypal.paypalretailsdk.ui.DeviceConnectionActivity;
import com.paypal.paypalretailsdk.ui.errors.scan.ScanErrorPresenter;
import com.paypal.paypalretailsdk.ui.scan.ScanReadersPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

import dealerbackend.Store;

@RunWith(RobolectricTestRunner.class)
public class CardReaderTest extends OrderHarness {
    /**
     * Order form that openCardPage reaches; swipe and save click views in it, so each test must
     * call openCardPage before either.
     */
    private OrderFormActivity order;

    @Before
    public void freshReader() throws Exception {
        // StandInCardReader keeps its settings in static state, so it is cleared here before each
        // test.
        StandInCardReader.reset();
    }

    @Test
    public void aSwipedCardIsApprovedSubmittedAndListedWithTheOrder() throws Exception {
        openCardPage();
        DeviceConnectionActivity scan = sellWithTheReader();
        // Picking the reader and completing the sale closes the scan screen and control goes back
        // to the order form.
        assertTrue(scan.isFinishing());
        assertEquals("TEST CARDHOLDER", text(order, R.id.fragment_payment_card_holder_name_EditText));
        // The form shows the number masked: only the first four and last four digits are kept.
        assertEquals("4111XXXXXXXX1111", text(order, R.id.fragment_payment_card_number_EditText));

        save();
        // Saving submits in the background, so the test waits for exactly one stored payment
        // before it reads that payment.
        waitFor(() -> backend.prod.payments.size() == 1);
        Store.Payment payment = backend.prod.payments.values().iterator().next();
        JsonObject auth = payment.request.getAsJsonObject("paymentAuthorization");
        JsonObject card = cardSent(payment);
        assertEquals("VISA", card.get("type").getAsString());
        assertEquals("1111", card.get("accountNumber").getAsString());
        assertEquals("TEST CARDHOLDER", card.get("cardholderName").getAsString());
        // The token sent must be the vault id that PaypalCardReaderHelper kept from the sale;
        // helperField reads that field by reflection.
        assertEquals(((VaultRecord) helperField("vaultRecord")).getVaultId(), card.get("token").getAsString());
        TransactionRecord record = (TransactionRecord) helperField("record");
        // Approval code and source id both come from the transaction record of the approved sale.
        assertEquals(record.getAuthCode(), auth.getAsJsonObject("paymentTransaction").get("approvalCode").getAsString());
        assertEquals(record.getTransactionNumber(), auth.getAsJsonObject("paymentTransaction").get("sourceId").getAsString());
        assertEquals("Approved", payment.status);

        assertEquals("Payment sent to AppAdvantage", waitForDialog(null));
        // The confirmation must be dismissed before the transaction list is checked for the new
        // row.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView transactions = order.findViewById(R.id.transactions_listview);
        waitFor(() -> transactions.getAdapter() != null && transactions.getAdapter().getCount() == 1);
        // The row's description joins the card type and the last four digits, e.g. VISA and 1111
        // give "VISA ****1111".
        assertEquals("VISA ****1111", ((TransactionListItem) transactions.getAdapter().getItem(0)).paymentTypeDescription);
    }

    @Test
    public void aDeclinedCardShowsTheErrorAndSubmitsNothing() {
        openCardPage();
        // An approved swipe first: its authorization must not be sent for the declined card.
        sellWithTheReader();
        // The same Visa number with the last digit changed, which this test expects to be declined
        // as an invalid card number.
        StandInCardReader.setCard("4111111111111112", "1299", "TEST CARDHOLDER");
        swipe();
        choose(scanScreen(order));
        String error = waitForDialog(null);
        assertTrue(error, error.contains("Card declined: invalid card number"));
        // The decline empties the card number field, so the card from the earlier approved sale is
        // not left on the form.
        assertEquals("", text(order, R.id.fragment_payment_card_number_EditText));

        // The decline alert is passed to the next waitForDialog so that call returns the
        // validation dialog raised by save.
        AlertDialog declined = latestAlert();
        save();
        assertTrue(waitForDialog(declined).contains("card Number"));
        assertTrue(backend.prod.payments.isEmpty());
    }

    @Test
    public void swipedCardTypesAreSentUnderTheServersNames() {
        openCardPage();
        StandInCardReader.setCard("3530111333300000", "1299", "JCB HOLDER");
        sellWithTheReader();
        save();
        ListView transactions = order.findViewById(R.id.transactions_listview);
        // Waiting for both the stored payment and its list row keeps the two sales apart, so
        // payments[0] is the JCB sale and payments[1] the Amex one.
        waitFor(() -> backend.prod.payments.size() == 1 && transactions.getAdapter().getCount() == 1);
        StandInCardReader.setCard("378282246310005", "1299", "AMEX HOLDER");
        sellWithTheReader();
        save();
        assertEquals("Payment sent to AppAdvantage", waitForDialog(null));

        Store.Payment[] payments = backend.prod.payments.values().toArray(new Store.Payment[0]);
        // The JCB card is sent with the type "NotAccepted" and stored as Declined, while Amex goes
        // out as "Amex" and is Approved.
        assertEquals("NotAccepted", cardSent(payments[0]).get("type").getAsString());
        assertEquals("Declined", payments[0].status);
        assertEquals("Amex", cardSent(payments[1]).get("type").getAsString());
        assertEquals("0005", cardSent(payments[1]).get("accountNumber").getAsString());
        assertEquals("Approved", payments[1].status);
    }

    @Test
    public void noReaderFoundShowsTheNoReaderScreenAndScanAgainFindsOne() {
        // With no reader in range, the scan finds nothing and the SDK shows its error presenter.
        StandInCardReader.setInRange(false);
        openCardPage();
        swipe();
        // Robolectric does not launch started activities, so the scan screen is built from the
        // intent the order form started.
        ActivityController<DeviceConnectionActivity> screen = Robolectric.buildActivity(DeviceConnectionActivity.class, waitForStarted(order)).setup();
        DeviceConnectionActivity scan = screen.get();
        waitFor(() -> presenter(scan) instanceof ScanErrorPresenter);
        // Leaving the app and coming back keeps the error screen.
        Fragment shown = presenter(scan);
        // A full pause, stop, restart and resume must keep the same error fragment rather than
        // starting a new scan.
        screen.pause().stop().restart().resume();
        idle();
        assertSame(shown, presenter(scan));

        // With the reader back in range, the primary button scans again, and the test waits until
        // the reader list shows one entry.
        StandInCardReader.setInRange(true);
        scan.findViewById(com.paypal.paypalretailsdk.R.id.button_primary).performClick();
        waitFor(() -> presenter(scan) instanceof ScanReadersPresenter && readers(scan).getAdapter().getCount() == 1);
        choose(scan);
        waitFor(() -> "Transaction completed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void cancelOnTheScanScreenEndsTheSaleWithNothingSubmitted() throws InterruptedException {
        openCardPage();
        swipe();
        DeviceConnectionActivity scan = scanScreen(order);
        // The close icon cancels the scan and the screen must finish at once.
        scan.findViewById(com.paypal.paypalretailsdk.R.id.image_x).performClick();
        assertTrue(scan.isFinishing());

        // Sleeps 600 ms and then drains the main looper, so a late sale toast would have shown by
        // now; none may.
        Thread.sleep(600);
        idle();
        assertNull(ShadowToast.getLatestToast());
        save();
        // The card number is still empty, so save fails validation and nothing reaches the
        // backend.
        assertTrue(waitForDialog(null).contains("card Number"));
        assertTrue(backend.prod.payments.isEmpty());
    }

    @Test
    public void aReaderConnectedWithoutAScanCallbackClosesTheScanScreen() {
        openCardPage();
        swipe();
        Intent intent = waitForStarted(order);
        // Clears the scan callback before the activity is built, so choosing a reader must still
        // close the screen without one.
        DeviceConnectionActivity.setScanJsInterfaces(new CardReaderScanAndDiscoverOptions(), null);
        DeviceConnectionActivity scan = Robolectric.buildActivity(DeviceConnectionActivity.class, intent).setup().get();
        waitFor(() -> readers(scan).getAdapter().getCount() == 1);
        choose(scan);
        waitFor(scan::isFinishing);
    }

    @Test
    public void aRequiredReaderUpdateIsInstalledBeforeThePayment() {
        // A pending update makes the reader report a required update, which must be installed
        // during the sale.
        StandInCardReader.setUpdatePending(true);
        openCardPage();
        sellWithTheReader();
        DeviceUpdate update = RetailSDK.getDeviceManager().getActiveReader().getPendingUpdate();
        assertTrue(update.getIsRequired());
        assertTrue(update.getWasInstalled());
    }

    @Test
    public void aSwipedExpiryWithATwoDigitYearShowsTheFullYear() {
        openCardPage();
        // For the expiry "3012", the first two digits are the two-digit year (30, shown as 2030)
        // and the last two the month (12).
        order.displaySwipedCardInfo("4111XXXXXXXX1111", "3012", "TEST CARDHOLDER");
        assertEquals("12", text(order, R.id.fragment_payment_card_month_TextView));
        assertEquals("2030", text(order, R.id.fragment_payment_card_year_TextView));
    }

    /** Swipe, choose the stand-in reader on the scan screen, wait for the approved sale. */
    private DeviceConnectionActivity sellWithTheReader() {
        // The toast count is taken before swiping, so the wait below ends only on a toast shown by
        // this sale.
        int toasts = ShadowToast.shownToastCount();
        swipe();
        DeviceConnectionActivity scan = scanScreen(order);
        choose(scan);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        // Only the completion toast counts as an approved sale; any other text fails the helper.
        assertEquals("Transaction completed", ShadowToast.getTextOfLatestToast());
        return scan;
    }

    /** Dashboard -> new order -> customer, products, summary, pricing, review -> card page. */
    private void openCardPage() {
        // reviewOf and sign bring the order to its review step; the next step is the payment
        // fragment, where the credit option shows the card page.
        order = reviewOf("Starter Book Set");
        sign(order);
        nextAndWaitForStep(order, "fragment_payment");
        order.findViewById(R.id.fragment_payment_credit_textview).performClick();
        // Runs the tasks posted by the click so the card fields exist before a test uses them.
        idle();
    }

    private void swipe() {
        order.findViewById(R.id.fragment_payment_card_swipe_button).performClick();
    }

    private void save() {
        order.findViewById(R.id.fragment_payment_card_save_button).performClick();
    }

    private static Fragment presenter(DeviceConnectionActivity scan) {
        // The SDK screen shows its current state as a fragment in fragment_container; tests tell
        // the scan list from the error screen by its class.
        return scan.getSupportFragmentManager().findFragmentById(com.paypal.paypalretailsdk.R.id.fragment_container);
    }

    private static JsonObject cardSent(Store.Payment payment) {
        // The card details sit under paymentAuthorization then paymentCard in the stored request
        // JSON.
        return payment.request.getAsJsonObject("paymentAuthorization").getAsJsonObject("paymentCard");
    }

    private static Object helperField(String name) throws Exception {
        Field field = PaypalCardReaderHelper.class.getDeclaredField(name);
        field.setAccessible(true);
        // Reads the named field from the helper's static "instance"; this fails if the field is
        // renamed or the instance is not set yet.
        return field.get(ReflectionHelpers.getStaticField(PaypalCardReaderHelper.class, "instance"));
    }

    private static void idle() {
        // Runs every task queued on the main looper, so clicks and posted UI updates take effect
        // before the next assertion.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
