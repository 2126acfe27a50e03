/*
 * Covers the Login screen and signing in under Robolectric, against the backend set up by
 * AppHarness. Tests check the launcher intent and form, theme switching between training and
 * production, refusal of empty or wrong credentials, and the forgot-password link. Others check
 * that a stored token and config skip the form and load the catalogue into Session, that a revoked
 * token on refresh returns to Login and shows one notice, and that the update dialog shows only
 * when the stored store version rises.
 */
package com.alrevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alrevel.data.Product;
import com.alrevel.data.Section;
import com.alrevel.data.Session;
import com.alrevel.utilites.ConstantsApp;
import com.alrevel.utilites.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppHarness {

    @Test
    public void loginIsTheLauncherAndShowsItsForm() {
        // The package's launch intent must name Login, so Login is the app's entry point.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.alrevel");
        assertEquals(Login.class.getName(), launch.getComponent().getClassName());
        Login login = Robolectric.buildActivity(Login.class, launch).setup().get();
        // The version label joins a fixed version text with the build type string.
        assertEquals("V3.3.9 " + login.getString(R.string.build_type),
                ((TextView) login.findViewById(R.id.version_name_textview)).getText().toString());
        assertTrue(login.findViewById(R.id.login_prod_mode_btn).isSelected());
        assertFalse(login.findViewById(R.id.login_train_mode_btn).isSelected());
        assertTrue(login.findViewById(R.id.login_username) instanceof EditText);
        assertTrue(login.findViewById(R.id.login_password) instanceof EditText);
    }

    @Test
    public void emptyUserNameIsRefusedBeforeAnyRequest() {
        // The third argument selects training mode; here it is false, and the empty user name is
        // refused before any activity starts.
        Login login = typeAndSignIn("", "password1", false);
        assertEquals("Username is required", waitForDialog(null));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void modeButtonsSaveTheThemeAndRestyleTheScreen() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.login_train_mode_btn).performClick();
        // Training mode stores theme 1 and production stores theme 2, and each sets
        // Session.TrainingMode and the background colour to match.
        assertEquals(1, PreferenceUtils.getInstance(login).getAppTheme());
        assertTrue(Session.TrainingMode);
        assertTrue(login.findViewById(R.id.login_train_mode_btn).isSelected());
        assertEquals(R.color.orange_background,
                shadowOf(login.findViewById(R.id.login_bckgrnd).getBackground()).getCreatedFromResId());

        login.findViewById(R.id.login_prod_mode_btn).performClick();
        assertEquals(2, PreferenceUtils.getInstance(login).getAppTheme());
        assertFalse(Session.TrainingMode);
        assertTrue(login.findViewById(R.id.login_prod_mode_btn).isSelected());
        assertEquals(R.color.blue_background,
                shadowOf(login.findViewById(R.id.login_bckgrnd).getBackground()).getCreatedFromResId());
    }

    @Test
    public void signingInOpensDashboardWithTheFetchedConfig() {
        ActivityController<Dashboard> dashboard = signIn();
        assertEquals("D1001", Session.Config.dealerConfig.accountNumber);
        // Signing in sets the currency symbol and the stored currency from the fetched dealer
        // config.
        assertEquals("$", ConstantsApp.DOLLAR_SYMBOL);
        assertEquals("USD", PreferenceUtils.getInstance(dashboard.get()).getCurrency());
        assertEquals("Dana Dealer", ((TextView) dashboard.get().findViewById(R.id.dashboard_dealer_name))
                .getText().toString());
    }

    @Test
    public void trainingModeSignsInWithTheTrainingLogin() {
        Login login = typeAndSignIn("trainee1", "password1", true);
        assertEquals(Dashboard.class.getName(), waitForStarted(login).getComponent().getClassName());
        assertTrue(PreferenceUtils.getInstance(login).isTrainingMode());
    }

    @Test
    public void wrongPasswordShowsTheInvalidCombinationAndClearsTheFields() {
        Login login = typeAndSignIn("dealer1", "wrong", false);
        // A wrong password empties both fields and leaves Session.User unset, so no user is kept
        // from the failed attempt.
        assertEquals(login.getString(R.string.invalid_username_password_combination), waitForDialog(null));
        assertEquals("", ((EditText) login.findViewById(R.id.login_username)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.login_password)).getText().toString());
        assertNull(Session.User);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordOpensTheModesForgotUrl() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.login_forgot_textview).performClick();
        // The link opens the production base URL joined with the forgot-password path.
        assertEquals(login.getString(R.string.prod_url) + login.getString(R.string.forgot_url),
                shadowOf(login).getNextStartedActivity().getDataString());
    }

    @Test
    public void storedTokenAndConfigOpenDashboardWithItsCatalogue() {
        // Pausing and stopping the signed-in dashboard leaves the token and config stored, so a
        // fresh Login goes straight to Dashboard.
        signIn().pause().stop();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(Dashboard.class.getName(), next.getComponent().getClassName());

        Robolectric.buildActivity(Dashboard.class, next).setup();
        // The stored catalogue gives two standard sections, one additional and one custom page,
        // and five products in CustomerOrders.
        assertEquals(2, Session.SwAdv.size());
        Section books = Session.SwAdv.get(0);
        assertEquals("Books", books.name);
        assertEquals(1001, (int) books.products.get(0).code);
        assertEquals(1, Session.Additional.size());
        assertEquals(1, Session.Custom.size());
        assertEquals(5, Session.CustomerOrders.size());
        for (Product product : Session.CustomerOrders.keySet()) {
            // Every product starts with a count of zero, so no order is carried over.
            assertEquals(0, Session.CustomerOrders.get(product).getProductCount());
        }
        // One product object per code, whatever page lists it.
        assertSame(Session.Additional.get(0).products.get(0), Session.Custom.get(0).products.get(1));
    }

    @Test
    public void aRevokedTokenOnRefreshLogsOutAndLoginTellsOnce() {
        ActivityController<Dashboard> dashboard = signIn();
        // Waits for the session check started at sign-in to end, so the resume below starts a new
        // check with the expired tokens.
        waitFor(() -> !BaseActivity.isSessionChecking);
        backend.expireTokens();
        dashboard.pause().resume();
        Intent login = waitForStarted(dashboard.get());
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        // Login starts a new task in place of the old one, so Back cannot bring Dashboard back.
        int newCleared = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Both flags must be set, so Login starts a new task that replaces the old one.
        assertEquals(newCleared, login.getFlags() & newCleared);
        assertTrue(dashboard.get().isFinishing());

        Robolectric.buildActivity(Login.class, login).setup();
        // The Login built from that intent shows the session-expired notice.
        AlertDialog notice = latestAlert();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.session_expire_error_msg),
                shadowOf(notice).getMessage().toString());
        Robolectric.buildActivity(Login.class).setup();
        // A second Login shows no new notice: the latest alert is still the one already shown.
        assertSame(notice, latestAlert());
    }

    @Test
    public void updateDialogOnlyForANewerPlayVersion() {
        ActivityController<Dashboard> dashboard = signIn();
        // Once the stored version code is 90 no alert shows, so an equal version asks for nothing.
        waitFor(() -> PreferenceUtils.getInstance(dashboard.get()).getGooglePlayVersionCode() == 90);
        assertNull(latestAlert());

        // A higher version code, 91, makes the next Dashboard show the update message.
        backend.setPlayVersionCode(91);
        Robolectric.buildActivity(Dashboard.class).setup();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_update_message), waitForDialog(null));
    }
}
