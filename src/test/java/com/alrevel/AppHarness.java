package com.alrevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.alrevel.data.Session;
import com.alrevel.data.adapters.SectionAdapter;
import com.alrevel.fragments.AdvantageProducts;
import com.alrevel.paypalCardReader.PaypalCardReaderHelper;
import com.alrevel.utilites.ConstantsApp;
import com.paypal.paypalretailsdk.ui.DeviceConnectionActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import dealerbackend.DealerBackend;

/**
 * What the app's tests share: the dealer backend stand-in on the port the app's server strings
 * name, fresh for each test, waiting for the app's background requests, and signing in.
 */
public abstract class AppHarness {
    protected DealerBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = DealerBackend.start(8765);
        // The app keeps its state in statics, some across orders on purpose; they outlive one
        // test in the same class loader, so each test starts as a fresh process would.
        Session.reset(RuntimeEnvironment.getApplication());
        Session.isBackPressed = false;
        BaseActivity.isSessionChecking = false;
        ConstantsApp.DOLLAR_SYMBOL = "$";
        ReflectionHelpers.setStaticField(AdvantageProducts.class, "prevSelectedOrder", null);
        ReflectionHelpers.setStaticField(SectionAdapter.class, "isLeadAdvSelected", false);
        ReflectionHelpers.setStaticField(SectionAdapter.class, "isOtherSelected", false);
        ReflectionHelpers.setStaticField(SectionAdapter.class, "cnt", 0);
        ReflectionHelpers.setStaticField(SectionAdapter.class, "selectedProduct", new ArrayList<>());
        ReflectionHelpers.setStaticField(SectionAdapter.class, "leadProduct", null);
        ReflectionHelpers.setStaticField(PaypalCardReaderHelper.class, "instance", null);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** From now on the stand-in answers every call with this status and body. */
    protected void answerEveryCall(int status, String body) {
        HttpServer server = ReflectionHelpers.getField(backend, "server");
        server.removeContext("/");
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    /** Runs the main looper until the condition holds; requests run on background threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start another one and returns that intent. */
    protected static Intent waitForStarted(Activity activity) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The reader scan screen that the activity opened, once it lists the stand-in reader. */
    protected static DeviceConnectionActivity scanScreen(Activity activity) {
        Intent scan = waitForStarted(activity);
        assertEquals("SCAN", scan.getStringExtra("PRESENTER_TO_OPEN"));
        DeviceConnectionActivity reader = Robolectric.buildActivity(DeviceConnectionActivity.class, scan).setup().get();
        waitFor(() -> readers(reader).getAdapter().getCount() == 1);
        return reader;
    }

    protected static void choose(DeviceConnectionActivity scan) {
        ListView list = readers(scan);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    protected static ListView readers(DeviceConnectionActivity reader) {
        return reader.findViewById(com.paypal.paypalretailsdk.R.id.listview_card_readers);
    }

    /** The newest alert shown, leaving out progress dialogs. */
    protected static AlertDialog latestAlert() {
        AlertDialog latest = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
                latest = (AlertDialog) dialog;
            }
        }
        return latest;
    }

    /** Waits for a new alert (other than the given one) and returns its message. */
    protected static String waitForDialog(AlertDialog previous) {
        waitFor(() -> latestAlert() != null && latestAlert() != previous && latestAlert().isShowing());
        return shadowOf(latestAlert()).getMessage().toString();
    }

    protected static Login typeAndSignIn(String user, String password, boolean training) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(training ? R.id.login_train_mode_btn : R.id.login_prod_mode_btn).performClick();
        ((EditText) login.findViewById(R.id.login_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    /** Signs in through Login with the seeded production dealer and shows Dashboard. */
    protected static ActivityController<Dashboard> signIn() {
        Login login = typeAndSignIn("dealer1", "password1", false);
        Intent dashboard = waitForStarted(login);
        assertNotNull(dashboard);
        return Robolectric.buildActivity(Dashboard.class, dashboard).setup();
    }
}
