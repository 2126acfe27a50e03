/*
 * Collects recurring-payment details in one of two layouts, an ACH layout (routing number, account
 * number, account name, pay day) and a card layout (card number, expiry month and year, CVV,
 * holder name, zip, pay day), and two tab buttons switch between them. onCreateView inflates the
 * root, binds views and click listeners in initView, fills the picker adapters in
 * initializeSpinners, then shows the ACH layout; initView must run first because
 * initializeSpinners writes into the pay-day views it binds. Clicks go through onClick either to
 * the layout switchers or to modal popup pickers that copy the chosen item into their anchor view.
 * State is shared with other screens through static Session fields: the switchers read
 * Session.Customer and clear Session.CopiedPayment, while showCopiedData reads
 * Session.advSubParams to prefill and lock fields.
 */
package com.alrevel.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrevel.R;
import com.alrevel.data.Session;
import com.alrevel.utilites.PreferenceUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The fragment is its own click listener, so the single onClick below serves every view registered
 * in initView.
 */
public class AdvantageSubscription extends BaseFragment implements View.OnClickListener {
    private LayoutInflater mInflater;
    private LinearLayout mRootView;
    private RelativeLayout advanategSubscriptionCardLayout;
    private RelativeLayout advantageSubscriptionAchLayout;
    private Button advantageSubscriptionAchButton;
    private Button advantageSubscriptionCardButton;
    /**
     * Shared by the ACH and card pay-day popups; replaced with a freshly built list whenever the
     * card layout is switched into view.
     */
    private ArrayAdapter<String> datesAdapter;
    private TextView dateCardAchTextView;
    private TextView monthCardSubTextView;
    private TextView datesCardSubTextView;
    private TextView yearCardSubTextView;
    private EditText zipCodeCardSubEditText;
    private EditText cardNumberCardSubTextView;
    private EditText accountNameCardSubEditText;
    private EditText cvvCardSubEditText;
    private EditText routingNumberCardAchTextView;
    private EditText accountNumberCardAchTextView;
    private EditText accountNameCardAchEditText;
    /**
     * Items are plain Integers, so the popup shows them through toString, e.g. 3 rather than 03.
     */
    private ArrayAdapter<Integer> monthAdapter;
    private ArrayAdapter<Integer> yearAdapter;


    /**
     * Last postal-code text the watcher has seen or written; it lets the watcher ignore the
     * callback fired by its own setText, which would otherwise reformat the field again on every
     * pass.
     */
    protected String lastSequence = "";
    /**
     * Kept in a field so the next call can remove it before adding a new watcher.
     */
    private TextWatcher postalCodeWatcher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view itself; the cast requires
        // the layout's root to be a LinearLayout.
        mRootView = (LinearLayout) inflater.inflate(R.layout.advantage_subscription_base, container, false);
        initView();
        initializeSpinners();
        // Called with no arguments, so it only switches visibility and does not reset any field
        // text.
        showAdvantageSubscriptionAch();
        // All entry fields start enabled; showCopiedData is what later disables and hides some of
        // them.
        accountNameCardAchEditText.setEnabled(true);
        zipCodeCardSubEditText.setEnabled(true);
        cardNumberCardSubTextView.setEnabled(true);
        yearCardSubTextView.setEnabled(true);
        monthCardSubTextView.setEnabled(true);
        accountNameCardSubEditText.setEnabled(true);
        accountNumberCardAchTextView.setEnabled(true);
        routingNumberCardAchTextView.setEnabled(true);
        return mRootView;
    }

    private void initView() {
        advantageSubscriptionAchLayout = mRootView.findViewById(R.id.advatage_subscript_ach_layout);
        advanategSubscriptionCardLayout = mRootView.findViewById(R.id.advatage_subscript_card_layout);

        advantageSubscriptionAchButton = mRootView.findViewById(R.id.advantage_subscription_prompt_button);
        advantageSubscriptionCardButton = mRootView.findViewById(R.id.advantage_subscription_card_button);
        yearCardSubTextView = mRootView.findViewById(R.id.fragment_advantage_card_sub_year_textview);
        datesCardSubTextView = mRootView.findViewById(R.id.fragment_advantage_card_sub_pay_day_textview);
        monthCardSubTextView = mRootView.findViewById(R.id.fragment_advantage_card_sub_month_textview);
        accountNameCardSubEditText = mRootView.findViewById(R.id.fragment_advantage_card_sub_card_holder_name_edit_text);
        zipCodeCardSubEditText = mRootView.findViewById(R.id.fragment_advantage_card_sub_zipcode_edit_text);
        cardNumberCardSubTextView = mRootView.findViewById(R.id.fragment_advantage_card_sub_card_number_textview);
        cvvCardSubEditText = mRootView.findViewById(R.id.fragment_advantage_card_sub_cvv_edit_text);
        routingNumberCardAchTextView = mRootView.findViewById(R.id.fragment_advantage_card_ach_routing_number_edittext);
        accountNumberCardAchTextView = mRootView.findViewById(R.id.fragment_advantage_card_ach_account_number_edittext);
        dateCardAchTextView = mRootView.findViewById(R.id.fragment_advantage_card_ach_pay_day_textview);
        accountNameCardAchEditText = mRootView.findViewById(R.id.fragment_advantage_card_ach_account_name_edittext);

        // Only the two tab buttons and the four picker views get a click listener; the typed
        // fields need none.
        advantageSubscriptionAchButton.setOnClickListener(this);
        advantageSubscriptionCardButton.setOnClickListener(this);
        yearCardSubTextView.setOnClickListener(this);
        datesCardSubTextView.setOnClickListener(this);
        monthCardSubTextView.setOnClickListener(this);
        dateCardAchTextView.setOnClickListener(this);
        setDefaultName(accountNameCardSubEditText);
        setDefaultName(accountNameCardAchEditText);
        setDefaultZipCode(zipCodeCardSubEditText);
    }

    private void initializeSpinners() {
        // Expiry years run from the current year up to and including 2060.
        ArrayList<Integer> years = new ArrayList<Integer>();
        Calendar now = Calendar.getInstance();
        int currentYear = now.get(Calendar.YEAR);
        for (int i = currentYear; i <= 2060; i++) {
            years.add(i);
        }
        ArrayList<Integer> months = new ArrayList<Integer>();

        for (int i = 1; i <= 12; i++) {
            months.add(i);
        }
        // Each adapter is built from an array snapshot of its list, so the lists are not needed
        // after this.
        yearAdapter = new ArrayAdapter<Integer>(getActivity().getApplicationContext(), R.layout.spinner_item, years.toArray(new Integer[]{}));
        monthAdapter = new ArrayAdapter<Integer>(getActivity().getApplicationContext(), R.layout.spinner_item, months.toArray(new Integer[]{}));

        // Pay-day options are today's day with its suffix first, then "1st" and "15th" only if not
        // already present: on the 7th the list is 7th, 1st, 15th; on the 15th it is 15th, 1st.
        ArrayList<String> dates = new ArrayList<String>();
        // Date.getDate returns the day of the month, 1 to 31, in the local time zone.
        Date date = new Date();
        dates.add(getDayOfMonthSuffix(date.getDate()));
        if (!dates.contains("1st")) {
            dates.add("1st");
        }
        if (!dates.contains("15th")) {
            dates.add("15th");
        }
        datesAdapter = new ArrayAdapter<String>(getActivity().getApplicationContext(),
                R.layout.spinner_item, dates.toArray(new String[]{}));
        // Both pay-day views start on the first item, today's day.
        dateCardAchTextView.setText(datesAdapter.getItem(0));
        datesCardSubTextView.setText(datesAdapter.getItem(0));
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns the day number followed by its English ordinal suffix, e.g. 1 gives "1st", 22 gives
     * "22nd", 23 gives "23rd" and 4 gives "4th".
     */
    String getDayOfMonthSuffix(final int n) {
        if (n < 1 && n > 31) {
            return "";
        }
        // Checked before the last-digit switch so 11, 12 and 13 get "th" rather than "11st",
        // "12nd" and "13rd".
        if (n >= 11 && n <= 13) {
            return n + "th";
        }
        // Only the last digit decides from here, so 21 gives "21st" and 31 gives "31st".
        switch (n % 10) {
            case 1:
                return n + "st";
            case 2:
                return n + "nd";
            case 3:
                return n + "rd";
            default:
                return n + "th";
        }
    }

    /**
     * The empty body ignores visibility hints and does not call the superclass implementation.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

    }

    /**
     * The args are non-empty only when onClick passes the clicked tab; that path resets the ACH
     * fields to the customer's full name and empty numbers, re-enables them and clears
     * Session.CopiedPayment, so copied data is dropped. Calls with no args keep the field
     * contents.
     */
    private void showAdvantageSubscriptionAch(View... args) {

        if (args.length > 0) {
            Session.CopiedPayment = false;
            EditText accountNameTextView = advantageSubscriptionAchLayout
                    .findViewById(R.id.fragment_advantage_card_ach_account_name_edittext);
            EditText routingNumberTextView = advantageSubscriptionAchLayout
                    .findViewById(R.id.fragment_advantage_card_ach_routing_number_edittext);
            EditText accountNumberTextView = advantageSubscriptionAchLayout
                    .findViewById(R.id.fragment_advantage_card_ach_account_number_edittext);
            // Session.Customer must be set on this path, or reading FirstName throws.
            accountNameTextView.setText(Session.Customer.FirstName + " " + Session.Customer.LastName);
            routingNumberTextView.setText("");
            accountNumberTextView.setText("");

            // Undoes the INVISIBLE and disabled state that showCopiedData may have applied.
            accountNameTextView.setVisibility(View.VISIBLE);
            accountNameTextView.setEnabled(true);
            routingNumberTextView.setEnabled(true);
            accountNumberTextView.setEnabled(true);
        }
        // Switches layouts and repaints the tabs only when ACH is not already shown, so a repeated
        // click on the same tab changes nothing here.
        if (advantageSubscriptionAchLayout.getVisibility() != View.VISIBLE) {
            advantageSubscriptionAchLayout.setVisibility(View.VISIBLE);
            advanategSubscriptionCardLayout.setVisibility(View.GONE);
            changeAchOrCardBackGround(advantageSubscriptionAchButton);
        }

    }

    /**
     * Same pattern as the ACH switcher: with the clicked tab as argument it resets the card fields
     * and clears Session.CopiedPayment. Unlike the ACH switcher, it re-applies the zip input rules
     * at the end on every call, with or without arguments.
     */
    private void showAdvantageSubscriptionCard(View... args) {

        if (args.length > 0) {
            EditText cardNumberTextView = advanategSubscriptionCardLayout
                    .findViewById(R.id.fragment_advantage_card_sub_card_number_textview);
            TextView monthTextView = advanategSubscriptionCardLayout
                    .findViewById(R.id.fragment_advantage_card_sub_month_textview);
            TextView dateTextView = advanategSubscriptionCardLayout
                    .findViewById(R.id.fragment_advantage_card_sub_pay_day_textview);
            TextView yearTextView = advanategSubscriptionCardLayout
                    .findViewById(R.id.fragment_advantage_card_sub_year_textview);
            EditText zipCodeEditText = advanategSubscriptionCardLayout
                    .findViewById(R.id.fragment_advantage_card_sub_zipcode_edit_text);
            EditText accountNameCreditEditText = advanategSubscriptionCardLayout
                    .findViewById(R.id.fragment_advantage_card_sub_card_holder_name_edit_text);
            EditText cvvEditText = advanategSubscriptionCardLayout
                    .findViewById(R.id.fragment_advantage_card_sub_cvv_edit_text);

            cardNumberTextView.setText("");
            monthTextView.setText("");
            accountNameCreditEditText.setText(Session.Customer.FirstName + " " + Session.Customer.LastName);
            yearTextView.setText("");
            // The zip is prefilled from Session.Customer.Address, which must be set on this path.
            zipCodeEditText.setText(Session.Customer.Address.Zip);
            cvvEditText.setText("");

            accountNameCreditEditText.setVisibility(View.VISIBLE);
            zipCodeEditText.setVisibility(View.VISIBLE);
            cardNumberTextView.setEnabled(true);
            monthTextView.setEnabled(true);
            dateTextView.setEnabled(true);
            zipCodeEditText.setEnabled(true);
            cvvEditText.setEnabled(true);
            accountNameCreditEditText.setEnabled(true);
            yearTextView.setEnabled(true);
            Session.CopiedPayment = false;
        }
        // On a real switch the pay-day list is rebuilt from the current date; because datesAdapter
        // is shared, the ACH pay-day popup also uses the new list, while the text already shown in
        // the pay-day views is left unchanged.
        if (advanategSubscriptionCardLayout.getVisibility() != View.VISIBLE) {
            Date date = new Date();
            ArrayList<String> dates = new ArrayList<String>();
            dates.add(getDayOfMonthSuffix(date.getDate()));
            if (!dates.contains("1st")) {
                dates.add("1st");
            }
            if (!dates.contains("15th")) {
                dates.add("15th");
            }
            datesAdapter = new ArrayAdapter<String>(getActivity().getApplicationContext(),
                    R.layout.spinner_item, dates.toArray(new String[]{}));
            advantageSubscriptionAchLayout.setVisibility(View.GONE);
            advanategSubscriptionCardLayout.setVisibility(View.VISIBLE);
            changeAchOrCardBackGround(advantageSubscriptionCardButton);
        }

        // The Canadian check wins over the UK one, and any other region falls through to the last
        // branch; setFilters replaces the whole filter array rather than adding to it.
        if (PreferenceUtils.getInstance().isCanadian()) {
            // Seven characters allow six code characters plus the separating space.
            InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(7);
            zipCodeCardSubEditText
                    .setInputType(InputType.TYPE_CLASS_TEXT);
            zipCodeCardSubEditText.setFilters(new InputFilter[]{lengthFilter});
            // Formats the input as a Canadian postal code (letter-digit-letter space digit-letter-digit).
            // The watcher of an earlier call is replaced, not joined by another.
            zipCodeCardSubEditText.removeTextChangedListener(postalCodeWatcher);
            zipCodeCardSubEditText.addTextChangedListener(postalCodeWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Traces each change to standard output.
                    System.out.println("C " + s + " " + start + " " + before + " "
                            + count);
                    if (s == null)
                        return;
                    // setText below fires this callback again; the text then matches lastSequence
                    // ignoring case, so it returns. For example, typing "k1a" writes back "K1A",
                    // and the echoed "K1A" callback stops here.
                    if (lastSequence.equalsIgnoreCase(s.toString())) return;
                    lastSequence = s.toString();
                    String next = s.toString();
                    next = next.toUpperCase();
                    // A negative before minus count means characters were added; deletions and
                    // equal-length replacements take the else branch.
                    if (before - count < 0) {
                        // With four or more characters and no space at index 3, a space is
                        // inserted after the third character, e.g. "K1A0" becomes "K1A 0".
                        if (count > 0 && next.length() >= 4) {
                            char middleChar = next.charAt(3);
                            boolean isValid = Character.isWhitespace(middleChar);
                            if (!isValid) {
                                int maxlength = 7;
                                if (next.length() <= maxlength) {
                                    maxlength = next.length();
                                }
                                next = next.substring(0, 3) + " "
                                        + next.substring(3, maxlength);
                            }
                        }
                        // Expected pattern by index: letters at 0, 2 and 5, digits at 1, 4 and 6,
                        // whitespace at 3; the loop stops at the first mismatch, and indexes
                        // beyond 6 are not checked.
                        boolean isValid = true;
                        for (int i = 0; i < next.length(); i++) {
                            char ch = next.charAt(i);
                            switch (i) {
                                case 0:
                                case 2:
                                case 5:
                                    isValid &= Character.isLetter(ch);
                                    break;
                                case 1:
                                case 4:
                                case 6:
                                    isValid &= Character.isDigit(ch);
                                    break;
                                case 3:
                                    isValid &= Character.isWhitespace(ch);
                                    break;
                            }
                            if (!isValid) {
                                break;
                            }
                        }
                        // Empty text returns here without rewriting the field.
                        if (next.length() - 1 < 0) return;
                        // On a mismatch the character just before the cursor is dropped. With
                        // selectionEnd 7 in "K1A 0BB", cursorStartPosition is 6, str becomes "K1A
                        // 0B" and nothing is appended. With the cursor further left, the rest is
                        // appended after skipping one character, or two at index 3 so the space
                        // goes too. A cursor at 0 leaves the field empty.
                        if (!isValid) {
                            int cursorStartPosition = zipCodeCardSubEditText
                                    .getSelectionEnd() - 1;
                            String str = "";
                            if (cursorStartPosition >= 0) {
                                str += next.substring(0, cursorStartPosition);
                                if (cursorStartPosition < next.length() - 1) {
                                    int cursorStartPositionNew = cursorStartPosition
                                            + ((cursorStartPosition == 3) ? 2
                                            : 1);
                                    str += next.substring(cursorStartPositionNew);
                                }
                            }
                            next = str;
                            // Recorded before setText so the echoed callback is ignored.
                            lastSequence = str;
                            zipCodeCardSubEditText.setText(next);
                            zipCodeCardSubEditText.setSelection(next
                                    .length());
                        } else {
                            // Valid input is written back upper-cased and spaced, with the cursor
                            // moved to the end.
                            lastSequence = next;
                            zipCodeCardSubEditText.setText(next);
                            zipCodeCardSubEditText.setSelection(next
                                    .length());
                        }
                    } else {
                        // On deletion only one case is handled: when the text shrinks to four
                        // characters ending in a space, e.g. backspacing "K1A 0" to "K1A ", the
                        // trailing space is also removed, giving "K1A". Any other deletion returns
                        // untouched.
                        if (next.length() == 4
                                && Character.isWhitespace(next.charAt(next.length() - 1))) {
                            int cursorStartPositionNew = next.length() - 1;
                            next = next.substring(0, cursorStartPositionNew);
                        } else {
                            return;
                        }
                        // This stores the text with the space, so the echoed "K1A" differs from it
                        // and is processed again; it then takes this branch and returns, because
                        // its length is 3.
                        lastSequence = s.toString();
                        zipCodeCardSubEditText.setText(next);
                        zipCodeCardSubEditText.setSelection(next.length());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        } else if (PreferenceUtils.getInstance().isUkDealer()) {
            // UK codes get an eight-character limit, and the AllCaps filter upper-cases typed
            // letters; no format is enforced.
            InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(8);
            InputFilter.AllCaps allCaps = new InputFilter.AllCaps();
            zipCodeCardSubEditText
                    .setInputType(InputType.TYPE_CLASS_TEXT);
            zipCodeCardSubEditText.setFilters(new InputFilter[]{lengthFilter, allCaps});
        } else {
            // Every other region is limited to five characters; the input type is left as it was.
            InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(5);
            zipCodeCardSubEditText.setFilters(new InputFilter[]{lengthFilter});
        }
    }


    @Override
    public void onClick(View v) {
        // The two tab buttons, the year and month views and the two pay-day views are handled here.
        // A click from any other view does nothing.
        switch (v.getId()) {
            case R.id.advantage_subscription_prompt_button:
                showAdvantageSubscriptionAch(v);
                break;
            case R.id.advantage_subscription_card_button:
                showAdvantageSubscriptionCard(v);
                break;
            case R.id.fragment_advantage_card_sub_year_textview:
                showYears();
                break;
            case R.id.fragment_advantage_card_sub_month_textview:
                showMonths();
                break;
            case R.id.fragment_advantage_card_ach_pay_day_textview:
                showDate();
                break;
            case R.id.fragment_advantage_card_sub_pay_day_textview:
                showDates();
                break;
        }
    }

    /**
     * Both tabs are reset to unselected before the chosen one is painted. The selected color
     * depends on the app theme value: 2 gives blue_selected, and any other value gives
     * orange_selected.
     */
    private void changeAchOrCardBackGround(Button selectedButton) {
        advantageSubscriptionAchButton.setBackgroundResource(R.color.tab_unselected);
        advantageSubscriptionCardButton.setBackgroundResource(R.color.tab_unselected);
        if (PreferenceUtils.getInstance(getActivity()).getAppTheme() == 2) {
            selectedButton.setBackgroundResource(R.color.blue_selected);

        } else {
            selectedButton.setBackgroundResource(R.color.orange_selected);
        }
    }


    /**
     * Picks the ACH pay day. It shares datesAdapter with showDates, and the two differ only in the
     * view they write to and anchor on. Each click builds a new modal popup that dismisses itself
     * after a choice.
     */
    private void showDate() {
        final ListPopupWindow popupList = new ListPopupWindow(getActivity());
        popupList.setAdapter(datesAdapter);
        popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dateCardAchTextView.setText(datesAdapter.getItem(position) + "");
                popupList.dismiss();

            }

        });

        popupList.setModal(true);
        popupList.setAnchorView(dateCardAchTextView);
        popupList.show();
    }

    /**
     * Picks the card pay day from the same shared datesAdapter and writes the choice into the card
     * pay-day view.
     */
    private void showDates() {
        final ListPopupWindow popupList = new ListPopupWindow(getActivity());
        popupList.setAdapter(datesAdapter);
        popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                datesCardSubTextView.setText(datesAdapter.getItem(position) + "");
                popupList.dismiss();

            }

        });

        popupList.setModal(true);
        popupList.setAnchorView(datesCardSubTextView);
        popupList.show();
    }

    /**
     * Writes the chosen month number into the card month view as text.
     */
    private void showMonths() {
        final ListPopupWindow popupList = new ListPopupWindow(getActivity());
        popupList.setAdapter(monthAdapter);
        popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                monthCardSubTextView.setText(monthAdapter.getItem(position) + "");
                popupList.dismiss();

            }

        });

        popupList.setModal(true);
        popupList.setAnchorView(monthCardSubTextView);
        popupList.show();
    }

    /**
     * Writes the chosen year into the card year view as text.
     */
    private void showYears() {
        final ListPopupWindow popupList = new ListPopupWindow(getActivity());
        popupList.setAdapter(yearAdapter);
        popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                yearCardSubTextView.setText(yearAdapter.getItem(position) + "");
                popupList.dismiss();

            }

        });

        popupList.setModal(true);
        popupList.setAnchorView(yearCardSubTextView);
        popupList.show();
    }

    /**
     * Returns true when the object is not null, so callers read a true result as "present".
     */
    private boolean checkForNull(Object object) {
        boolean isNotNull = false;
        isNotNull = object == null ? false : true;
        return isNotNull;
    }

    /**
     * Acts only when Session.CopiedPayment is true and Session.advSubParams is present. A type of
     * "ach", in any case, fills the routing number from index 0 and the account number from index
     * 1; any other type, including null, fills the card expiry month, year and number from indexes
     * 0, 1 and 2. The show methods are called without arguments, so the copied values are not
     * cleared and CopiedPayment stays set. Filled fields are disabled; name and zip are hidden
     * with INVISIBLE, which keeps their layout space, and are disabled as well.
     */
    public void showCopiedData() {
        if (Session.CopiedPayment && checkForNull(Session.advSubParams)) {
            if ((Session.SubCopyPaymentType != null && Session.SubCopyPaymentType.equalsIgnoreCase("ach"))) {
                showAdvantageSubscriptionAch();
                if (checkForNull(Session.advSubParams.get(0))) {
                    String routingNo = Session.advSubParams.get(0);
                    routingNumberCardAchTextView.setText(routingNo);
                    routingNumberCardAchTextView.setEnabled(false);
                }
                if (checkForNull(Session.advSubParams.get(1))) {
                    String accountNumber = Session.advSubParams.get(1);
                    accountNumberCardAchTextView.setEnabled(false);
                    accountNumberCardAchTextView.setText(accountNumber);
                }
                setDefaultName(accountNameCardAchEditText);
                accountNameCardAchEditText.setVisibility(View.INVISIBLE);
                accountNameCardAchEditText.setEnabled(false);
            } else {
                // Also re-applies the zip input rules, because the card switcher does that on
                // every call.
                showAdvantageSubscriptionCard();
                if (checkForNull(Session.advSubParams.get(0))) {
                    String expMonth = Session.advSubParams.get(0);
                    monthCardSubTextView.setText(expMonth);
                    monthCardSubTextView.setEnabled(false);
                }
                if (checkForNull(Session.advSubParams.get(1))) {
                    String expYear = Session.advSubParams.get(1);
                    yearCardSubTextView.setText(expYear);
                    yearCardSubTextView.setEnabled(false);
                }
                if (checkForNull(Session.advSubParams.get(2))) {
                    String cardNumber = Session.advSubParams.get(2).toString();
                    cardNumberCardSubTextView.setText(cardNumber);
                    cardNumberCardSubTextView.setEnabled(false);
                }
                setDefaultName(accountNameCardSubEditText);
                setDefaultZipCode(zipCodeCardSubEditText);
                accountNameCardSubEditText.setVisibility(View.INVISIBLE);
                zipCodeCardSubEditText.setVisibility(View.INVISIBLE);
                accountNameCardSubEditText.setEnabled(false);
                zipCodeCardSubEditText.setEnabled(false);
            }
        }
    }

    /**
     * Re-runs the default name and zip setters from initView on the card name, ACH name and card
     * zip fields; enabled and visibility state are left as they are, so fields hidden by
     * showCopiedData stay hidden.
     */
    public void setDefaultFields() {
        setDefaultZipCode(zipCodeCardSubEditText);
        setDefaultName(accountNameCardSubEditText);
        setDefaultName(accountNameCardAchEditText);
    }
}
