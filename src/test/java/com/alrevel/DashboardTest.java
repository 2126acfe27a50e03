package com.alrevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alrevel.data.Session;
import com.alrevel.data.json.RecordOfSaleInfos;
import com.alrevel.fragments.CustomerInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends AppHarness {

    @Test
    public void newOrderOpensTheOrderFormOnItsCustomerStep() {
        ActivityController<Dashboard> dashboard = signIn();
        OrderFormActivity form = newOrder(dashboard);

        Fragment step = form.getSupportFragmentManager().findFragmentById(R.id.order_form_fragment_container);
        assertTrue(step instanceof CustomerInfo);
        assertEquals("fragment_customer_info", step.getTag());
        assertEquals("fragment_customer_info", form.currentFragmentTag);
        assertEquals("101", ((EditText) form.findViewById(R.id.info_order_num)).getText().toString());
        assertEquals("Dana Dealer", ((TextView) form.findViewById(R.id.dealer_name)).getText().toString());
        assertTrue(form.findViewById(R.id.pb_first).isSelected());
        assertFalse(form.findViewById(R.id.pb_second).isSelected());
        assertNull(Session.RecordOfSale);
    }

    @Test
    public void recordsOfSaleListTheFirstSalesSession() {
        ActivityController<Dashboard> dashboard = signIn();
        ActivityController<Dashboard> shown = enterCustomerAndLeave(newOrder(dashboard));
        shown.get().findViewById(R.id.dashboard_records_of_sale).performClick();
        Intent started = waitForStarted(shown.get());
        assertEquals(ROSActivity.class.getName(), started.getComponent().getClassName());

        ROSActivity ros = Robolectric.buildActivity(ROSActivity.class, started).setup().get();
        int year = LocalDate.now().getYear();
        assertEquals(year, Session.Config.dealerConfig.dealerSalesSessions[0].dealerSalesSessionId);
        assertEquals("Select Year (" + year + ")", ((TextView) ros.findViewById(R.id.selectYear)).getText().toString());
        ListView list = ros.findViewById(R.id.listView1);
        waitFor(() -> list.getAdapter().getCount() == 1);
        RecordOfSaleInfos record = (RecordOfSaleInfos) list.getAdapter().getItem(0);
        assertEquals((long) backend.prod.records.keySet().iterator().next(), record.recordOfSaleId);
        assertEquals("Ann Lee", record.getNameString());
    }

    private static OrderFormActivity newOrder(ActivityController<Dashboard> dashboard) {
        dashboard.get().findViewById(R.id.dashboard_new_order).performClick();
        Intent started = waitForStarted(dashboard.get());
        assertEquals(OrderFormActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(started.hasExtra("ROS_SESSION_ID"));
        return Robolectric.buildActivity(OrderFormActivity.class, started).setup().get();
    }

    /** Submits a customer (a new record of sale), then leaves the form back to Dashboard. */
    private static ActivityController<Dashboard> enterCustomerAndLeave(OrderFormActivity form) {
        String[] fields = {"Ann", "Lee", "12 Main St", "Austin", "78701", "ann@example.com", "ann@example.com",
                "5125551234"};
        int[] ids = {R.id.info_name_first, R.id.info_name_last, R.id.info_address_street, R.id.info_address_city,
                R.id.info_address_zip, R.id.info_customer_email, R.id.info_customer_email_confirm,
                R.id.info_customer_cell_phone};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) form.findViewById(ids[i])).setText(fields[i]);
        }
        form.findViewById(R.id.info_address_state).performClick();
        // Robolectric only records the popup; show its list for real so the row can be tapped.
        ListPopupWindow states = ShadowListPopupWindow.getLatestListPopupWindow();
        reflector(PopupReflector.class, states).show();
        states.performItemClick(states.getListView().getCount() - 1);
        assertEquals("TX", ((TextView) form.findViewById(R.id.info_address_state)).getText().toString());
        form.findViewById(R.id.right_button).performClick();
        waitFor(() -> "fragment_product".equals(form.currentFragmentTag));
        form.onBackPressed();
        waitFor(() -> "fragment_customer_info".equals(form.currentFragmentTag));

        form.onBackPressed();
        waitForDialog(null);
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return Robolectric.buildActivity(Dashboard.class, shadowOf(form).getNextStartedActivity()).setup();
    }

    @ForType(ListPopupWindow.class)
    interface PopupReflector {
        @Direct
        void show();
    }
}
