/*
 * Base activity for the app's screens, tying Firebase Crashlytics, Flurry, the stored theme and a
 * server session check into the activity lifecycle. onCreate sets up Firebase once per process,
 * tagging Crashlytics with the stored user name, then applies the stored theme and training mode.
 * On each resume, a logged-in user triggers a user-config request unless one is already pending. A
 * 401 reply logs the user out, and a newer stored Play version code shows an update dialog. The
 * static isSessionChecking flag is shared by every subclass instance, so only one config request
 * runs at a time across screens.
 */
package com.alrevel;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;

import com.flurry.android.FlurryAgent;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.alrevel.data.Session;
import com.alrevel.utilites.DialogUtils;
import com.alrevel.utilites.Log;
import com.alrevel.utilites.PreferenceUtils;
import com.alrevel.utilites.ThemeUtils;
import com.alrevel.utilites.Utils;
import com.alrevel.web.HttpTaskListener;
import com.alrevel.web.WebServicesClient;

import java.io.File;
import java.net.HttpURLConnection;

import net.hockeyapp.android.CrashManager;

public class BaseActivity extends FragmentActivity {
	private static final String TAG = "BaseActivity";
	/**
	 * Set to true just before a config request and cleared when it succeeds or fails with anything
	 * other than a 401. While it is true, onResume in any activity skips the request.
	 */
	public static boolean isSessionChecking = false;

	/**
	 * Receives the reply to the config request started in onResume; PreferenceUtils stores the raw
	 * result string.
	 */
	protected HttpTaskListener baseActivityResponseListener = new HttpTaskListener() {

		@Override
		public void Success(String result) {
			isSessionChecking = false;
			Log.d(TAG, "Response saved from baseActivityResponseListener");
			PreferenceUtils.getInstance(BaseActivity.this).saveUserConfig(result);

		}

		@Override
		public void Fail(String message) {
			isSessionChecking = false;
		}

		@Override
		public void Fail(Pair<Integer, String> message) {
			// On a 401 the flag is not cleared here. logoutUser finishes this screen and starts
			// Login in a new task instead.
			if (message != null && message.first == HttpURLConnection.HTTP_UNAUTHORIZED) {
				logoutUser();
			} else {
				isSessionChecking = false;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// initializeApp with the default name throws if a default app already exists, so it
			// only runs when no app is registered yet in this process.
			if (FirebaseApp.getApps(this).isEmpty()) {
				FirebaseOptions options = new FirebaseOptions.Builder()
						.setProjectId(getString(R.string.projectId))
						.setApplicationId(getString(R.string.firebaseApplicationId))
						.setApiKey(getString(R.string.firebaseApiKey))
						.build();
				FirebaseApp.initializeApp(this, options);
				// The empty-string concatenation turns a null user name into the text "null"
				// rather than passing null.
				FirebaseCrashlytics.getInstance().setUserId("" + PreferenceUtils.getInstance(this).getUserName());
				FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
				FirebaseCrashlytics.getInstance().setCustomKey("UserInfo" + PreferenceUtils.getInstance(this).getUserName(), "Dealer ID " + PreferenceUtils.getInstance(this).getUserName());
			}
		} catch (Exception e) {
			// Any setup failure is printed and swallowed so that the theme is still applied below.
			e.printStackTrace();
		}

		setThemeOnActivityCreate();
	}

	protected void setThemeOnActivityCreate() {
		int lastSessionTheme = PreferenceUtils.getInstance(this).getAppTheme();
		// A stored theme of 1 turns training mode on; any other value, such as 0 or 2, turns it
		// off.
		if (1 == lastSessionTheme) {
			Session.SetTrainingMode(this, true);
		} else {
			Session.SetTrainingMode(this, false);
		}

		Log.d(TAG, "lastSessionTheme = " + lastSessionTheme);
		ThemeUtils.setThemeOnActivityCreate(this, lastSessionTheme);
	}

	/**
	 * Reads the same stored theme value as setThemeOnActivityCreate but leaves Session training
	 * mode unchanged.
	 */
	protected int getActivityTheme() {
		int lastSessionTheme = PreferenceUtils.getInstance(this).getAppTheme();
		Log.d(TAG, "lastSessionTheme = " + lastSessionTheme);
		return lastSessionTheme;
	}

	protected void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focusedView = getCurrentFocus();
		// getCurrentFocus returns null when no view has focus, and this check avoids calling
		// getWindowToken on null.
		if (focusedView != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void onResume() {
		// isUserLogedIn also copies the token and training mode into Session, so this check has
		// side effects even when the request is skipped.
		if (isUserLogedIn() && !isSessionChecking) {
			isSessionChecking = true;
			Log.d(TAG, "Request UserConfig from base activity");
			WebServicesClient.RequestConfig(this, baseActivityResponseListener,false);
		}
		super.onResume();

		// Runs on every resume, so the update dialog reappears each time the screen returns while
		// the stored version is newer.
		showUpdateDialog();
	}

	protected void showUpdateDialog() {
		final PackageManager packageManager = getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			int googlePlayVersionCode = PreferenceUtils.getInstance(this).getGooglePlayVersionCode();

			// For example, a stored Play version code of 91 against an installed code of 90 shows
			// the dialog; equal codes do not.
			if (googlePlayVersionCode > packageInfo.versionCode) {
				DialogUtils.getAlertDialog(this, -1, getString(R.string.app_update_title), getString(R.string.app_update_message), R.string.ok, -2, -2, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						redirectToGooglePlay();
					}
				}, null, false).show();
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	protected void checkForCrashes() {
		CrashManager.register(this, "YOUR_HOCKEYAPP_APP_ID");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Finishes this screen, clears the reader-initialized flag, deletes cached profile images and
	 * resets Session. It then starts Login with NEW_TASK and CLEAR_TASK, which removes every
	 * activity in the task so Back cannot return to a logged-in screen.
	 */
	protected void logoutUser() {
		finish();
		PreferenceUtils.getInstance(this).setRoamInitialized(false);
		deleteProfileImage();
		Session.reset(this);
		Intent logoutIntent = new Intent(this, Login.class);
		logoutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(logoutIntent);
	}

	protected void deleteProfileImage() {
		// Both files live under fixed names in the external cache directory; a missing file is
		// simply skipped.
		String filePath = getExternalCacheDir() + File.separator + "profileImage";
		String largeFilePath = getExternalCacheDir() + File.separator + "largeProfileImage";
		File profileImage = new File(filePath);
		if (profileImage.exists()) {
			profileImage.delete();
		}
		File largeProfileImage = new File(largeFilePath);
		if (largeProfileImage.exists()) {
			largeProfileImage.delete();
		}
	}

	protected boolean isUserLogedIn() {
		PreferenceUtils preferenceUtils = PreferenceUtils.getInstance(this);
		String accessToken = preferenceUtils.getAccessToken();
		// Both the access token and a saved user config must be non-empty; a token alone counts as
		// logged out.
		if (!Utils.isEmpty(accessToken) && !Utils.isEmpty(preferenceUtils.getUserConfig())) {
			Session.AccessToken = accessToken;
			Session.TrainingMode = preferenceUtils.isTrainingMode();
			return true;
		}

		return false;
	}


	/**
	 * Caller-facing handler for a failed request's status/message pair; a null pair is ignored. A
	 * 401 sets isSessionChecking before logging out so that resumes in between do not start a
	 * config request. Any other status shows a dialog with the failure text followed by
	 * message.second.
	 */
	public void manageSessionExpire(Pair<Integer, String> message) {
		if (message != null) {
			if (message.first == HttpURLConnection.HTTP_UNAUTHORIZED) {
				isSessionChecking = true;
				logoutUser();
			} else {
				DialogUtils.getAlertDialog(this, -1, "", getString(R.string.failure_message_) + message.second, R.string.ok, -1, -1, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}, null, false).show();
			}
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// The Flurry session is opened in onStart and closed in onStop, so it spans the time the
		// screen is visible.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * <p>
	 * Redirect to google play application for app update.
	 * </p>
	 *
	 */
	private void redirectToGooglePlay() {

		// Any exception here, such as no app able to handle the view intent, is swallowed, so the
		// tap then does nothing instead of crashing.
		try {
			if (getString(R.string.build_type).equalsIgnoreCase("Test")) {
				final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.playstore_link)));
				startActivity(browserIntent);
			} else {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.playstore_link))));
			}

		} catch (Exception e) {
		}
	}
}
