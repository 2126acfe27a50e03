package com.alrevel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alrevel.data.Session;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.time.Duration;

/** How the tests drive the order form: from Dashboard through its steps, as a dealer taps them. */
public abstract class OrderHarness extends AppHarness {

    /** Taps New Order on Dashboard and returns the intent of the screen it starts. */
    protected static Intent tapNewOrder(Dashboard dashboard) {
        dashboard.findViewById(R.id.dashboard_new_order).performClick();
        return waitForStarted(dashboard);
    }

    /** Starts a new order from Dashboard: the order form on its customer step. */
    protected static OrderFormActivity newOrder(ActivityController<Dashboard> dashboard) {
        return Robolectric.buildActivity(OrderFormActivity.class, tapNewOrder(dashboard.get())).setup().get();
    }

    /** Back on the first step, confirmed: the form goes back to Dashboard, which is shown again. */
    protected static ActivityController<Dashboard> leaveToDashboard(OrderFormActivity form) {
        form.onBackPressed();
        waitForDialog(null);
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent dashboard = waitForStarted(form);
        assertEquals(Dashboard.class.getName(), dashboard.getComponent().getClassName());
        return Robolectric.buildActivity(Dashboard.class, dashboard).setup();
    }

    /** Types a customer from Austin, TX; the state is tapped in the config's state list. */
    protected static void fillCustomer(OrderFormActivity form, String first, String last, String zip, String email,
            String confirm) {
        type(form, R.id.info_name_first, first);
        type(form, R.id.info_name_last, last);
        type(form, R.id.info_address_street, "12 Main St");
        type(form, R.id.info_address_city, "Austin");
        form.findViewById(R.id.info_address_state).performClick();
        pick("TX");
        type(form, R.id.info_address_zip, zip);
        type(form, R.id.info_customer_email, email);
        type(form, R.id.info_customer_email_confirm, confirm);
        type(form, R.id.info_customer_cell_phone, "5125551234");
    }

    /** Taps the row with that text in the list popup shown last. */
    protected static void pick(String item) {
        // Robolectric only records the popup; show its list for real so the row can be tapped.
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        reflector(PopupReflector.class, popup).show();
        int row = 0;
        while (!item.equals(popup.getListView().getItemAtPosition(row))) {
            row++;
        }
        popup.performItemClick(row);
    }

    @ForType(ListPopupWindow.class)
    interface PopupReflector {
        @Direct
        void show();
    }

    /** Signs in, starts a new order and submits Ann Lee of Austin, TX: the form on the products step. */
    protected static OrderFormActivity customerOnProductsStep() {
        return customerOnProductsStep(signIn());
    }

    /** A new order from the dashboard, its customer Ann Lee submitted: the form on the products step. */
    protected static OrderFormActivity customerOnProductsStep(ActivityController<Dashboard> dashboard) {
        OrderFormActivity form = newOrder(dashboard);
        fillCustomer(form, "Ann", "Lee", "78701", "ann@example.com", "ann@example.com");
        nextAndWaitForStep(form, "fragment_product");
        return form;
    }

    protected static OrderFormActivity summaryOf(String... products) {
        return summaryOf(customerOnProductsStep(), products);
    }

    /** Ticks the products and goes on to the summary, once the stand-in has created the order. */
    protected static OrderFormActivity summaryOf(OrderFormActivity form, String... products) {
        for (String name : products) {
            product(form, name).performClick();
        }
        nextAndWaitForStep(form, "fragment_summary");
        waitFor(() -> Session.OrderId != null);
        return form;
    }

    protected static OrderFormActivity reviewOf(String... products) {
        return reviewOf(customerOnProductsStep(), products);
    }

    /** Agrees to the summary of the products and takes the offered plan: the form on the review step. */
    protected static OrderFormActivity reviewOf(OrderFormActivity form, String... products) {
        summaryOf(form, products);
        nextAndWaitForStep(form, "fragment_pricing");
        nextAndWaitForStep(form, "fragment_review");
        return form;
    }

    protected static void next(OrderFormActivity form) {
        form.findViewById(R.id.right_button).performClick();
    }

    /** Whether the form shows the step with this fragment tag, resumed. */
    protected static boolean onStep(OrderFormActivity form, String tag) {
        Fragment step = form.getSupportFragmentManager().findFragmentByTag(tag);
        return step != null && step.isResumed() && tag.equals(form.currentFragmentTag);
    }

    protected static void waitForStep(OrderFormActivity form, String tag) {
        waitFor(() -> onStep(form, tag));
    }

    protected static void nextAndWaitForStep(OrderFormActivity form, String tag) {
        next(form);
        waitForStep(form, tag);
    }

    /** The product row's check box, once the product pages have drawn it. */
    protected static CheckBox product(OrderFormActivity form, String name) {
        CheckBox[] box = new CheckBox[1];
        waitFor(() -> (box[0] = find(form.findViewById(R.id.products_pager), CheckBox.class, name)) != null);
        return box[0];
    }

    /** The shown view of that type with that text, searched from root. */
    protected static <T extends TextView> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Signs on the review step's signature pad: one stroke, the terms box ticked, done. */
    protected static void sign(OrderFormActivity form) {
        form.findViewById(R.id.review_request_signature).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog pad = ShadowDialog.getLatestDialog();
        View surface = pad.findViewById(R.id.drawsurface);
        touch(surface, MotionEvent.ACTION_DOWN, 10, 10);
        touch(surface, MotionEvent.ACTION_MOVE, 80, 40);
        touch(surface, MotionEvent.ACTION_UP, 80, 40);
        pad.findViewById(R.id.cb_confirm_tos).performClick();
        pad.findViewById(R.id.done_btn).performClick();
        waitFor(() -> !pad.isShowing());
    }

    protected static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Taps the view and lets the requests it sends settle. */
    protected static void click(View view) {
        view.performClick();
        settle();
    }

    /** Lets pending requests finish: no progress dialog left showing. */
    protected static void settle() {
        waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                    return false;
                }
            }
            return true;
        });
        // Runs the pending frame too, so lists and pagers are laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
