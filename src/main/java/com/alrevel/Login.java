/*
 * Shows a login screen that collects a username and password, lets the user switch between a
 * training and a production mode, and signs in through WebServicesClient. The login button runs
 * handleLogin, which fills the shared Session.User and calls RequestAuth. On success,
 * loginResponseListener records the login time and sends RequestConfig, and that listener stores
 * the configuration and currency values before opening Dashboard. A failure at either step clears
 * both text fields and shows an alert. The chosen mode is kept in PreferenceUtils as theme 1 or 2
 * and through Session.SetTrainingMode, and handleForgot picks its base URL from
 * Session.TrainingMode.
 */
package com.alrevel;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.alrevel.data.Session;
import com.alrevel.data.User;
import com.alrevel.data.json.BaseModel;
import com.alrevel.data.json.ConfigResponse;
import com.alrevel.utilites.ConstantsApp;
import com.alrevel.utilites.DialogUtils;
import com.alrevel.utilites.Log;
import com.alrevel.utilites.PreferenceUtils;
import com.alrevel.web.HttpTaskListener;
import com.alrevel.web.WebServicesClient;

import java.net.HttpURLConnection;
import java.util.Calendar;

/**
 * Acts as the click and focus listener for its own views; initView registers both roles, so it
 * must run before any click or focus event can arrive.
 */
public class Login extends BaseActivity implements
		View.OnClickListener, View.OnFocusChangeListener  {

	private static final String TAG = "LoginActivity";

	private Button demoModeButton;
	private Button prodModeButton;
	private Button loginButton;
	private EditText userNameEditText;
	private EditText passwordEditText;
	private View loginBckground;
	/**
	 * Kept as a field so onStop can dismiss it while it is still showing; it stays null unless
	 * onCreate found the session-check flag set.
	 */
	private Dialog sessionExpireDialog;
	private TextView versionNameTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The flag is cleared before the dialog is built, so the session-expiry alert appears once
		// for each time the flag is set rather than on every later creation of this screen.
		if(isSessionChecking){
			isSessionChecking = false;
			
			sessionExpireDialog = DialogUtils.getAlertDialog(this, -1,
					"",
					getString(R.string.session_expire_error_msg),
					R.string.ok, -1, -1, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which)
						{
							dialog.cancel();
						}
					}, null, false);
			sessionExpireDialog.show();
			
		}
		
	  // A user who is already logged in skips the form: the activity finishes and Dashboard starts
	  // as the root of a fresh task, so no layout is inflated and initView never runs on this
	  // path.
	  if(isUserLogedIn())
	  {
	  	launchOtherActivity(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	  }
	  else
	  {
			// requestWindowFeature has to come before setContentView, because Android rejects
			// window features requested after content has been added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_login);
			initView();
			// Must follow initView, which looks up versionNameTextView, the view this method
			// writes into.
			showVersionName();
	  }
	 
	}
	
	private void showVersionName(){
		PackageManager packageManager = getPackageManager(); 
		PackageInfo packageInfo; 
		try {
			packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			
			// Example: a versionName of 2.1 and a build_type string of QA give the label V2.1 QA.
			String versionName = "V" + packageInfo.versionName + " " + getString(R.string.build_type);
			versionNameTextView.setText(versionName);
			
		} catch (PackageManager.NameNotFoundException e) {
			// The version label is simply left blank.
		}
	
	}
	
	private void launchOtherActivity(int intentFlag)
	{
		// Both callers pass NEW_TASK together with CLEAR_TASK, so Dashboard becomes the only
		// activity in its task and Login cannot be reached with Back.
		finish();
		Intent gotoDashBoard = new Intent(this, Dashboard.class);
		gotoDashBoard.setFlags(intentFlag);
		startActivity(gotoDashBoard);
	
	}
	
	protected void initView() {
		loginBckground = findViewById(R.id.login_bckgrnd);
		prodModeButton = findViewById(R.id.login_prod_mode_btn);
		versionNameTextView = findViewById(R.id.version_name_textview);
		prodModeButton.setOnClickListener(this);
		prodModeButton.setSelected(false);
		demoModeButton = findViewById(R.id.login_train_mode_btn);
		demoModeButton.setOnClickListener(this);
		demoModeButton.setSelected(false);
		
		// A stored theme of 2 selects the production button; any other value, including one never
		// saved, selects the training button.
		if (PreferenceUtils.getInstance(this).getAppTheme() == 2) {
			prodModeButton.setSelected(true);
		} else {
			
			demoModeButton.setSelected(true);
		}
		
		loginButton = findViewById(R.id.login_btn);
		loginButton.setOnClickListener(this);
		findViewById(R.id.login_forgot_textview).setOnClickListener(this);
		userNameEditText = findViewById(R.id.login_username);
		userNameEditText.setOnFocusChangeListener(this);
		passwordEditText = findViewById(R.id.login_password);
		passwordEditText.setOnFocusChangeListener(this);
	}

	/**
	 * Marks the focused field with the enable colour and the other field with the disable colour;
	 * setFocusOnPasswordtext does the mirror image.
	 */
	private void setFocusOnUserEdittext(){
		userNameEditText.setTextColor(getResources().getColor(R.color.text_color_enable));
		passwordEditText.setTextColor(getResources().getColor(R.color.text_color_disable));
	}
	
	private void setFocusOnPasswordtext(){
		userNameEditText.setTextColor(getResources().getColor(R.color.text_color_disable));
		passwordEditText.setTextColor(getResources().getColor(R.color.text_color_enable));
	}

	
	/**
	 * Checks run in order, username first: each empty field shows its own alert and returns before
	 * RequestAuth, so an empty username is reported even when the password is empty too. UserName
	 * is stored on Session.User before the password check, so it stays set after that early
	 * return.
	 */
	public void handleLogin() {
		if (Session.User == null)
			Session.User = new User();

		EditText username = findViewById(R.id.login_username);
		EditText password = findViewById(R.id.login_password);
		if (username.getText().toString().isEmpty()) {
			DialogUtils
					.getAlertDialog(Login.this, -1, "Error",
							"Username is required", R.string.ok, -1, -1,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}, null, false).show();
			return;
		}
		Session.User.UserName = username.getText().toString();

		if (password.getText().toString().isEmpty()) {
			DialogUtils
					.getAlertDialog(Login.this, -1, "Error",
							"Password is required", R.string.ok, -1, -1,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}, null, false).show();
			return;
		}
		Session.User.Password = password.getText().toString();

		WebServicesClient.RequestAuth(Login.this, loginResponseListener);

	}


	@Override
	public void onClick(View view) {
		hideSoftKeyboard();
		// Every click, whichever view it comes from, first saves the typed username to preferences
		// and copies the password into Session.User, so this also happens on a mode switch or a
		// forgot-password tap.
		PreferenceUtils.getInstance(this).saveUserName(userNameEditText.getText().toString());
		if(Session.User==null)
			Session.User=new User();
		Session.User.Password=passwordEditText.getText().toString();
		switch (view.getId()) {
		case R.id.login_prod_mode_btn:
			// Acting only when the current theme differs means a repeated tap on the already
			// selected mode neither re-saves the mode nor restyles the views.
			if (2 != getActivityTheme()) {
				Session.SetTrainingMode(this, false);
				changeToTheme(2);
			}
			break;
		case R.id.login_btn:
			handleLogin();
			break;

		case R.id.login_forgot_textview:
			handleForgot();
			break;
		case R.id.login_train_mode_btn:
			if (1 != getActivityTheme()) {
				Session.SetTrainingMode(this, true);
				changeToTheme(1);
			}
			break;
		default:
			break;
		}
	}

	// Theme 1 is the training (demo) look, theme 2 the production look.
	private void changeToTheme(int theme) {
		// The theme is saved before restyling so that initView can select the matching button the
		// next time the layout is built. A value other than 1 or 2 is saved but changes no view.
		PreferenceUtils.getInstance(this).saveAppTheme(theme);
		switch (theme) {
		case 1:
			prodModeButton.setSelected(false);
			demoModeButton.setSelected(true);
			loginButton.setBackgroundResource(R.drawable.selector_rounded_corner_demo);
			loginBckground.setBackgroundResource(R.color.orange_background);
			userNameEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.selector_username_demo, 0);
			userNameEditText.setBackgroundResource(R.drawable.selector_edittext_login_demo);
			passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.selector_password_demo, 0);
			passwordEditText.setBackgroundResource(R.drawable.selector_edittext_login_demo);
			break;

		case 2:
			prodModeButton.setSelected(true);
			demoModeButton.setSelected(false);
			loginButton.setBackgroundResource(R.drawable.selector_rounded_corner_prod);
			loginBckground.setBackgroundResource(R.color.blue_background);
			userNameEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.selector_username_prod, 0);
			userNameEditText.setBackgroundResource(R.drawable.selector_edittext_login_prod);
			passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.selector_password_prod, 0);
			passwordEditText.setBackgroundResource(R.drawable.selector_edittext_login_prod);
		}
	}

	public void handleForgot() {
		String finalUrl = "";
		Log.d(TAG, "Session.TrainingMode = " + Session.TrainingMode);
		// Example: in training mode the URL is test_url followed directly by forgot_url, with no
		// separator added, so the two resource strings must join into a valid address that
		// ACTION_VIEW can open.
		if (Session.TrainingMode) {
			 finalUrl = getString(R.string.test_url) + getString(R.string.forgot_url);
		} else {
			finalUrl = getString(R.string.prod_url) + getString(R.string.forgot_url);
		}
		final Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(finalUrl));
		startActivity(i);

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();		
		// Ends the Flurry analytics session tied to this activity when it stops being visible.
		FlurryAgent.onEndSession(this);
		
		// The null check covers the usual launch, where no session-expiry dialog was created;
		// dismissing here keeps the dialog from staying attached after the activity stops.
		if(sessionExpireDialog!=null && sessionExpireDialog.isShowing()){
			sessionExpireDialog.dismiss();
		}
	}

	/**
	 * Success does not navigate; it sends the config request, so Dashboard opens only after the
	 * configuration has loaded as well.
	 */
	protected HttpTaskListener loginResponseListener = new HttpTaskListener() {

		@Override
		public void Success(String response) {
			Calendar calendar	  = Calendar.getInstance();
			// Stores the current time, in milliseconds since the epoch, as the last login time
			// before the config request is sent.
			PreferenceUtils.getInstance(Login.this).saveLastLoginTime(calendar.getTimeInMillis());			
			WebServicesClient.RequestConfig(Login.this, userConfigResponseListener, true);	
			

		}

		@Override
		public void Fail(String response) {			
			passwordEditText.setText("");userNameEditText.setText("");		
			// Both failure overloads clear the fields and drop Session.User, so the next
			// handleLogin starts with a new User object.
			Session.User = null;
			Dialog errorDialog = DialogUtils.getAlertDialog(Login.this, -1, "",
					response, R.string.ok, -1, -1,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}, null, false);
			errorDialog.show();

		}

		@Override
		public void Fail(Pair<Integer, String> response) {
			passwordEditText.setText("");userNameEditText.setText("");
            Session.User = null;
			// An HTTP 401 shows the invalid-combination message; any other status shows the
			// incorrect-credentials string, and response.second is shown in neither case.
			if (response.first == HttpURLConnection.HTTP_UNAUTHORIZED) {
				Dialog errorDialog = DialogUtils.getAlertDialog(Login.this, -1,
						"", getString(R.string.invalid_username_password_combination), R.string.ok,
						-1, -1, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}, null, false);
				errorDialog.show();
			} else {
				Dialog errorDialog = DialogUtils.getAlertDialog(Login.this, -1,
						"", getString(R.string.usrname_pwd_incorrect),
						R.string.ok, -1, -1,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}, null, false);
				errorDialog.show();
			}
		}
	};
	
	protected HttpTaskListener userConfigResponseListener = new HttpTaskListener() {
		@Override
		public void Success(String response) {
			System.out.println("WEb " +response);
			// The raw JSON is saved before parsing, so it is kept even if parsing or the nested
			// field reads below throw.
			PreferenceUtils.getInstance(Login.this).saveUserConfig(response);
			ConfigResponse configResponse = BaseModel.fromJson(response,
					ConfigResponse.class);
			PreferenceUtils.getInstance(Login.this).saveCurrency(
					configResponse.pointOfSaleConfiguration.dealerConfig.currencyLiteral);
			PreferenceUtils.getInstance(Login.this).saveCurrencySymbol(
					configResponse.pointOfSaleConfiguration.dealerConfig.currencySymbol);
			// Reads the symbol back from preferences right after saving it, so
			// ConstantsApp.DOLLAR_SYMBOL matches the stored value.
			ConstantsApp.DOLLAR_SYMBOL=PreferenceUtils.getInstance().getCurrencySymbol();
			
			launchOtherActivity(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}

		@Override
		public void Fail(String response) {
			passwordEditText.setText("");userNameEditText.setText("");
			// A config failure stores an empty config string but leaves Session.User and the
			// last-login time saved by the auth step as they are.
			PreferenceUtils.getInstance(Login.this).saveUserConfig("");
			Dialog errorDialog = DialogUtils.getAlertDialog(Login.this, -1,
					"",
					getString(R.string.failure_message_)+response,
					R.string.ok, -1, -1, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.cancel();
						}
					}, null, false);
			errorDialog.show();

		}

		@Override
		public void Fail(Pair<Integer, String> response) {
			passwordEditText.setText("");userNameEditText.setText("");
			PreferenceUtils.getInstance(Login.this).saveUserConfig("");
			Dialog errorDialog = DialogUtils.getAlertDialog(Login.this, -1,
					"",
					getString(R.string.failure_message_)+response.second,
					R.string.ok, -1, -1, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.cancel();
						}
					}, null, false);
			errorDialog.show();
		}
	};

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// The username branch recolours only when focus is gained, while the password branch
		// recolours on both gain and loss because it does not check hasFocus.
		switch (view.getId()) {
		case R.id.login_username:
			Log.d(TAG, "username edittext has focus = " + hasFocus);
			if(hasFocus){
				setFocusOnUserEdittext();
			}
			break;
			
		case R.id.login_password:
			Log.d(TAG, "password edittext has focus = " + hasFocus);
			setFocusOnPasswordtext();
			break;
			
		case R.id.login_btn:
			if(hasFocus){
				hideSoftKeyboard();
				handleLogin();
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
