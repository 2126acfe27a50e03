/*
 * Checks the dashboard's two entry points: New Order opens OrderFormActivity on its customer step,
 * and Records of Sale lists a record made by entering a customer. Every tap starts an intent that
 * the test checks and then builds into an activity by hand, since Robolectric does not launch it.
 * enterCustomerAndLeave creates the record of sale by submitting a customer, then steps back and
 * leaves, so the later list has exactly one entry.
 */
package com.alrevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.alrevel.data.Session;
import com.alrevel.data.json.RecordOfSaleInfos;
import com.alrevel.fragments.CustomerInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends OrderHarness {

    @Test
    public void newOrderOpensTheOrderFormOnItsCustomerStep() {
        ActivityController<Dashboard> dashboard = signIn();
        OrderFormActivity form = newOrderCheckingItsIntent(dashboard);

        // The customer step must be the fragment in the container and carry the tag that the form
        // keeps as currentFragmentTag.
        Fragment step = form.getSupportFragmentManager().findFragmentById(R.id.order_form_fragment_container);
        assertTrue(step instanceof CustomerInfo);
        assertEquals("fragment_customer_info", step.getTag());
        assertEquals("fragment_customer_info", form.currentFragmentTag);
        assertEquals("101", text(form, R.id.info_order_num));
        assertEquals("Dana Dealer", text(form, R.id.dealer_name));
        // The progress bar marks only the first step as selected.
        assertTrue(form.findViewById(R.id.pb_first).isSelected());
        assertFalse(form.findViewById(R.id.pb_second).isSelected());
        // No record of sale exists until a customer is submitted.
        assertNull(Session.RecordOfSale);
    }

    @Test
    public void recordsOfSaleListTheFirstSalesSession() {
        ActivityController<Dashboard> dashboard = signIn();
        ActivityController<Dashboard> shown = enterCustomerAndLeave(newOrderCheckingItsIntent(dashboard));
        shown.get().findViewById(R.id.dashboard_records_of_sale).performClick();
        Intent started = waitForStarted(shown.get());
        assertEquals(ROSActivity.class.getName(), started.getComponent().getClassName());

        ROSActivity ros = Robolectric.buildActivity(ROSActivity.class, started).setup().get();
        int year = LocalDate.now().getYear();
        // The first sales session's id equals the current year, and the year selector shows that
        // same year.
        assertEquals(year, Session.Config.dealerConfig.dealerSalesSessions[0].dealerSalesSessionId);
        assertEquals("Select Year (" + year + ")", text(ros, R.id.selectYear));
        ListView list = ros.findViewById(R.id.listView1);
        waitFor(() -> list.getAdapter().getCount() == 1);
        RecordOfSaleInfos record = (RecordOfSaleInfos) list.getAdapter().getItem(0);
        // The single listed record matches the only record id the backend holds.
        assertEquals((long) backend.prod.records.keySet().iterator().next(), record.recordOfSaleId);
        assertEquals("Ann Lee", record.getNameString());
    }

    /** New Order starts the order form as a new order, with no record of sale to resume. */
    private static OrderFormActivity newOrderCheckingItsIntent(ActivityController<Dashboard> dashboard) {
        Intent started = tapNewOrder(dashboard.get());
        assertEquals(OrderFormActivity.class.getName(), started.getComponent().getClassName());
        // A new order carries no ROS_SESSION_ID extra, so the form has no saved record to resume.
        assertFalse(started.hasExtra("ROS_SESSION_ID"));
        return Robolectric.buildActivity(OrderFormActivity.class, started).setup().get();
    }

    /** Submits a customer (a new record of sale), then leaves the form back to Dashboard. */
    private static ActivityController<Dashboard> enterCustomerAndLeave(OrderFormActivity form) {
        fillCustomer(form, "Ann", "Lee", "78701", "ann@example.com", "ann@example.com");
        // Filling ZIP 78701 sets the state field to TX.
        assertEquals("TX", text(form, R.id.info_address_state));
        nextAndWaitForStep(form, "fragment_product");
        // Back returns to the customer step first; leaving from there keeps the record already
        // created on the backend.
        form.onBackPressed();
        waitForStep(form, "fragment_customer_info");
        return leaveToDashboard(form);
    }
}
