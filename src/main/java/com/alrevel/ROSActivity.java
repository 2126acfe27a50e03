/*
 * Lists records of sale for the dealer's sales sessions and lets the user act on each one. On
 * creation the stored user config is parsed, the first session's records are requested, and the
 * response fills a filterable adapter; a year popup switches to another session and requests its
 * records. Row buttons open the record in a browser, email a receipt after a remittance lookup,
 * mark all products delivered, add an item, or open a payment fragment. While that fragment is
 * shown, its tag sits in currentFragmentTag and the public do/show methods forward calls to it. A
 * touch-dragged drawer holds the search field, whose text filters the list.
 */
package com.alrevel;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.util.StateSet;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalrotia.object.RemitanceItem;
import com.alrevel.data.Customer;
import com.alrevel.data.Session;
import com.alrevel.data.adapters.ROSUserListAdapter;
import com.alrevel.data.json.BaseModel;
import com.alrevel.data.json.ConfigResponse;
import com.alrevel.data.json.DealerSalesSessions;
import com.alrevel.data.json.RecordOfSaleInfos;
import com.alrevel.data.json.RetrieveROSListResponse;
import com.alrevel.fragments.BaseFragment;
import com.alrevel.fragments.ROSPaymentFragment;
import com.alrevel.utilites.DialogUtils;
import com.alrevel.utilites.Log;
import com.alrevel.utilites.PreferenceUtils;
import com.alrevel.utilites.SingleSelectedDialog;
import com.alrevel.utilites.Utils;
import com.alrevel.web.HttpTaskListener;
import com.alrevel.web.WebServicesClient;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, touch, row-button and editor-action listener, so onClick and
 * onROSClick route events by the id of the view that fired them.
 */
public class ROSActivity extends BaseOrderActivity implements View.OnClickListener, View.OnTouchListener,
		ROSUserListAdapter.OnROSClickListener, TextView.OnEditorActionListener {
	private static final String TAG = "ROIActivity";

	private ListView listView;
	private ROSUserListAdapter adapter;
	private Button selectDateButton;
	private ImageView arrowImageView;

	/**
	 * MAX_HEIGHT is the drawer's fully open height in pixels, as applied through layout params.
	 * nextTarget is where the next finger-up animation drives the drawer; it starts at MAX_HEIGHT,
	 * so the first release opens it.
	 */
	private int MAX_HEIGHT = 150, nextTarget = MAX_HEIGHT;
	private View dropview;
	/**
	 * Working drawer height. It is read from the view on each touch, then changed by drag
	 * positions and animation frames, and onAnimationEnd compares it with 0 and MAX_HEIGHT to pick
	 * the next target.
	 */
	private int dropviewHeight;
	private EditText editText;
	private TextView nameSort;
	/**
	 * Captured in initView from the initial typefaces of the date and name sort labels; the sort
	 * handlers swap them so the active sort label uses tp_bold.
	 */
	private Typeface tp_bold, tp_regular;
	private TextView dateSort;
	private ArrayList<RecordOfSaleInfos> objects;
	/**
	 * Sales sessions from the user config. Indices here match the rows of the year popup, so
	 * position identifies the chosen year.
	 */
	private DealerSalesSessions[] dealerSalesSessions;
	/**
	 * Index of the year last picked in the popup, used to check that row. It starts at 0, which
	 * matches the session fetched on creation.
	 */
	protected int position;
	/**
	 * Both flags are flipped before each sort. The first date tap therefore sorts descending
	 * (false becomes true), and the first name tap sorts ascending (true becomes false).
	 */
	private boolean isDateSortDesc;
	private boolean isNameSortDesc = true;

	private FragmentManager fragmentManager;

	private String currentFragmentTag;

	/**
	 * Public entry point that forwards to the payment fragment. The fragment is looked up by tag
	 * on every call instead of being kept in a field.
	 */
	public void switchToManual() {
		if (currentFragmentTag != null) {
			BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(currentFragmentTag);
			fragment.switchToManual();
		} else {
			Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only configures the action bar, so it can run before the content view is set.
		initActionBar();
		setContentView(R.layout.activity_ros);
		dropview = findViewById(R.id.drawer);
		// Touches on this view drive the drawer through onTouch, which returns true and so keeps
		// receiving the whole gesture.
		findViewById(R.id.fl).setOnTouchListener(this);
		// Must follow setContentView, because it looks views up by id and also starts the first
		// list request.
		initView();

	}

	/**
	 * Shows the payment form for one record of sale in the order form container and pushes it on
	 * the back stack. value goes into the arguments as ROS_SESSION_ID (onROSClick passes
	 * recordOfSaleId), and the record itself is handed to newInstance.
	 */
	private void addFragment(long value, RecordOfSaleInfos order) {
		// The back-stack listener is registered only once, on the first call. When the stack drops
		// to zero, the customer session filled in for payment is reset and the tag cleared.
		if (fragmentManager == null) {
			fragmentManager = getSupportFragmentManager();
			fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

				@Override
				public void onBackStackChanged() {
					if (fragmentManager.getBackStackEntryCount() == 0)
					{
						Session.resetCustomerSession(ROSActivity.this);
						currentFragmentTag = null;
					}
				}
			});
		}
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Bundle args = new Bundle();
		// A clickable container consumes taps, so touches do not reach the list underneath while
		// the form is open. onBackPressed turns this off again.
		findViewById(R.id.order_form_fragment_container).setClickable(true);
		args.putLong("ROS_SESSION_ID", value);
		ROSPaymentFragment fragment = ROSPaymentFragment.newInstance(args, order);
		// Every delegating method below looks up the fragment by this tag. While no payment
		// fragment is shown, the tag is null and those methods only show an error toast.
		currentFragmentTag = "fragment_ros_payment";
		transaction.add(R.id.order_form_fragment_container, fragment, "fragment_ros_payment");
		// Saved with a null name, so one back press pops this transaction, and the listener above
		// then sees a count of zero.
		transaction.addToBackStack(null);

		transaction.commit();

	}

	@Override
	public void onBackPressed() {
		// super runs first so the fragment is popped; only then does the container stop consuming
		// taps. The isClickable check makes this a no-op when no form was open.
		super.onBackPressed();
		if (findViewById(R.id.order_form_fragment_container).isClickable()) {
			findViewById(R.id.order_form_fragment_container).setClickable(false);
		}
	}

	/**
	 * Binds views and listeners, reads the sales sessions from the stored user config, requests
	 * the first session's records, and then attaches the adapter that the response will fill.
	 */
	private void initView() {
		listView = findViewById(R.id.listView1);
		arrowImageView = findViewById(R.id.arrow_imgView);

		// Theme value 2 selects the blue arrow, and showYearPopup treats the same value as
		// production mode. Any other value uses orange.
		if (PreferenceUtils.getInstance(this).getAppTheme() == 2) {
			arrowImageView.setImageResource(R.drawable.arrow_blue);
		} else {
			arrowImageView.setImageResource(R.drawable.arrow_orange);
		}

		selectDateButton = findViewById(R.id.selectYear);
		selectDateButton.setOnClickListener(this);

		arrowImageView.setOnClickListener(this);
		dateSort = findViewById(R.id.btn_dateSort);

		dateSort.setOnClickListener(this);
		// Captured before any sort tap, so tp_bold is whatever typeface the date label starts with
		// and tp_regular whatever the name label starts with.
		tp_bold = dateSort.getTypeface();
		nameSort = findViewById(R.id.btn_nameSort);
		nameSort.setOnClickListener(this);
		tp_regular = nameSort.getTypeface();
		findViewById(R.id.btn_search).setOnClickListener(this);
		((EditText) findViewById(R.id.editText1)).setOnEditorActionListener(this);
		String userConfig = PreferenceUtils.getInstance().getUserConfig();
		ConfigResponse configResponse = BaseModel.fromJson(userConfig, ConfigResponse.class);

		// Sessions are loaded only when not already set. The response of the request made here is
		// written into adapter, which is assigned further down in this method.
		if (dealerSalesSessions == null) {
			dealerSalesSessions = configResponse.pointOfSaleConfiguration.dealerConfig.dealerSalesSessions;
			if (dealerSalesSessions != null) {
				// Requires at least one session when the array is present; an empty array would
				// throw ArrayIndexOutOfBoundsException here.
				callForROSList(dealerSalesSessions[0]);
			}
		}
		editText = findViewById(R.id.editText1);
		// Each keystroke refilters with the full current text, so deleting characters widens the
		// results again.
		editText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text = editText.getText().toString();
				adapter.getFilter().filter(text);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {
				EditText editText = findViewById(R.id.editText1);

			}
		});

		// The activity is passed as the row-button listener, so taps on row buttons arrive in
		// onROSClick.
		adapter = new ROSUserListAdapter(this, this);
		listView.setAdapter(adapter);
		// The empty view shows whenever the adapter has no rows: before the first response arrives
		// and when the filter matches nothing.
		listView.setEmptyView(findViewById(R.id.empty));

	}

	/**
	 * Opens a modal dropdown anchored under the year button, as wide as the button plus the arrow.
	 * Picking a row requests that session's records, stores its index for the check mark, and
	 * closes the popup.
	 */
	private void showYearPopup(ListAdapter adapterList) {
		final ListPopupWindow popupList = new ListPopupWindow(this);

		popupList.setWidth(selectDateButton.getWidth() + arrowImageView.getWidth());
		popupList.setAdapter(adapterList);

		StateListDrawable selector = new StateListDrawable();
		boolean isProdMode = PreferenceUtils.getInstance(this).getAppTheme() == 2;
		// Pressed rows take the theme colour, blue when the theme value is 2 and orange otherwise.
		selector.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(isProdMode ? R.color.blue_background : R.color.orange_background));
		selector.addState(StateSet.NOTHING, getResources().getDrawable(android.R.color.transparent));
		popupList.setListSelector(selector);
		popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item comes from the ArrayAdapter that onClick builds over
				// dealerSalesSessions, so the cast matches that adapter's element type.
				callForROSList((DealerSalesSessions) ((ArrayAdapter) parent.getAdapter()).getItem(position));
				// Stored after the request starts. The check mark is drawn from it only when the
				// rows are built again, i.e. the next time the popup opens.
				ROSActivity.this.position = position;
				popupList.dismiss();
			}
		});

		popupList.setModal(true);

		popupList.setAnchorView(selectDateButton);
		popupList.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Enables the up arrow. onOptionsItemSelected maps its home id to onBackPressed, so up
		// closes an open payment form the same way as back.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void initActionBar() {
        // Fetching action bar instance
        ActionBar ab = getActionBar();
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
    }

	/**
	 * Labels the year button with the session's year string, then requests its records by
	 * dealerSalesSessionId. On success the parsed list replaces the adapter's rows through
	 * setmObjects. Both failure callbacks only log, so the rows from the previous session stay on
	 * screen.
	 */
	private void callForROSList(DealerSalesSessions dealerSalesSessions) {
		selectDateButton.setText("Select Year (" + dealerSalesSessions.getYearString() + ")");
		HttpTaskListener rosListListener = new HttpTaskListener() {
			@Override
			public void Success(String responseObj) {
				Log.i(TAG, "ROS: " + responseObj);
				RetrieveROSListResponse recordOfSaleListResponse = BaseModel.fromJson(responseObj, RetrieveROSListResponse.class);
				adapter.setmObjects(recordOfSaleListResponse.retrieveRecordOfSaleListResponse.recordOfSaleInfos, true);
			}

			public void Fail(String message) {
				Log.i(TAG, "ROS:Error " + message);

			}

			@Override
			public void Fail(Pair<Integer, String> objMessage) {
				Log.i(TAG, "ROS:ErrorCode " + objMessage.first + "\nROS:ErrorMessage " + objMessage.second);

			}

		};

		WebServicesClient.RequestROSList(this, rosListListener, dealerSalesSessions.dealerSalesSessionId);

	}

	/**
	 * Handles the two sort labels, the year selector (the button or the arrow) and the search
	 * button.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dateSort: {
			dateSort.setTypeface(tp_bold);
			nameSort.setTypeface(tp_regular);
			// The direction flips before sorting, so repeated taps alternate. The comparator reads
			// the flag while sorting, so it sees the new value.
			isDateSortDesc = !isDateSortDesc;

			((ArrayAdapter) listView.getAdapter()).sort(new Comparator<RecordOfSaleInfos>() {

				@Override
				public int compare(RecordOfSaleInfos lhs, RecordOfSaleInfos rhs) {

					int sortVal;
					if (isDateSortDesc) {

						// Descending swaps the operands. When A's date is earlier than B's,
						// rhs.compareTo(lhs) is positive for (A, B), so B sorts first.
						sortVal = rhs.getDate().compareTo(lhs.getDate());
					} else {
						sortVal = lhs.getDate().compareTo(rhs.getDate());
					}

					return sortVal;
				}
			});

			break;
		}
		case R.id.btn_nameSort:
			nameSort.setTypeface(tp_bold);
			dateSort.setTypeface(tp_regular);
			isNameSortDesc = !isNameSortDesc;
			((ArrayAdapter) listView.getAdapter()).sort(new Comparator<RecordOfSaleInfos>() {

				@Override
				public int compare(RecordOfSaleInfos lhs, RecordOfSaleInfos rhs) {
					int sortVal;
					if (isNameSortDesc) {
						// Only first names are compared, with their compareTo; last names do not
						// break ties between equal first names.
						sortVal = rhs.customerFirstName.compareTo(lhs.customerFirstName);
					} else {
						sortVal = lhs.customerFirstName.compareTo(rhs.customerFirstName);
					}
					return sortVal;
				}
			});

			break;
		case R.id.arrow_imgView:
		case R.id.selectYear:
			// Falls back to the stored config when the sessions are not loaded yet, then shows
			// them one row per year.
			String userConfig = PreferenceUtils.getInstance().getUserConfig();
			ConfigResponse configResponse = BaseModel.fromJson(userConfig, ConfigResponse.class);

			if (dealerSalesSessions == null) {
				dealerSalesSessions = configResponse.pointOfSaleConfiguration.dealerConfig.dealerSalesSessions;
			}
			// getView is overridden so each row shows the session's year string instead of its
			// toString, and the row whose index equals position is checked.
			ArrayAdapter<DealerSalesSessions> yearAdapter = new ArrayAdapter<DealerSalesSessions>(this, R.layout.layout_row_text, dealerSalesSessions) {

				@Override
				public View getView(final int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					if (view != null) {
						// The cast requires the root of layout_row_text to be a CheckedTextView.
						CheckedTextView txtView = (CheckedTextView) view;
						txtView.setText(getItem(position).getYearString());
						// Mark the currently selected year
						txtView.setChecked(ROSActivity.this.position == position);
					}
					return view;
				}

			};

			showYearPopup(yearAdapter);
			break;
		case R.id.btn_search: {
			EditText editText = findViewById(R.id.editText1);
			// Filters on tap with the same text the watcher already applied, so the search button
			// mainly serves to hide the keyboard.
			String text = editText.getText().toString();
			((ArrayAdapter) listView.getAdapter()).getFilter().filter(text);
			((ArrayAdapter) listView.getAdapter()).notifyDataSetChanged();
			// The drawer's window token is used; it belongs to the same window as the search
			// field.
			Utils.hideKeyBoard(this, dropview.getWindowToken());

			break;
		}
		default:
			break;
		}
	}

	/**
	 * Filtering with an empty string brings back all rows. It is called when the drawer finishes
	 * closing.
	 */
	private void clearFilter() {
		((ArrayAdapter) listView.getAdapter()).getFilter().filter("");
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The height is read again from the view on every event, so each MOVE adds getY to the
		// drawer's current height.
		dropviewHeight = dropview.getHeight();
		final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dropview.getLayoutParams();
		if (event.getAction() == MotionEvent.ACTION_MOVE) {

			// getY is the touch position inside the touched view, not a delta. For example, height
			// 40 and getY 30 give 70, which lies in 0..150 and is applied.
			dropviewHeight += (int) event.getY();
			if (dropviewHeight <= MAX_HEIGHT && dropviewHeight >= 0) {

				layoutParams.height = dropviewHeight;
				dropview.setLayoutParams(layoutParams);
			} else {
				// An out-of-range result is not applied, but the working value becomes MAX_HEIGHT.
				// A release right after it therefore animates from 150, whatever height the view
				// has.
				dropviewHeight = MAX_HEIGHT;
			}

		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// Animate the drawer open or closed, toggling the next target
			ObjectAnimator anime = ObjectAnimator.ofInt(dropview, "traslationY", dropviewHeight, nextTarget);
			// Over 200 ms, each animated value becomes the drawer's height through the update
			// listener below.
			anime.setDuration(200);
			anime.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					dropviewHeight = (Integer) animation.getAnimatedValue();
					layoutParams.height = dropviewHeight;
					dropview.setLayoutParams(layoutParams);
				}
			});

			anime.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// The next target depends on where the drawer ended. Fully open (150) points
					// the next release at 0. Fully closed also clears the filter and the keyboard
					// and points it at 150. Any other end height leaves nextTarget as it was.
					if (dropviewHeight == MAX_HEIGHT) {
						nextTarget = 0;
					} else if (dropviewHeight == 0) {
						clearFilter();
						Utils.hideKeyBoard(ROSActivity.this, dropview.getWindowToken());
						nextTarget = MAX_HEIGHT;
					}

				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			anime.start();
		}
		return true;
	}

	/**
	 * Requests the full record of sale and collects every non-empty remittanceNumber from its
	 * orders. The number found picks the receipt flow: one asks for confirmation, more than one
	 * offers a single-choice dialog, and none reports that no receipt is available.
	 */
	private void fetchRemitanceIds(final RecordOfSaleInfos order) {
		HttpTaskListener recordofSalelistenr = new HttpTaskListener() {

			@Override
			public void Success(String responseObj) {
				List<RemitanceItem> remitanceItemList = new ArrayList<RemitanceItem>();
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(responseObj);
					// Reads the path retrieveRecordOfSaleResponse.recordOfSaleInfo.orders[] from
					// the response.
					JSONObject retrieveRecordofSalesOBJ = jsonObject.optJSONObject("retrieveRecordOfSaleResponse");
					JSONObject recordOfSaleInfoObject = retrieveRecordofSalesOBJ.optJSONObject("recordOfSaleInfo");
					JSONArray orderJsonArray = recordOfSaleInfoObject.optJSONArray("orders");
					for (int i = 0; i < orderJsonArray.length(); i++) {
						JSONObject remitenceObj = (JSONObject) orderJsonArray.get(i);
						// has() alone is not enough: a key that is present with an empty value is
						// skipped by the isEmpty check.
						if (remitenceObj.has("remittanceNumber")
								&& !TextUtils.isEmpty(remitenceObj.optString("remittanceNumber"))) {
							remitanceItemList.add(new RemitanceItem(remitenceObj.optString("remittanceNumber")));
						}
					}

					// Example: orders with numbers A and B plus one without a number give a list
					// of two, so the chooser is built, and its positive click sends the receipt
					// for the chosen number.
					if (remitanceItemList.size() == 1) {
						showDialogForSendReceipt(remitanceItemList.get(0).getRemitanceId());
					} else if (remitanceItemList.size() > 1) {
						SingleSelectedDialog singleSelectedDialog = new SingleSelectedDialog(
								ROSActivity.this, remitanceItemList);
						singleSelectedDialog.setListner(new SingleSelectedDialog.IOkDialogClickListner() {

							@Override
							public void onPositiveClick(String selectedRemitanceNumber) {
								sendReciept(selectedRemitanceNumber);
							}
						});
					}
					else {
						showDialogByRecieptSend("",
								"There are currently no available receipts to email to this customers.");
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// Parse failures go to the same OK dialog, with the exception text appended to
					// the failure string.
					showDialogByRecieptSend("", getString(R.string.failure_message_) + e.getMessage());
				}

			}

			@Override
			public void Fail(String message) {
				showDialogByRecieptSend("", message);
			}

			@Override
			public void Fail(Pair<Integer, String> message) {
				// A coded failure is handed to the inherited manageSessionExpire instead of being
				// shown here.
				manageSessionExpire(message);
			}
		};

		WebServicesClient.RequestROS(this, recordofSalelistenr, String.valueOf(order.recordOfSaleId));
	}

	/**
	 * Asks before emailing. Only BUTTON_POSITIVE calls sendReciept; any other button just closes
	 * the dialog.
	 */
	private void showDialogForSendReceipt(final String remitanceId) {

		String recieptMsg = "This will email the customer a copy of their original receipt.\n\nAre you sure?";

		DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					sendReciept(remitanceId);
					break;
				default:
					break;
				}
			}
		};
		DialogUtils.getAlertDialog(ROSActivity.this, 0, "", recieptMsg, R.string.ok, R.string.cancel, 0,
				dialogListener, null, true);
	}

	/**
	 * Builds {"sendReceiptRequest":{"orderRemittanceNumber":id}} and posts it. putOpt leaves the
	 * key out when the id is null. Success and a plain failure both end in an OK dialog, while a
	 * coded failure is only logged.
	 */
	private void sendReciept(String remitanceId) {
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject recieptObj = new JSONObject();
			recieptObj.putOpt("orderRemittanceNumber", remitanceId);
			jsonObject.putOpt("sendReceiptRequest", recieptObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		HttpTaskListener listernToSendReicept = new HttpTaskListener() {

			@Override
			public void Success(String responseObj) {
				showDialogByRecieptSend("", "Receipt has been sent successfully");
			}

			@Override
			public void Fail(String message) {
				showDialogByRecieptSend("", "There is some problem in sending the reciept");
			}

			@Override
			public void Fail(Pair<Integer, String> message) {
				Log.d("sendReciept", "FAli - message");
			}
		};
		WebServicesClient.sendReciept(ROSActivity.this, listernToSendReicept, jsonObject.toString());
	}

	/**
	 * Shared result dialog for the receipt flow and the missing-email case; only a title, a
	 * message and an OK label are supplied.
	 */
	private void showDialogByRecieptSend(String title, String recieptMsg) {
		DialogUtils.getAlertDialog(ROSActivity.this, 0, title, recieptMsg, R.string.ok, 0, 0, null, null, true);
	}

	/**
	 * Handles the row buttons that the adapter reports; each case acts on the record of the tapped
	 * row.
	 */
	@Override
	public void onROSClick(View v, final RecordOfSaleInfos recordOfSaleInfo) {
		switch (v.getId()) {
		case R.id.btnView:
			String uri = "";
			String finaluri = "";
			// The production URL is the default and the test URL replaces it in training mode. The
			// record id is appended directly, so id 42 gives the base, then record_url, then "42".
			uri = getString(R.string.prod_url) + getString(R.string.record_url);
			if (PreferenceUtils.getInstance().isTrainingMode()) {
				uri = getString(R.string.test_url) + getString(R.string.record_url);
			}
			finaluri = uri + recordOfSaleInfo.recordOfSaleId;
			Log.i(TAG, "finaluri " + finaluri);
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finaluri));
			// EXTRA_APPLICATION_ID tags the intent with this package, which lets a browser reuse
			// one window for links from this app.
			intent.putExtra(Browser.EXTRA_APPLICATION_ID, this.getPackageName());
			startActivity(Intent.createChooser(intent, "Select WebClient"));
			break;
		case R.id.btnReciept:
			// A null or empty email ends the flow before any network call.
			if (!TextUtils.isEmpty(recordOfSaleInfo.customerEmail)) {
				// Get remittanceNumber recordofSale
				fetchRemitanceIds(recordOfSaleInfo);
			} else {
				showDialogByRecieptSend("", "No email address for this Customer");
			}
			break;
		case R.id.btnDelivery:
			String deliveryMsg = "This will mark ALL products for this customer (%s) as DELIVERED.\n\nAre you sure?";
			String deliveryTitle = "Mark all Products as Delivered?";

			// %s is filled with getNameString(). The request is sent as soon as OK is pressed, so
			// this dialog is the only confirmation step.
			deliveryMsg = String.format(deliveryMsg, recordOfSaleInfo.getNameString());
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						String requestObj = "{\"markRecordOfSaleDeliveredRequest\":{\"recordOfSaleId\":%d}}";
						// %d takes recordOfSaleId; 42 gives
						// {"markRecordOfSaleDeliveredRequest":{"recordOfSaleId":42}}. The listener
						// passed is null, so no result is handled here.
						requestObj = String.format(requestObj, recordOfSaleInfo.recordOfSaleId);
						WebServicesClient.RequestMarkAllDelivered(ROSActivity.this, null, requestObj);
						break;
					default:
						break;
					}
				}
			};
			DialogUtils.getAlertDialog(ROSActivity.this, 0, deliveryTitle, deliveryMsg, R.string.ok,
					R.string.cancel, 0, listener, null, true);
			break;
		case R.id.btnPayment:
			// A fresh Customer replaces the session's customer before the form opens, and the
			// back-stack listener resets it once the form is popped. Address is used at once, so
			// the Customer constructor has to create it.
			Session.Customer = new Customer();
			Session.Customer.Address.Zip = recordOfSaleInfo.customerAddressPostalCode;
			Session.Customer.FirstName = recordOfSaleInfo.customerFirstName;
			Session.Customer.LastName = recordOfSaleInfo.customerLastName;
			Session.RecordOfSale = Long.parseLong("" + recordOfSaleInfo.recordOfSaleId);
			addFragment(recordOfSaleInfo.recordOfSaleId, recordOfSaleInfo);
			break;
		case R.id.btnAddNewItem:
			Intent addNewItemIntent = new Intent(this, OrderFormActivity.class);
			// The whole record goes into the extra, so putExtra only accepts it if
			// RecordOfSaleInfos is Serializable or Parcelable.
			addNewItemIntent.putExtra("ROS_SESSION_ID", recordOfSaleInfo);
			startActivity(addNewItemIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * Card data from a swipe goes straight to the payment fragment; this activity keeps none of
	 * it.
	 */
	public void displaySwipedCardInfo(String maskedPAN, String expDate, String accountName) {
		if (currentFragmentTag != null) {
			BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(currentFragmentTag);
			fragment.displaySwipedCardInfo(maskedPAN, expDate, accountName);
		} else {
			Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
		}
	}

	public void enableSwipeSaveButton() {
		if (currentFragmentTag != null) {
			BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(currentFragmentTag);
			fragment.enableSwipeSaveButton();
		} else {
			Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Takes a View, which is the signature Android requires for layout onClick handlers. The View
	 * is passed to the fragment unchanged.
	 */
	public void doClearCash(View v) {
		if (currentFragmentTag != null) {
			BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(currentFragmentTag);
			fragment.doClearCash(v);
		} else {
			Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
		}

	}

	public void doSaveCash(View v) {
		if (currentFragmentTag != null) {
			BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(currentFragmentTag);
			fragment.doSaveCash(v);
		} else {
			Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
		}

	}

	public void showCheckDatePickerDialog(View v) {
		if (currentFragmentTag != null) {
			BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(currentFragmentTag);
			fragment.showCheckDatePickerDialog(v);
		} else {
			Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
		}

	}

	public void doClearCheck(View v) {
		if (currentFragmentTag != null) {
			BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(currentFragmentTag);
			fragment.doClearCheck(v);
		} else {
			Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
		}

	}

	public void doSaveCheck(View v) {
		if (currentFragmentTag != null) {
			BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(currentFragmentTag);
			fragment.doSaveCheck(v);
		} else {
			Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
		}

	}

	public void showCardDatePickerDialog(View v) {
		if (currentFragmentTag != null) {
			BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(currentFragmentTag);
			fragment.showCardDatePickerDialog(v);
		} else {
			Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
		}

	}

	public void doCancel(View v) {
		if (currentFragmentTag != null) {
			BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(currentFragmentTag);
			fragment.doCancel(v);
		} else {
			Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
		}

	}

	public void doSaveCard(View v) {
		if (currentFragmentTag != null) {
			BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(currentFragmentTag);
			fragment.doSaveCard(v);
		} else {
			Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
		}

	}

	public void doSaveCardSub(View v) {
		if (currentFragmentTag != null) {
			BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(currentFragmentTag);
			fragment.doSaveCardSub(v);
		} else {
			Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
		}

	}

	public void doSaveACHSub(View v) {
		if (currentFragmentTag != null) {
			BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(currentFragmentTag);
			fragment.doSaveACHSub(v);
		} else {
			Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
		}

	}

	public void doClearACHSub(View v) {
		if (currentFragmentTag != null) {
			BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(currentFragmentTag);
			fragment.doClearACHSub(v);
		} else {
			Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
		}

	}

	public void doClearCardSub(View v) {
		if (currentFragmentTag != null) {
			BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(currentFragmentTag);
			fragment.doClearCardSub(v);
		} else {
			Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
		}

	}

	public void doClearCard(View v) {
		if (currentFragmentTag != null) {
			BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(currentFragmentTag);
			fragment.doClearCard(v);
		} else {
			Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Values are passed through unchanged, including null Integer or Long values.
	 */
	public void showCardPayment(String account, Integer expMonth, Integer expYear, Long referenceId,
			boolean isCopyAllowedForImmediateProcessing) {
		if (currentFragmentTag != null) {
			BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(currentFragmentTag);
			fragment.showCardPayment(account, expMonth, expYear, referenceId, isCopyAllowedForImmediateProcessing);
		} else {
			Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
		}

	}

	public void showCheckPayment(String accountName, String routingNumber, String accountNumber, Long referenceId,
			String paymentType) {
		if (currentFragmentTag != null) {
			BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(currentFragmentTag);
			fragment.showCheckPayment(accountName, routingNumber, accountNumber, referenceId, paymentType);
		} else {
			Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
		}

	}

	public void showAdvantagePayment(boolean isAch, String routingNumber, String accountNumber, Double amount,
			String account, Integer expMonth, Integer expYear, Long referenceId) {
		if (currentFragmentTag != null) {
			BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(currentFragmentTag);
			fragment.showAdvantagePayment(isAch, routingNumber, accountNumber, amount, account, expMonth,
					expYear, referenceId);
		} else {
			Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Only the keyboard's search action is handled: it filters the list, hides the keyboard and
	 * returns true to consume the action. Other actions return false so default handling runs.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			// Reads the view that fired the action, which is the search field the text watcher
			// also filters on.
			String text = v.getText().toString();
			((ArrayAdapter) listView.getAdapter()).getFilter().filter(text);
			Utils.hideKeyBoard(this, dropview.getWindowToken());
			return true;
		}
		return false;
	}
}
