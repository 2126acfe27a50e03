/*
 * Base for the multi-step order screens, which keeps their shared currency formatting and step
 * navigation in one place. onCreate configures static currency and decimal formatters for UK or US
 * dealers, and every order screen uses them. The goto handlers take a View and move
 * Session.CurrentStep back to an earlier step, either by popping the fragment back stack to a tag
 * or by calling onBackPressed once per step. setupFormStep redraws the step buttons and progress
 * bar from Session.CurrentStep and Session.StepsReached on each resume and restart. Judging by
 * these handlers, the steps are 0 customer info, 1 products, 2 summary, 3 pricing and 4 review.
 */
package com.alrevel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.alrevel.data.Session;
import com.alrevel.utilites.PreferenceUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class BaseOrderActivity extends BaseActivity {

	/**
	 * Static, so the formatter configured by the most recent onCreate applies to every order
	 * screen.
	 */
	public static DecimalFormat currency = (DecimalFormat) NumberFormat.getCurrencyInstance(Locale.US);
	/**
	 * The pattern needs at least two integer digits, so 5.5 formats as "05.50".
	 */
	public static DecimalFormat decimalFormat = new DecimalFormat("00.00");
	private static final String TAG = BaseOrderActivity.class.getSimpleName();
	/**
	 * Entry i is the button for step i, with the summary button at index 2 as the step order
	 * requires. setupFormStep indexes this array by StepsReached, so the array needs at least that
	 * many entries.
	 */
	public static int[] stepButtons = {R.id.pb_first, R.id.pb_second, R.id.pb_summary, R.id.pb_third, R.id.pb_fourth, R.id.pb_fifth, R.id.pb_sixth};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (PreferenceUtils.getInstance(BaseOrderActivity.this).isUkDealer())
			currency = (DecimalFormat) NumberFormat.getCurrencyInstance(Locale.UK);

		// Negative amounts render with a leading minus before the symbol and no suffix, for
		// example -12.5 becomes "-$12.50".
		currency.setNegativePrefix("-" + currency.getCurrency().getSymbol());
		currency.setNegativeSuffix("");
		currency.setMaximumFractionDigits(2);
		currency.setMinimumFractionDigits(2);

		DecimalFormatSymbols otherSymbols;

		if (PreferenceUtils.getInstance(BaseOrderActivity.this).isUkDealer())
			otherSymbols = new DecimalFormatSymbols(Locale.UK);
		else
			otherSymbols = new DecimalFormatSymbols(Locale.US);

		// The decimal separator is forced to '.' and grouping is off, so 1234.5 formats as
		// "$1234.50" (or "£1234.50" for UK dealers).
		otherSymbols.setDecimalSeparator('.');
		currency.setDecimalFormatSymbols(otherSymbols);
		currency.setGroupingUsed(false);


		decimalFormat.setMaximumFractionDigits(2);
		decimalFormat.setMinimumFractionDigits(2);
		decimalFormat.setGroupingUsed(false);
		decimalFormat.setDecimalFormatSymbols(otherSymbols);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Redraws the step indicators whenever the screen comes back, so they match the Session
		// state at that moment.
		setupFormStep();

	}

	@Override
	protected void onResume() {
		super.onResume();
		setupFormStep();
	}


	public void gotoLogin(View view) {
		// Session.reset clears all session data, and CLEAR_TOP removes any activities above an
		// existing Login instance.
		Session.reset(this);
		Intent myIntent = new Intent(this, Login.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(myIntent);
	}

	public void gotoDashboard(View view) {
		// Unlike gotoLogin, this keeps the user's data in Session and clears only the order state.
		Session.resetWithoutUserClear(this);
		Intent myIntent = new Intent(this, Dashboard.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(myIntent);
	}

	public void gotoCustomerInfo(View view) {
		// Allowed only from steps 1 to 4. The inclusive pop removes the "fragment_customer_info"
		// entry and every entry above it.
		if (Session.CurrentStep > 0 && Session.CurrentStep < 5) {
			Session.Signature = null;
			Session.CurrentStep = 0;
			popFragmentFromBackStack("fragment_customer_info");
		}
	}

	public void gotoProducts(View view) {
		// Allowed from steps 2 to 5, and it clears the signature because later steps are redone.
		if (Session.CurrentStep > 1 && Session.CurrentStep < 6) {
			Session.Signature = null;
			Session.CurrentStep = 1;
			popFragmentFromBackStack("fragment_product");
		}

	}

	public void gotoPricing(View view) {

		if (Session.CurrentStep > 3 && Session.CurrentStep < 6) {
			Session.Signature = null;
			// Pops one screen per step above pricing: from step 5 it pops 2, then records step 3.
			int num = Session.CurrentStep - 3;
			for (int index = 0; index < num; index++) {
				onBackPressed();
			}
			Session.CurrentStep = 3;
		}
	}

	public void gotoReview(View view) {
		// Allowed only from step 5, and unlike the other handlers it leaves Session.Signature in
		// place.
		if (Session.CurrentStep > 4 && Session.CurrentStep < 6) {
			Session.CurrentStep = 4;
			popFragmentFromBackStack("fragment_review");
		}
	}

	public void gotoSummary(View view) {
		Log.d(TAG, "gotoSummary: ");
			if (Session.CurrentStep > 2 && Session.CurrentStep < 6) {
			Session.Signature = null;
			// From step 4 this calls onBackPressed twice, then records step 2.
			int num = Session.CurrentStep - 2;
			for (int index = 0; index < num; index++) {
				onBackPressed();
			}
			Session.CurrentStep = 2;
		}
	}

	public void gotoConfirmation(View view) {
		Log.d(TAG, "gotoConfirmation: ");
	}

	public void gotoPayment(View view) {
		Log.d(TAG, "gotoPayment: ");
	}

	public void popFragmentFromBackStack(String tag) {

		// If no back-stack entry carries this tag, nothing is popped. The pop runs asynchronously,
		// after this call returns.
		getSupportFragmentManager().popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	public void setTopAmountLabels(FragmentActivity act) {
		TextView ab_due = act.findViewById(R.id.ab_amount_due);
		TextView ab_paid = act.findViewById(R.id.ab_amount_paid);
		TextView ab_left = act.findViewById(R.id.ab_remaining_balance);
		// Session.PaymentPlan must be set unless AdvantageOnly is true; in advantage-only mode all
		// three labels show "$0.00" (or "£0.00").
		if (!Session.AdvantageOnly) {
			ab_due.setText(currency.format(Session.PaymentPlan.getTotal().doubleValue()));
			ab_paid.setText(currency.format(Session.PaymentPlan.getAmountPaid().doubleValue()));
			ab_left.setText(currency.format(Session.PaymentPlan.getBalanceDue().doubleValue()));
		} else {
			ab_due.setText(currency.format(0));
			ab_paid.setText(currency.format(0));
			ab_left.setText(currency.format(0));
		}
	}

	public void setupUI(View view) {

		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					hideSoftKeyboard();
					if (v.findFocus() != null) {
						v.findFocus().clearFocus();
					}
					// Returning false lets the touched view still handle the event, so clicks keep
					// working after the keyboard is hidden.
					return false;
				}
			});
		}

		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);

				// The recursion walks the whole view tree, giving every non-EditText view, at any
				// depth, the keyboard-hiding listener.
				setupUI(innerView);
			}
		}
	}


	public void setupFormStep() {
		ProgressBar stepProgressBar = findViewById(R.id.pb_step_progress);

		// Screens without a step progress bar have no step buttons to update.
		if (stepProgressBar == null) {
			return;
		}

		boolean completed;
		ImageButton stepButton;
		for (int index = 0; index < Session.StepsReached.length; index++) {
			completed = Session.StepsReached[index];

			stepButton = findViewById(stepButtons[index]);

			// Steps up to the current one are selected, and the progress is set on each pass, so
			// the last one wins: CurrentStep 3 leaves the bar at 60. Later steps stay selected
			// only if StepsReached marks them as completed.
			if (index <= Session.CurrentStep) {
				stepButton.setSelected(true);
				stepProgressBar.setProgress(20 * index);
			} else if (completed) {

				stepButton.setSelected(true);
			} else {

				stepButton.setSelected(false);
			}
		}
	}

	/**
	 * Shows a dialog with the given title and message and a single "Okay" button that closes it.
	 */
	public void showError(String message, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(BaseOrderActivity.this);

		builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		builder.setTitle(title);
		builder.setMessage(message);
		builder.show();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
