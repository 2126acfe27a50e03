/*
 * A card payment form that takes the card details either typed by hand or read through a PayPal
 * card reader helper. onCreateView binds the views, sets postal-code rules by region, builds the
 * expiry month and year lists, and marks the parent payment fragment, found by tag, as being in
 * manual mode. The manual and swipe buttons clear the form and switch that fragment's flags; swipe
 * also starts the reader SDK on a background task. The helper then calls back through the
 * PaypalSdkInterface methods here to fill fields, show errors or hide the progress bar. Every
 * public method touches views or the parent fragment, so it needs onCreateView to have run first.
 */
package com.alrevel.fragments;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.paypal.paypalretailsdk.PaymentDevice;
import com.paypal.paypalretailsdk.TransactionRecord;
import com.alrevel.BaseOrderActivity;
import com.alrevel.R;
import com.alrevel.data.Session;
import com.alrevel.paypalCardReader.PaypalCardReaderHelper;
import com.alrevel.paypalCardReader.PaypalSdkInterface;
import com.alrevel.utilites.ConstantsApp;
import com.alrevel.utilites.DialogUtils;
import com.alrevel.utilites.PreferenceUtils;
import com.alrevel.utilites.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CreditCardPayment extends BaseFragment implements View.OnClickListener, PaypalSdkInterface {

    private static final String TAG = CreditCardPayment.class.getSimpleName();
    android.widget.ProgressBar progressBar;
    private Button manualButton;
    private Button swipeButton;
    private TextView yearTextView, monthTextView;
    private EditText cardAmountEditText, cardHolderNameTextView, zipCodeTextView;
    private EditText cardCvvEditText, cardNumberTextView;
    private TextView cardScheduleEditText;

    private ArrayAdapter<Integer> yearAdapter, monthAdapter;
    private Button cardSaveButton;
    private PaymentFragment fragment;
    private ROSPaymentFragment rfragment;
    private Button cancelButton;
    /**
     * Selects which parent fragment is updated: ROSPaymentFragment when true, PaymentFragment
     * otherwise.
     */
    private boolean isForROS;
    /**
     * Assigned only when the swipe button is clicked, and read by PaypalAsyncTask afterwards.
     */
    PaypalCardReaderHelper paypalCardReaderHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // When there are no arguments, or the "ROS" key is missing, isForROS stays false and the
        // form works with PaymentFragment.
        if (arguments != null) {
            isForROS = arguments.getBoolean("ROS");
        }
    }

    /**
     * Last text the Canadian postal-code watcher handled or wrote. Calling setText inside
     * onTextChanged fires the watcher again, and this check stops that second call from being
     * processed.
     */
    protected String lastSequence = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View cardPayment = inflater.inflate(R.layout.card_payment, container, false);

        manualButton = cardPayment.findViewById(R.id.fragment_payment_card_manual_button);
        swipeButton = cardPayment.findViewById(R.id.fragment_payment_card_swipe_button);
        cancelButton = cardPayment.findViewById(R.id.fragment_payment_card_cancel_button);
        cardSaveButton = cardPayment.findViewById(R.id.fragment_payment_card_save_button);
        cardAmountEditText = cardPayment.findViewById(R.id.fragment_payment_card_amount_TextView);
        yearTextView = cardPayment.findViewById(R.id.fragment_payment_card_year_TextView);
        monthTextView = cardPayment.findViewById(R.id.fragment_payment_card_month_TextView);
        cardNumberTextView = cardPayment.findViewById(R.id.fragment_payment_card_number_EditText);
        cardScheduleEditText = cardPayment.findViewById(R.id.fragment_payment_card_schedule_TextView);
        progressBar = cardPayment.findViewById(R.id.progress_bar);

        cardCvvEditText = cardPayment.findViewById(R.id.fragment_payment_card_cvv_EditText);

        TextView futurePlanTextView = cardPayment.findViewById(R.id.futurePlanTextViewCard);
        ImageView clearPlan = cardPayment.findViewById(R.id.clearFuturePlanCard);
        // Choosing a plan copies its title into both the label and Session.FUTURE_PLAN and shows
        // the clear icon. The clear icon sets the session value back to null.
        futurePlanTextView.setOnClickListener(v -> {
            PopupMenu popupMenu = new PopupMenu(getContext(), futurePlanTextView);
            popupMenu.getMenuInflater().inflate(R.menu.future_plan_pop, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(item -> {
                futurePlanTextView.setText(item.getTitle());
                Session.FUTURE_PLAN = item.getTitle().toString();
                clearPlan.setVisibility(View.VISIBLE);
                return true;
            });
            popupMenu.show();
        });
        clearPlan.setOnClickListener(v -> {
            Session.FUTURE_PLAN = null;
            futurePlanTextView.setText("");
            clearPlan.setVisibility(View.GONE);
        });
        // Shows the clear icon at start only if the label already has text after inflation.
        if (!futurePlanTextView.getText().toString().equals("")) {
            clearPlan.setVisibility(View.VISIBLE);
        } else {
            clearPlan.setVisibility(View.GONE);
        }



        cardHolderNameTextView = cardPayment.findViewById(R.id.fragment_payment_card_holder_name_EditText);
        zipCodeTextView = cardPayment.findViewById(R.id.fragment_payment_card_zipcode_EditText);

        if (PreferenceUtils.getInstance().isCanadian()) {
            // Seven characters fits the "A1A 1A1" form, including the space at index 3.
            InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(7);
            zipCodeTextView.setFilters(new InputFilter[] { lengthFilter });
            zipCodeTextView.setInputType(InputType.TYPE_CLASS_TEXT);
            // Formats and validates the input as a Canadian postal code ("A1A 1A1")
            zipCodeTextView.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    System.out.println("C " + s + " " + start + " " + before + " " + count);
                    // equalsIgnoreCase also skips the call that follows writing back the
                    // uppercased text, since that text differs from the typed text only in case.
                    if (lastSequence.equalsIgnoreCase(s.toString())) {
                        return;
                    }
                    lastSequence = s.toString();
                    boolean isValid = true;
                    String sequence = s.toString().toUpperCase();
                    // Handles deletions and same-length replacements. If removing a character
                    // leaves four characters ending in the separator, the separator is also
                    // removed. For example, deleting the last character of "K1A 0" leaves "K1A ",
                    // which is rewritten as "K1A".
                    if (before - count >= 0) {//delete handling
                        if (sequence.length() == 4 && Character.isWhitespace(sequence.charAt(sequence.length() - 1))) {
                            sequence = sequence.substring(0, sequence.length() - 1);
                            lastSequence = s.toString();
                            zipCodeTextView.setText(sequence);
                            zipCodeTextView.setSelection(sequence.length());
                        }
                        return;
                    }
                    // Adds the space once a fourth character is typed. For example, typing "K1A0"
                    // gives "K1A 0": the first three characters, a space, then the rest, cut off
                    // at index 7.
                    if (sequence.length() >= 4 && count > 0) {//auto insert whitespace
                        if (!Character.isWhitespace(sequence.charAt(3))) {
                            int max = sequence.length() > 7 ? 7 : sequence.length();
                            sequence = sequence.substring(0, 3) + " " + sequence.substring(3, max);
                        }
                    }

                    // Checks each position against the pattern: letters at 0, 2 and 5, digits at
                    // 1, 4 and 6, and the space at 3. The check stops at the first mismatch.
                    for (int i = 0; i < sequence.length(); i++) {
                        char c = sequence.charAt(i);
                        switch (i) {
                            case 0:
                            case 2:
                            case 5:
                                isValid &= Character.isLetter(c);
                                break;
                            case 1:
                            case 4:
                            case 6:
                                isValid &= Character.isDigit(c);
                                break;
                            case 3:
                                isValid &= Character.isWhitespace(c);
                                break;
                        }
                        if (!isValid) {
                            break;
                        }
                    }

                    if (sequence.length() - 1 < 0) {
                        return;
                    }

                    // Removes the character just before the cursor, which is taken to be the one
                    // just typed. If that character is the space at index 3, it removes two
                    // characters. If it is the last character, the text is cut off there. Example:
                    // typing "2" after "K1" gives "K12"; index 2 must be a letter, so the text
                    // becomes "K1".
                    if (!isValid) {
                        int index = zipCodeTextView.getSelectionEnd() - 1;
                        if (index >= 0) {
                            int lastIndex = index < sequence.length() - 1 ? (index == 3 ? index + 2 : index + 1) : -1;
                            sequence = sequence.substring(0, index) + (lastIndex == -1 ? "" : sequence.substring(lastIndex));
                        } else {
                            sequence = "";
                        }
                        lastSequence = sequence;
                        zipCodeTextView.setText(sequence);
                        zipCodeTextView.setSelection(sequence.length());
                    } else {
                        // Writes back the uppercased, space-inserted text and moves the cursor to
                        // the end. lastSequence is set first so that the call this triggers is
                        // ignored.
                        lastSequence = sequence;
                        zipCodeTextView.setText(sequence);
                        zipCodeTextView.setSelection(sequence.length());
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }

            });
        } else if (PreferenceUtils.getInstance().isUkDealer()) {
            // UK postcodes allow up to eight characters, and AllCaps uppercases letters as they
            // are typed. Unlike the Canadian case, no formatting or pattern check is applied.
            InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(8);
            InputFilter.AllCaps allCaps = new InputFilter.AllCaps();
            zipCodeTextView.setInputType(InputType.TYPE_CLASS_TEXT);
            zipCodeTextView.setFilters(new InputFilter[] { lengthFilter, allCaps });
        } else {
            // All other regions get a five-character limit only, and keep the input type set by
            // the layout.
            InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(5);
            zipCodeTextView.setFilters(new InputFilter[] { lengthFilter });
        }
        setDefaultName(cardHolderNameTextView);
        setDefaultZipCode(zipCodeTextView);
        setCardAmount();

        List<Integer> yearAdapterList = new ArrayList<>();
        // The year list runs from the current year through 2060, inclusive. It would be empty if
        // the current year were after 2060.
        int startYear = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = startYear; i <= 2060; i++) {
            yearAdapterList.add(i);
        }
        List<Integer> monthAdapterList = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            monthAdapterList.add(i);
        }
        yearAdapter = new ArrayAdapter<Integer>(getActivity().getApplicationContext(), R.layout.spinner_item, yearAdapterList.toArray(new Integer[0]));
        monthAdapter = new ArrayAdapter<Integer>(getActivity().getApplicationContext(), R.layout.spinner_item, monthAdapterList.toArray(new Integer[0]));

        if (isForROS) {
            // The parent fragment must already be registered under this tag; otherwise the lookup
            // returns null and setting the flag fails.
            rfragment = (ROSPaymentFragment) getActivity().getSupportFragmentManager().findFragmentByTag("fragment_ros_payment");
            rfragment.isManualSelected = true;
        } else {
            fragment = (PaymentFragment) getActivity().getSupportFragmentManager().findFragmentByTag("fragment_payment");
            fragment.isManualSelected = true;
        }

        manualButton.setOnClickListener(this);
        swipeButton.setOnClickListener(this);

        yearTextView.setOnClickListener(this);
        monthTextView.setOnClickListener(this);

        changeManualOrSwipeButtonBackGround(manualButton);

        // When the amount field loses focus, its text is reformatted as currency. The dollar sign
        // is removed, empty text becomes zero, and the value goes through limitCharacters and
        // BaseOrderActivity.currency. Any exception is caught and ignored, so text that cannot be
        // parsed is left as it is.
        cardAmountEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                try {
                    if (!hasFocus) {
                        String amountValue = cardAmountEditText.getText().toString().replace(ConstantsApp.DOLLAR_SYMBOL, "");
                        if (amountValue.trim().length() == 0)
                            amountValue = "00";
                        amountValue = limitCharacters(amountValue);/*check amount limit*/
                        amountValue = BaseOrderActivity.currency.format(new BigDecimal(amountValue));
                        cardAmountEditText.setText(amountValue);
                    }
                } catch (Exception e) {

                }
            }
        });

        return cardPayment;
    }

    public void setCardAmount() {
        setDefaultAmount(cardAmountEditText);
    }

    /**
     * Puts back the manual-entry state for the parent flag, the tab highlight, the enabled expiry
     * pickers, and the visible card fields. Month and year visibility is not changed here.
     */
    public void resetManual() {
        if (isForROS) {
            rfragment.isManualSelected = true;
        } else {
            fragment.isManualSelected = true;
        }

        changeManualOrSwipeButtonBackGround(manualButton);
        monthTextView.setEnabled(true);
        yearTextView.setEnabled(true);
        cardNumberTextView.setInputType(InputType.TYPE_CLASS_NUMBER);
        cardScheduleEditText.setVisibility(View.VISIBLE);
        cardCvvEditText.setVisibility(View.VISIBLE);
        cardNumberTextView.setEnabled(true);
        cardHolderNameTextView.setVisibility(View.VISIBLE);
        zipCodeTextView.setVisibility(View.VISIBLE);


    }

    /**
     * Sets both tabs to the unselected color, then highlights the given button. Theme value 2 uses
     * blue; any other theme uses orange. It also enables the holder and postal-code fields again
     * and relabels the cancel button as clear.
     */
    public void changeManualOrSwipeButtonBackGround(Button button) {

        cardHolderNameTextView.setEnabled(true);
        zipCodeTextView.setEnabled(true);

        manualButton.setBackgroundResource(R.color.tab_unselected);
        swipeButton.setBackgroundResource(R.color.tab_unselected);


        if (cancelButton != null) {
            cancelButton.setText(getString(R.string.clear));
        }
        if (PreferenceUtils.getInstance(getActivity()).getAppTheme() == 2) {
            button.setBackgroundResource(R.color.blue_selected);
        } else {
            button.setBackgroundResource(R.color.orange_selected);
        }
    }

    @Override
    public void displaySwipedCardInfo(String cardNumber, String date, String name) {
        try {
            // The date is expected as YYMM. For example, "2708" gives month 8 and year 27, which
            // becomes 2027 in the 2000s. A date too short or not numeric throws, and the exception
            // text is shown in an error dialog.
            int month = Integer.parseInt(date.substring(2));
            int year = Integer.parseInt(date.substring(0, 2));
            // The two-digit year takes the current century, e.g. "30" becomes 2030.
            int finalYear = Calendar.getInstance().get(Calendar.YEAR) / 100 * 100 + year;
            monthTextView.setText("" + month);
            yearTextView.setText("" + finalYear);
            cardNumberTextView.setText(cardNumber);
            // The card number from the swipe is locked so it cannot be edited; the holder name
            // stays editable.
            cardNumberTextView.setEnabled(false);

            cardHolderNameTextView.setEnabled(true);
            // A missing or empty swiped name falls back to setDefaultName.
            if (name != null && !name.equalsIgnoreCase("")) {
                cardHolderNameTextView.setText(name);
            } else {
                setDefaultName(cardHolderNameTextView);
            }
        } catch (Exception e) {
            showAlertDialog("Error", e.toString());
        }


    }

    /**
     * Opens a modal list of months 1 to 12 under the month label and writes the chosen number into
     * it. showYears below does the same with the year list.
     */
    private void showMonths() {
        final ListPopupWindow popupList = new ListPopupWindow(this.getActivity());
        popupList.setAdapter(monthAdapter);

        popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {


                monthTextView.setText("" + monthAdapter.getItem(position));
                popupList.dismiss();

            }
        });

        popupList.setModal(true);
        popupList.setAnchorView(monthTextView);
        popupList.show();

    }

    private void showYears() {
        final ListPopupWindow popupList = new ListPopupWindow(this.getActivity());
        popupList.setAdapter(yearAdapter);

        popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                yearTextView.setText("" + yearAdapter.getItem(position));
                popupList.dismiss();
            }
        });

        popupList.setModal(true);
        popupList.setAnchorView(yearTextView);
        popupList.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Manual mode clears every field, fills in the defaults again, and sets the parent's
            // manual and copy-allowed flags to true so the entry can be processed directly.
            case R.id.fragment_payment_card_manual_button:
                Session.CopiedPayment = false;
                cardAmountEditText.setText("");
                yearTextView.setText("");
                monthTextView.setText("");
                cardNumberTextView.setText("");
                cardScheduleEditText.setText("");
                cardCvvEditText.setText("");

                cardHolderNameTextView.setVisibility(View.VISIBLE);
                cardHolderNameTextView.setText("");
                zipCodeTextView.setVisibility(View.VISIBLE);
                zipCodeTextView.setText("");
                setDefaultName(cardHolderNameTextView);
                setDefaultZipCode(zipCodeTextView);
                setCardAmount();

                if (isForROS) {
                    rfragment.isManualSelected = true;
                    rfragment.isCopyAllowedForImmediateProcessing = true;
                } else {
                    fragment.isManualSelected = true;
                    fragment.isCopyAllowedForImmediateProcessing = true;
                }

                changeManualOrSwipeButtonBackGround(manualButton);
                yearTextView.setVisibility(View.VISIBLE);
                monthTextView.setVisibility(View.VISIBLE);
                monthTextView.setEnabled(true);
                yearTextView.setEnabled(true);
                cardNumberTextView.setInputType(InputType.TYPE_CLASS_NUMBER);
                cardNumberTextView.setEnabled(true);
                cardScheduleEditText.setVisibility(View.VISIBLE);
                cardCvvEditText.setVisibility(View.VISIBLE);


                break;


            // Swipe mode turns off both parent flags and clears the form. It then starts the card
            // reader only if the amount field is not empty after setCardAmount.
            case R.id.fragment_payment_card_swipe_button:
                Utils.appendLog("---------------------------------------------------------Clicked on Swiped Button\n");
                Session.CopiedPayment = false;
                if (isForROS) {
                    rfragment.isManualSelected = false;
                    rfragment.isCopyAllowedForImmediateProcessing = false;
                } else {
                    fragment.isManualSelected = false;
                    fragment.isCopyAllowedForImmediateProcessing = false;
                }

                cardAmountEditText.setText("");
                yearTextView.setText("");
                monthTextView.setText("");
                cardNumberTextView.setText("");
                cardScheduleEditText.setText("");
                cardCvvEditText.setText("");
                cardHolderNameTextView.setText("");
                zipCodeTextView.setText("");
                setDefaultName(cardHolderNameTextView);
                setDefaultZipCode(zipCodeTextView);
                setCardAmount();

                paypalCardReaderHelper = PaypalCardReaderHelper.getInstance(getActivity());
                // The amount is read right after setCardAmount fills the field. The dollar sign
                // and thousands commas are removed so BigDecimal can parse it; for example
                // "$1,250.00" becomes 1250.00.
                if (!TextUtils.isEmpty(cardAmountEditText.getText().toString().replace(ConstantsApp.DOLLAR_SYMBOL, "").replaceAll(",", ""))) {
                    BigDecimal amount = new BigDecimal(cardAmountEditText.getText().toString().replace(ConstantsApp.DOLLAR_SYMBOL, "").replaceAll(",", ""));
                    paypalCardReaderHelper.setAmount(amount);
                    // Registers this fragment for reader callbacks before the SDK starts, so
                    // errors, merchant-ready and transaction events come back here.
                    paypalCardReaderHelper.setPaypalSdkInterface(this);
                    progressBar.setVisibility(View.VISIBLE);
                    new PaypalAsyncTask().execute();
                } else {
                    showAlertDialog("Error", "Please Enter Amount.");
                }

                // The swipe layout hides the CVV, schedule and expiry fields and locks the card
                // number. Later, the reader callbacks fill the number and holder name.
                changeManualOrSwipeButtonBackGround(swipeButton);
                cardAmountEditText.requestFocus();
                monthTextView.setEnabled(false);
                yearTextView.setEnabled(false);
                cardScheduleEditText.setVisibility(View.GONE);
                cardCvvEditText.setVisibility(View.GONE);
                monthTextView.setVisibility(View.GONE);
                yearTextView.setVisibility(View.GONE);
                cardNumberTextView.setText("");
                cardNumberTextView.setEnabled(false);
                break;

            case R.id.fragment_payment_card_year_TextView:
                showYears();
                break;
            case R.id.fragment_payment_card_month_TextView:
                showMonths();
                break;
        }
    }

    /**
     * Swipe is only allowed when Session.RemittanceNumber has text; otherwise the button is
     * disabled and drawn at 20% opacity.
     */
    public void checkForRemmitanceNumber() {
        if (TextUtils.isEmpty(Session.RemittanceNumber)) {
            swipeButton.setEnabled(false);
            swipeButton.setAlpha(0.2f);
        } else {
            swipeButton.setEnabled(true);
            swipeButton.setAlpha(1f);
        }
    }

    public void enableSaveButton() {
        // Does nothing if called before onCreateView has assigned the button.
        if (cardSaveButton != null)
            cardSaveButton.setEnabled(true);
    }

    public void setDefaultFields() {
        setDefaultZipCode(zipCodeTextView);
        setDefaultName(cardHolderNameTextView);
    }

    /**
     * Fills the schedule date only when it is empty, so a date the user entered is kept.
     */
    public void setDefaultDate() {
        if (cardScheduleEditText.getText().toString().isEmpty())
            setDefaultDate(cardScheduleEditText);
    }

    /**
     * Runs the PayPal SDK setup off the UI thread. There is no completion step; the progress bar
     * is hidden later by onMerchantReady or showAlertDialog.
     */
    class PaypalAsyncTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            paypalCardReaderHelper.initPayPalCardReaderSDK();
            return null;
        }
    }

    @Override
    public void showAlertDialog(String title, String msg) {
        // Stops the progress indicator before the dialog appears, because an error from the reader
        // ends the wait. The dialog has a single OK button that only dismisses it.
        progressBar.setVisibility(View.INVISIBLE);
        DialogUtils.getAlertDialog(getContext(),
                -1,
                title,
                msg,
                R.string.ok, -1, -1,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, null, false);

    }

    @Override
    public void readerConnected(PaymentDevice paymentDevice) {

    }

    @Override
    public void transcationCompleted(TransactionRecord transactionRecord) {
        // Fills the form from the completed reader transaction. The card number is masked as the
        // first four digits, eight X characters, then the last four.
        cardHolderNameTextView.setText(transactionRecord.getCard().getCardholderName());
        cardNumberTextView.setText(transactionRecord.getCard().getFirstFourDigits() + "XXXXXXXX" + transactionRecord.getCard().getLastFourDigits());

        transactionRecord.getCard().getTimestamp();



        Toast.makeText(getContext(), "Transaction completed", Toast.LENGTH_LONG).show();


    }

    @Override
    public void onMerchantReady() {
        // Called when the reader SDK is ready to take a card; hides the progress bar shown when
        // swipe was pressed.
        progressBar.setVisibility(View.GONE);
    }
}
