/*
 * Robolectric tests that drive the order form through its pricing step, where payment plans are
 * chosen, split and edited, and its review step, where the order is signed, marked delivered or
 * drop-shipped and submitted. Each test reaches its step through harness helpers, acts on real
 * views with touches, clicks and focus changes, then checks the static Session state, the form's
 * labels and the orders held by the harness backend. Plan pages come from
 * InstallmentFragmentAdapter's static fragment list, whose indexes line up with Session.PlansList:
 * the full plan at 0, the half plan at 1, custom plans after them, then the create-new-plan page.
 */
package com.alrevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alrevel.data.PaymentPlan;
import com.alrevel.data.Session;
import com.alrevel.data.adapters.InstallmentFragmentAdapter;
import com.alrevel.fragments.SignaturePad;

import dealerbackend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.math.RoundingMode;

@RunWith(RobolectricTestRunner.class)
public class PricingReviewTest extends OrderHarness {
    /**
     * Set by toPricing or reviewOf at the start of each test; the fragment helper reads it, so it
     * must be assigned first.
     */
    private OrderFormActivity form;

    @Test
    public void halfDownSplitsTheTotalInTwoAndSelectingItUpdatesTheTopLabels() {
        toPricing("Starter Book Set");
        // Formatted with the form's own currency format so it can be compared with label text as
        // strings.
        String total = money(backend.prod.orders.values().iterator().next().totalPrice);
        PaymentPlan full = Session.PlansList.get(0);
        assertSame(full, Session.PaymentPlan);
        assertEquals(1, full.installments.length);
        // The full plan has a single installment carrying the whole order total.
        assertEquals(total, money(full.installments[0].Due));
        assertEquals(total, text(form, R.id.amnt_paid_tv));

        // Selecting the half plan needs a touch on its page; the selection then replaces
        // Session.PaymentPlan.
        tap(planPage(1));
        PaymentPlan half = Session.PaymentPlan;
        assertEquals(PaymentPlan.Type.HALF, half.mType);
        assertEquals(2, half.installments.length);
        assertEquals(total, money(half.installments[0].Due.add(half.installments[1].Due)));
        // With an odd cent, the first installment takes it, so the first is never below the
        // second.
        assertTrue(half.installments[0].Due.compareTo(half.installments[1].Due) >= 0);
        // The due label keeps the order total while the paid and balance labels follow the newly
        // selected plan.
        assertEquals(total, text(form, R.id.amnt_due_tv));
        assertEquals(money(half.getAmountPaid()), text(form, R.id.amnt_paid_tv));
        assertEquals(money(half.getBalanceDue()), text(form, R.id.amnt_bal_tv));
    }

    @Test
    public void createNewPlanAddsASelectedCustomPlanOfThreeInstallments() {
        toPricing("Starter Book Set");
        // Three installments with the final one due at delivery.
        PaymentPlan plan = addPlan(3, true);
        assertEquals(3, Session.PlansList.size());
        assertSame(plan, Session.PaymentPlan);
        assertEquals(PaymentPlan.Type.CUSTOM, plan.mType);
        // Custom plans are numbered separately from the two default plans, so the first is #1.
        assertEquals("Payment Plan #1", plan.title);
        BigDecimal sum = BigDecimal.ZERO;
        for (int i = 0; i < 3; i++) {
            sum = sum.add(plan.installments[i].Due);
        }
        // The custom split must add back up to the session total.
        assertEquals(money(Session.Total), money(sum));
        assertEquals(money(plan.getAmountPaid()), text(form, R.id.amnt_paid_tv));
        // The pager shows the new plan's page, after the two default plans.
        assertEquals(2, ((ViewPager) form.findViewById(R.id.pricing_pager_first)).getCurrentItem());
    }

    @Test
    public void typedTotalsOfHundredsOfThousandsAreSplitAndBalancedToTheCent() {
        toPricing("Starter Book Set");
        tap(planPage(1));
        // edit moves focus away afterwards, which is what makes the page take the typed total.
        edit(planPage(1).getView().findViewById(R.id.custom_total_amount), "300000.03");
        PaymentPlan half = Session.PlansList.get(1);
        // compareTo, not equals, because BigDecimal.equals also compares scale, so 300000.03 and
        // 300000.030 would differ.
        assertEquals(0, new BigDecimal("300000.03").compareTo(half.installments[0].Due.add(half.installments[1].Due)));

        PaymentPlan plan = addPlan(3, true);
        edit(planPage(2).getView().findViewById(R.id.custom_total_amount), "300000.03");
        // 100,000.01 each; the last keeps 100,000 and its cent moves to the first.
        assertEquals(0, new BigDecimal("300000.03").compareTo(
                plan.installments[0].Due.add(plan.installments[1].Due).add(plan.installments[2].Due)));
        // As traced above, the balance due equals the last installment's 100,000.00.
        assertEquals(money(new BigDecimal("100000.00")), money(plan.getBalanceDue()));
    }

    @Test
    public void anEditThatLeavesTheLastInstallmentNegativeBlocksNext() {
        toPricing("Starter Book Set");
        PaymentPlan plan = addPlan(5, false);
        // 0.02 left over four installments rounds to 0.01 each, so the last takes -0.01.
        BigDecimal first = Session.Total.setScale(2, RoundingMode.HALF_UP).subtract(new BigDecimal("0.02"));
        // The view with id 0 on this page is the field whose edit sets the first installment's
        // amount.
        edit(planPage(2).getView().findViewById(0), first.toPlainString());
        assertEquals("-$0.01", money(plan.installments[4].Due));
        // Next with a negative installment must show the error dialog and not add the review
        // fragment.
        next(form);
        assertEquals(form.getString(R.string.negative_balance_error_msg), waitForDialog(null));
        assertNull(form.getSupportFragmentManager().findFragmentByTag("fragment_review"));
    }

    @Test
    public void shippingAboveTheMaximumIsRefusedAndTheDefaultRestored() {
        toPricing("Starter Book Set");
        BigDecimal shipping = Session.ShippingHandlingAmount;
        String total = money(Session.Total);
        EditText field = planPage(0).getView().findViewById(R.id.custom_shipping_amount);
        // Any amount above the limit named in the message resource is refused with that message.
        edit(field, "26.00");
        assertEquals(form.getString(R.string.shipping_amount_should_not_be_greater_than_25_95), waitForDialog(null));
        // After the refusal the session amount, the field text and the plan total all keep their
        // earlier values.
        assertEquals(0, shipping.compareTo(Session.ShippingHandlingAmount));
        assertEquals(money(shipping), field.getText().toString());
        assertEquals(total, money(Session.PaymentPlan.getTotal()));
        assertFalse(Session.allowShippingAmountOverride);
    }

    @Test
    public void aTotalOrShippingLeftAsADecimalPointIsNotTaken() {
        toPricing("Starter Book Set");
        String total = money(Session.Total);
        View page = planPage(0).getView();
        // A lone decimal point is not a number, so the total must stay as it was.
        edit(page.findViewById(R.id.custom_total_amount), ".");
        assertEquals(total, money(Session.Total));
        EditText shipping = page.findViewById(R.id.custom_shipping_amount);
        edit(shipping, ".");
        // For shipping, an unparsable entry puts the default shipping amount back in the field.
        assertEquals(money(Session.DefaultShippingAmount), shipping.getText().toString());
        assertEquals(total, money(Session.Total));
    }

    @Test
    public void reviewRefusesNextWithoutASignature() {
        form = reviewOf("Starter Book Set");
        next(form);
        assertEquals(form.getString(R.string.forget_sign), waitForDialog(null));
        assertNull(form.getSupportFragmentManager().findFragmentByTag("fragment_payment"));
        // The order stays in the Review status on the backend, so nothing was submitted.
        assertEquals("Review", backend.prod.orders.values().iterator().next().status);
    }

    @Test
    public void aSignedReviewSubmitsTheOrderAndOpensPayment() {
        form = reviewOf("Starter Book Set", "Software Bundle");
        View review = fragment("fragment_review").getView();
        sign(form);
        assertNotNull(Session.Signature);
        // Once signed, the request prompt is hidden and the preview shows the captured image.
        assertEquals(View.GONE, review.findViewById(R.id.review_request_signature).getVisibility());
        assertNotNull(((ImageView) review.findViewById(R.id.review_sig_preview)).getDrawable());

        review.findViewById(R.id.all_product_delivered).performClick();
        nextAndWaitForStep(form, "fragment_payment");
        Store.Order order = backend.prod.orders.values().iterator().next();
        assertEquals("Submitted", order.status);
        assertEquals(order.orderId, Session.OrderId);
        // The signature reaches the backend as a base64 PNG data URL.
        assertTrue(order.signatureCapture.startsWith("data:image/png;base64,iVBOR"));
        assertEquals(2, order.items.size());
        for (Store.Item item : order.items) {
            assertTrue(item.isDelivered && !item.isDropShipped);
        }
    }

    @Test
    public void deliveredAndDropShipBoxesExcludeEachOtherAndFollowTheirAllBoxes() {
        form = reviewOf("Starter Book Set", "Software Bundle");
        View review = fragment("fragment_review").getView();
        ViewGroup rows = review.findViewById(R.id.review_product_info_tl);
        CheckBox allDelivered = review.findViewById(R.id.all_product_delivered);
        CheckBox allDropShip = review.findViewById(R.id.is_drop_shipped_all);
        // In the product rows, delivered boxes have ids 0, 1 and so on by row, and drop-ship boxes
        // 999, 1000 and so on.
        CheckBox delivered0 = rows.findViewById(0);
        CheckBox dropShip0 = rows.findViewById(999);

        delivered0.performClick();
        // Ticking drop-ship on a row clears that row's delivered box.
        dropShip0.performClick();
        assertFalse(delivered0.isChecked());

        allDelivered.performClick();
        assertTrue(((CheckBox) rows.findViewById(0)).isChecked() && ((CheckBox) rows.findViewById(1)).isChecked());
        assertFalse(((CheckBox) rows.findViewById(999)).isChecked() || ((CheckBox) rows.findViewById(1000)).isChecked());

        // The all-drop-ship box ticks every drop-ship box, clears every delivered box and also
        // unticks all-delivered.
        allDropShip.performClick();
        assertTrue(((CheckBox) rows.findViewById(999)).isChecked() && ((CheckBox) rows.findViewById(1000)).isChecked());
        assertFalse(((CheckBox) rows.findViewById(0)).isChecked() || ((CheckBox) rows.findViewById(1)).isChecked());
        assertFalse(allDelivered.isChecked());
    }

    @Test
    public void untickingAllDropShipAgainSubmitsTheProductsNeitherDeliveredNorDropShipped() {
        form = reviewOf("Starter Book Set", "Software Bundle");
        CheckBox allDropShip = fragment("fragment_review").getView().findViewById(R.id.is_drop_shipped_all);
        // Ticked then unticked, so every product ends with neither box set.
        allDropShip.performClick();
        allDropShip.performClick();
        sign(form);
        nextAndWaitForStep(form, "fragment_payment");
        for (Store.Item item : backend.prod.orders.values().iterator().next().items) {
            assertFalse(item.isDelivered || item.isDropShipped);
        }
    }

    @Test
    public void aSignaturePadThatTheSystemRecreatesStillOpens() {
        form = reviewOf("Starter Book Set");
        // On restore the fragment manager makes the pad through its fragment factory.
        Fragment review = fragment("fragment_review");
        // Creates the pad through the child fragment manager's factory, the way it is made again
        // after the system recreates it.
        DialogFragment pad = (DialogFragment) review.getChildFragmentManager().getFragmentFactory()
                .instantiate(form.getClassLoader(), SignaturePad.class.getName());
        pad.show(review.getChildFragmentManager(), "dialog");
        // Showing is asynchronous, so the test waits for a dialog that is actually showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.drawsurface));
    }

    @Test
    public void aSubmitReplyThatIsNotJsonIsShownAndPaymentIsNotOpened() {
        form = reviewOf("Starter Book Set");
        sign(form);
        // Every backend call now gets status 200 with a body that is not JSON.
        answerEveryCall(200, "Service busy");
        next(form);
        // The failure dialog shows the failure prefix followed by the raw reply body.
        assertEquals(form.getString(R.string.failure_message_) + "Service busy", waitForDialog(null));
        assertNull(form.getSupportFragmentManager().findFragmentByTag("fragment_payment"));
    }

    /** A summary of the products agreed to: the form on the pricing step, its plan pages drawn. */
    private void toPricing(String... products) {
        // Reaches the summary with the given products, then moves to the pricing step.
        form = summaryOf(products);
        nextAndWaitForStep(form, "fragment_pricing");
        // The plan pages are drawn after the step appears, so the test waits for the first page's
        // view.
        waitFor(() -> planPage(0).getView() != null);
    }

    /** Opens "create new plan" on the last pricing page and continues in the installment chooser. */
    private PaymentPlan addPlan(int installments, boolean finalDueAtDelivery) {
        // The create-new-plan page sits right after the last plan, at index PlansList.size().
        ViewGroup create = (ViewGroup) InstallmentFragmentAdapter.getInstallmentFragmentList()
                .get(Session.PlansList.size()).getView();
        // Its first child opens the installment chooser, which becomes the latest dialog.
        create.getChildAt(0).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        ((Spinner) chooser.findViewById(R.id.installment_spinner)).setSelection(installments - 1);
        ((CheckBox) chooser.findViewById(R.id.cb_final_due)).setChecked(finalDueAtDelivery);
        chooser.findViewById(R.id.btn_continue).performClick();
        // Waits until the new plan's page has a view, because tests edit its fields next.
        waitFor(() -> planPage(Session.PlansList.size() - 1).getView() != null);
        // The new plan is selected on creation, so the session's current plan is the one just
        // added.
        return Session.PaymentPlan;
    }

    private Fragment planPage(int index) {
        // The list is static on the adapter, not tied to form, so it reflects whichever pricing
        // step was built last.
        return InstallmentFragmentAdapter.getInstallmentFragmentList().get(index);
    }

    private Fragment fragment(String tag) {
        // Runs pending fragment transactions first so a fragment committed a moment ago can be
        // found by tag.
        form.getSupportFragmentManager().executePendingTransactions();
        return form.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Types into a field and leaves it, which is when the plan pages commit an edit. */
    private static void edit(View field, String text) {
        // Focus has to be gained and then lost, because a plain setText alone is not committed by
        // the pages.
        field.requestFocus();
        ((EditText) field).setText(text);
        field.clearFocus();
    }

    private static void tap(Fragment page) {
        View plan = page.getView().findViewById(R.id.ll_installment_plan);
        // Sent as raw down and up touch events at (5, 5) rather than performClick, so touch
        // listeners on the plan row receive them.
        touch(plan, MotionEvent.ACTION_DOWN, 5, 5);
        touch(plan, MotionEvent.ACTION_UP, 5, 5);
    }

    private static String money(BigDecimal amount) {
        // Uses the activity's shared currency format so expected strings match what the labels
        // display.
        return BaseOrderActivity.currency.format(amount);
    }
}
