/*
 * Collects a customer's order number, name, address, email and cell phone for an order form and
 * moves on to the product step once they pass. The fields are filled from the shared Session
 * first, then from dealer data saved as JSON in preferences, then from an optional record-of-sale
 * object. onViewCreated runs initView, which builds the state list and field listeners, before
 * setTextToViewFromROS, which needs them. validateStep rebuilds Session.Customer from the fields
 * and gathers all errors into one dialog. With no errors it either skips the server when nothing
 * changed from the initView snapshot, or submits through WebServicesClient. responseListener then
 * either stores pricing values and advances, offers to bypass address checks, or lets the user
 * choose among matching customers and resubmits.
 */
package com.alrevel.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Pair;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alrevel.BaseActivity;
import com.alrevel.R;
import com.alrevel.customview.CustomTextView;
import com.alrevel.data.Customer;
import com.alrevel.data.Dealer;
import com.alrevel.data.Session;
import com.alrevel.data.adapters.CustomerListAdapter;
import com.alrevel.data.json.CustomerPacket;
import com.alrevel.data.json.RecordOfSaleInfos;
import com.alrevel.data.json.StateProvinceInfo;
import com.alrevel.data.json.SubmitCustomerResponse;
import com.alrevel.utilites.CellPhoneFormatter;
import com.alrevel.utilites.DialogUtils;
import com.alrevel.utilites.EmailValidator;
import com.alrevel.utilites.Log;
import com.alrevel.utilites.PreferenceUtils;
import com.alrevel.utilites.Utils;
import com.alrevel.web.HttpTaskListener;
import com.alrevel.web.WebServicesClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must implement OrderFormFragmentListener, or onActivityCreated throws.
 * Customer data is written to the static Session, so it remains after this fragment is replaced.
 * The instance fields hold the views, the snapshots used for change detection and the customer id
 * to submit with.
 */
public class CustomerInfo extends BaseFragment {

    private static final String TAG = "CustomerInfo";
    /**
     * Argument key for a record-of-sale id passed as a string; onCreate parses it into
     * Session.RecordOfSale.
     */
    public static final String ROS_SESSION_ID = "ROS_SESSION_ID";

    /**
     * Bound in initView; setTextToViewFromROS looks several of them up again by the same ids, so
     * both refer to the same widgets.
     */
    private EditText first_name, last_name, street, city, zip,
            email, confirmEmail, cellPhone,order_num;
    private TextView states;
    private ImageView dealerImageView;
    private CheckBox noemail, noPhone,homeSchoolCheck;

    /**
     * Set in onActivityCreated; used here only to report that this fragment has loaded.
     */
    private OrderFormFragmentListener listener = null;
    /**
     * Created in onViewCreated; a message with what == 1 comes from the download thread once the
     * dealer image file is written.
     */
    private Handler handler;
    /**
     * Standard codes copied from the sorted Session.Config.stateProvinceInfoList. The list backs
     * the state popup adapter and is checked by setTextToViewFromROS, so initView must build it
     * first.
     */
    private ArrayList<String> listProvinceStates;

    /**
     * Record-of-sale data used to prefill the form. It must be set through setRecordOfSaleInfo
     * before onViewCreated runs, because setTextToViewFromROS returns at once while it is null.
     */
    private RecordOfSaleInfos infos;
    /**
     * Sent with SubmitInfo. It is 0 for the customer as typed, and the matching-customer dialog
     * replaces it with the chosen match's id.
     */
    private Integer customerId = 0;
    private CustomTextView dealerNameTextView;
    /**
     * Snapshot of what initView showed from Session or the saved dealer data. isCustomerInfoDurty
     * compares the validated values against it. Nothing after initView updates it, so every
     * resubmit compares against the same baseline.
     */
    private String prev_first_name = "",prev_last_name = "",prev_city = "",prev_state = "",prev_zip = ""
            ,prev_street = "",prev_email = "",prev_confirmEmail = "",prev_cellPhone = "";
    private Integer prev_order_num;
    private boolean prev_isHomeSchool;
    /**
     * Order number chosen in initView: the saved dealer value when present, else Session.OrderNum.
     */
    private Integer order_number;
    /**
     * Last text the Canadian postal watcher handled or wrote. Its own setText re-enters
     * onTextChanged with that text, and the case-insensitive match against this value ends the
     * re-entry.
     */
    protected String lastSequence = "";
    /**
     * Factory that attaches the arguments bundle; onCreate reads ROS_SESSION_ID from it.
     */
    public static CustomerInfo newInstance(Bundle bundle) {
        CustomerInfo fragCustomerInfo = new CustomerInfo();
        fragCustomerInfo.setArguments(bundle);
        return fragCustomerInfo;
    }

    /**
     * Must be called before onViewCreated for the prefill to happen; a later call only changes the
     * field.
     */
    public void setRecordOfSaleInfo(RecordOfSaleInfos infos) {
        this.infos = infos;
    }

    /**
     * Fragments are re-created through a public no-argument constructor, so data reaches this
     * class through the arguments bundle set in newInstance.
     */
    public CustomerInfo() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //check for arguments
        Bundle bundle = getArguments();

        String ros_id = bundle.getString(ROS_SESSION_ID);
        // An empty or absent id leaves Session.RecordOfSale unchanged. Otherwise the string must
        // parse as a long ("42" gives 42L), or Long.parseLong throws NumberFormatException and
        // onCreate fails.
        if(!TextUtils.isEmpty(ros_id)){
            Session.RecordOfSale = Long.parseLong(ros_id);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Session.StepsReached[0] = true;
        Session.CurrentStep = 0;

        return inflater.inflate(R.layout.fragment_customer_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters here. initView creates listProvinceStates and the field listeners, and
        // setTextToViewFromROS then reads that list and writes through the watchers already
        // attached, such as CellPhoneFormatter on the phone field.
        setupUI(view.findViewById(R.id.customerInfoParent));
        initView(view);
        setTextToViewFromROS(view);

        // Handler(Callback) binds to the looper of the calling thread, here the main thread, so
        // message 1 from the download thread is handled on the UI thread. downloadAndSetImage then
        // finds the cached file and just loads it.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1 ){
                    if (dealerImageView != null)
                        downloadAndSetImage(dealerImageView);
                }
                return false;
            }
        });
    }

    /**
     * Overlays the record-of-sale values on what initView filled. First name, last name, street,
     * email and phone are written only when the field is still empty. City, state and zip are
     * always overwritten, falling back to empty text.
     */
    private void setTextToViewFromROS(View view) {

        if(infos == null){
            return;
        }

        first_name = view.findViewById(R.id.info_name_first);
        if (TextUtils.isEmpty(first_name.getEditableText().toString())) {
            first_name.setText(infos.customerFirstName);
            // Session.firstName is set only on this path, and only when the first-name field was
            // empty.
            Session.firstName = infos.customerFirstName;
        }

        last_name = view.findViewById(R.id.info_name_last);
        if (TextUtils.isEmpty(last_name.getEditableText().toString())) {
            last_name.setText(infos.customerLastName);
        }

        street = view.findViewById(R.id.info_address_street);
        if (TextUtils.isEmpty(street.getEditableText().toString())) {
            street.setText(infos.getAddressLine());
        }

        city = view.findViewById(R.id.info_address_city);
        // Overwritten even if initView filled it; a null city clears the field.
        if (infos.customerAddressCity != null)
            city.setText(infos.customerAddressCity);
        else
            city.setText("");

        states = view.findViewById(R.id.info_address_state);
        // Only a code present in the configured list is shown; a code missing from
        // stateProvinceInfoList leaves the state text blank rather than showing an unknown value.
        if (listProvinceStates.contains(infos.customerAddressStateProvinceStandardCode)) {
            states.setText(infos.customerAddressStateProvinceStandardCode);
        } else {
            states.setText("");
        }

        zip = view.findViewById(R.id.info_address_zip);
        if (infos.customerAddressPostalCode != null)
            zip.setText(infos.customerAddressPostalCode);
        else
            zip.setText("");

        email = view.findViewById(R.id.info_customer_email);
        confirmEmail = view.findViewById(R.id.info_customer_email_confirm);
        // Both email fields get the same value, so the confirmation check in validateStep passes
        // without retyping.
        if (TextUtils.isEmpty(email.getEditableText().toString())) {
            email.setText(infos.customerEmail);
            confirmEmail.setText(infos.customerEmail);
        }

        cellPhone = view.findViewById(R.id.info_customer_cell_phone);
        if (TextUtils.isEmpty(cellPhone.getText().toString())) {
            // Turns a phone stored with parentheses and spaces into hyphen-separated groups. For
            // example, "(555) 010 2000" loses its parentheses to become "555 010 2000", splits
            // into three parts and is rejoined as "555-010-2000". A value with no spaces comes
            // through unchanged apart from the removed parentheses.
            String[] phoneArr = infos.customerPhoneNumber.replace("(", "").replace(")", "").split(" ");
            String phoneFormatted = "";
            for (int i = 0; i < phoneArr.length; i++) {
                if (i > 0) {
                    phoneFormatted += "-";
                }
                phoneFormatted += phoneArr[i];
            }
            // The CellPhoneFormatter watcher added in initView is already attached, so this text
            // is handed to it like typed input.
            cellPhone.setText(phoneFormatted);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Tells the host that this step is loaded; a host that does not implement
        // OrderFormFragmentListener makes the fragment throw here.
        if (getActivity() instanceof OrderFormFragmentListener) {
            listener = (OrderFormFragmentListener) getActivity();
            listener.fragmentLoaded("fragment_customer_info");
        } else {
            throw new RuntimeException(
                    "Activity Should implement the OrderFormFragmentListener");
        }
    }

    /**
     * The Next action runs the full validation. Its boolean result is not used, because a passing
     * check moves on by itself through gotoProducts or the submit callback.
     */
    @Override
    public void gotoNext(View v) {
        validateStep();
    }

    @Override
    public void gotoPrevious(View v) {

    }

    /**
     * Binds every field and fills it from Session.Customer first and from dealer data saved in
     * preferences second. It also sets the per-country postal rules and the checkbox listeners.
     * The whole body is inside one try, so an exception stops the rest of the setup and is only
     * printed.
     */
    private void initView(View rootView) {
        try {
            Context context = getActivity();
            PreferenceUtils pref = PreferenceUtils.getInstance(context);
            Dealer obj_dealer = null;

            // The preference key is the dealer account number followed by the app theme value; for
            // example, account 1234 with theme 2 gives "12342". validateStep saves the dealer JSON
            // under the same concatenation, so the two must match.
            String sh_pref_name = String.valueOf(Session.Config.dealerConfig.accountNumber)+String.valueOf(PreferenceUtils.getInstance(context).getAppTheme());
            String dealerPrevSession = pref.getDealerString(sh_pref_name, null);
            Gson gson = new Gson();
            // The saved dealer JSON supplies the fallback order number, city, state and zip when
            // Session.Customer has no value. With no saved string, every fallback below is empty.
            if(!Utils.isEmpty(dealerPrevSession)) {
                obj_dealer	= gson.fromJson(dealerPrevSession, Dealer.class);
            }
            order_num = rootView.findViewById(R.id.info_order_num);
            // A saved order number wins over Session.OrderNum; for example, a saved "1042" shows
            // 1042. It must be numeric for parseInt.
            String sh_pref_order = obj_dealer == null ? "" : obj_dealer.orderNum;
            if(sh_pref_order.isEmpty()){
                order_number = Session.OrderNum;
            }
            else{
                order_number = Integer.parseInt(sh_pref_order) ;
            }
            // Baseline for the order-number change check in isCustomerInfoDurty.
            prev_order_num = order_number;
            order_num.setText(prev_order_num.toString());
            dealerNameTextView = rootView.findViewById(R.id.dealer_name);
            String tcAccountName = "";


            // Each name part is added only when non-empty, with a space after the first. So "Ann"
            // plus an empty last name gives "Ann ", and two empty parts give an empty label.
            tcAccountName += TextUtils.isEmpty(Session.Config.dealerConfig.contactFirstName)?"":Session.Config.dealerConfig.contactFirstName+" ";
            tcAccountName += TextUtils.isEmpty(Session.Config.dealerConfig.contactLastName)?"":Session.Config.dealerConfig.contactLastName;

            dealerNameTextView.setText(tcAccountName);

            dealerImageView = rootView.findViewById(R.id.dealer_image_view);
            // Shows the cached dealer image if one exists, otherwise starts the background
            // download.
            downloadAndSetImage(dealerImageView);

            // Each value taken from Session.Customer also becomes the prev_ baseline, so reopening
            // the step without edits is not seen as a change.
            first_name = rootView.findViewById(R.id.info_name_first);
            if (Session.Customer!=null && Session.Customer.FirstName!=null){
                prev_first_name = Session.Customer.FirstName;
                first_name.setText(Session.Customer.FirstName);
            }
            last_name = rootView.findViewById(R.id.info_name_last);
            if (Session.Customer!=null && Session.Customer.LastName!=null){
                prev_last_name = Session.Customer.LastName;
                last_name.setText(Session.Customer.LastName);
            }
            street = rootView.findViewById(R.id.info_address_street);
            if (Session.Customer!=null && Session.Customer.Address!=null && Session.Customer.Address.Address1!=null){
                prev_street = Session.Customer.Address.Address1;
                street.setText(Session.Customer.Address.Address1);
            }

            city = rootView.findViewById(R.id.info_address_city);
            // City comes from Session.Customer first and the saved dealer city second; the prev_
            // baseline follows whichever one was shown.
            String sh_pref_city = obj_dealer == null ? "" : obj_dealer.city;
            if (Session.Customer!=null && Session.Customer.Address!=null && Session.Customer.Address.City!=null){
                prev_city = Session.Customer.Address.City;
                city.setText(Session.Customer.Address.City);
            }else if(!sh_pref_city.isEmpty()){
                prev_city = sh_pref_city;
                city.setText(sh_pref_city);
            }

            states = rootView.findViewById(R.id.info_address_state);
            // The Canadian setup only swaps the hint to province; the list of codes is the same
            // configured list either way.
            if(PreferenceUtils.getInstance().isCanadian()){
                states.setHint(R.string.cust_info_province);
            }
            String dealerCurrency = Session.Config.dealerConfig.currencyLiteral.substring(0,Session.Config.dealerConfig.currencyLiteral.length() - 1);

            for (int i = 0; i < Session.Config.countryInfoList.length; i++) {
                int code = Session.Config.countryInfoList[i].code;
            }
            listProvinceStates = new ArrayList<>();

            // Arrays.asList is a view backed by the array. Sorting it therefore sorts
            // Session.Config.stateProvinceInfoList itself, by StateProvinceInfo's natural order,
            // before the codes are copied out.
            Collections.sort(Arrays.asList(Session.Config.stateProvinceInfoList));

            for (int i = 0; i < Session.Config.stateProvinceInfoList.length; i++) {
                listProvinceStates.add(Session.Config.stateProvinceInfoList[i].standardCode);
            }
            final ArrayAdapter<String> statesAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, listProvinceStates);

            String sh_pref_state = obj_dealer == null ? "" : obj_dealer.state;
            // selected stays 0 when no code matches, so an unknown stored state shows the first
            // code in the list, and that code also becomes prev_state. The first loop below stops
            // at the first match; the second keeps the last match.
            int selected = 0;
            if (Session.Customer!=null && Session.Customer.Address!=null && Session.Customer.Address.State!=null){
                for(int i = 0 ; i < listProvinceStates.size() ; i++){
                    if(listProvinceStates.get(i).equals(Session.Customer.Address.State)) {
                        selected = i;
                        break;
                    }
                }
                prev_state = statesAdapter.getItem(selected);
                states.setText(statesAdapter.getItem(selected));
            }else if(!sh_pref_state.isEmpty()) {
                for (int i = 0; i < listProvinceStates.size(); i++) {
                    if (listProvinceStates.get(i).equals(sh_pref_state)) {
                        selected = i;
                    }
                }
                prev_state = statesAdapter.getItem(selected);
                states.setText(statesAdapter.getItem(selected));
            }

            // A modal popup anchored to the state text lists the codes. A pick only changes the
            // text; validateStep copies it into Session.Customer later.
            states.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    final ListPopupWindow popupList = new ListPopupWindow(getActivity());

                    popupList.setAdapter(statesAdapter);

                    popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                            states.setText(statesAdapter.getItem(pos));
                            popupList.dismiss();
                        }
                    });

                    popupList.setModal(true);
                    popupList.setAnchorView(states);
                    popupList.show();
                }
            });

            zip = rootView.findViewById(R.id.info_address_zip);
            // Canadian postal codes are kept to seven characters in the form letter, digit,
            // letter, space, digit, letter, digit. The watcher below inserts the space,
            // upper-cases the text and removes characters that break the pattern.
            if(PreferenceUtils.getInstance().isCanadian()) {
                InputFilter.LengthFilter filter = new InputFilter.LengthFilter(7);
                zip.setInputType(InputType.TYPE_CLASS_TEXT);

                zip.setFilters(new InputFilter[]{filter});
                zip.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        System.out.println("C " +s + " " + start + " " + before + " " + count);
                        // Re-entry guard: the setText calls below trigger this callback again with
                        // the text just stored in lastSequence, and this comparison returns before
                        // any rewrite.
                        if(lastSequence.equalsIgnoreCase(s.toString()))
                            return;
                        lastSequence = s.toString();

                        String str = s.toString().toUpperCase();

                        // before >= count means characters were removed or replaced by an equal
                        // number. On removal, the only rewrite is dropping a trailing separator.
                        // For example, deleting the last character of "A1B 2" leaves "A1B ", which
                        // becomes "A1B", so the next backspace removes a letter. No pattern check
                        // runs on this path.
                        if(before - count >= 0) {

                            if(str.length() == 4 && Character.isWhitespace(str.charAt(str.length() - 1))) {
                                str = str.substring(0, str.length() - 1);
                                lastSequence = s.toString();
                                zip.setText(str);
                                zip.setSelection(str.length());
                            }

                            return;
                        }

                        // After an insertion, a space goes in front of the fourth character;
                        // typing "a1b2" yields "A1B 2". Only characters up to index 6 of the
                        // unspaced text are kept after the space.
                        if (str.length() >= 4 && count > 0 && !Character.isWhitespace(str.charAt(3)) ) {

                            int end1 =str.length() < 7 ? str.length() : 7;
                            str = str.substring(0, 3) +  " " + str.substring(3, end1 );

                        }
                        // Checks each position against the pattern: letters at 0, 2 and 5, digits
                        // at 1, 4 and 6, whitespace at 3. The loop stops at the first mismatch,
                        // and positions past 6 are not checked.
                        boolean valid = true;
                        for (int i=0 ; i < str.length() ; i++) {
                            char ch = str.charAt(i);
                            switch ( i ) {
                                case 0:
                                case 2:
                                case 5:
                                    valid &= Character.isLetter(ch);
                                    break;
                                case 1:
                                case 4:
                                case 6:
                                    valid &= Character.isDigit(ch);
                                    break;
                                case 3:
                                    valid &= Character.isWhitespace(ch);
                                    break;
                            }

                            if ( !valid )
                                break;
                        }
                        // There is nothing to rewrite when the text is empty.
                        if( str.length()-1 < 0) {
                            return;
                        }
                        // Drops the character before the cursor, whose position is read from the
                        // raw text. If that position is 3, both the inserted space and the next
                        // character go. For example, typing "C" after "A1B" gives "A1B C", which
                        // fails at 4; the cursor at 4 gives pos 3, so the result is "A1B". Typing
                        // "5" as the third character of "A1" gives pos 2 and the result "A1".
                        if ( !valid) {
                            int pos = zip.getSelectionEnd() - 1;
                            if (pos >= 0) {

                                str = str.substring(0, pos)
                                        + ((pos < str.length()-1)
                                        ? str.substring(pos == 3 ? pos + 2 : pos + 1) : "");

                            } else
                                str = "";
                            // lastSequence is set before setText, so the callback it triggers
                            // returns at the guard. The cursor is then moved to the end, because
                            // setText resets it.
                            lastSequence = str;
                            zip.setText(str);
                            zip.setSelection(str.length());

                        } else {

                            // A valid text is still written back, because it may have changed case
                            // or gained the space; for example, "a1b" becomes "A1B".
                            lastSequence  = str;
                            zip.setText(str);
                            zip.setSelection(str.length());
                        }
                    }


                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            } else {
                // UK postcodes allow up to eight characters and are forced to capitals as typed;
                // validateStep applies the stricter check. All other regions are limited to five
                // characters and keep the layout's own input type.
                if (PreferenceUtils.getInstance().isUkDealer()) {

                    InputFilter.LengthFilter filter = new InputFilter.LengthFilter(8);
                    InputFilter.AllCaps caps = new InputFilter.AllCaps();
                    zip.setInputType(InputType.TYPE_CLASS_TEXT);

                    zip.setFilters(new InputFilter[]{filter,caps});

                } else {
                    InputFilter.LengthFilter filter = new InputFilter.LengthFilter(5);

                    zip.setFilters(new InputFilter[]{filter});
                }
            }
            // Zip follows the same order as city: Session.Customer, then the saved dealer zip. It
            // is set after the filters and the watcher, so a stored Canadian code passes through
            // the watcher.
            String sh_pref_zip = obj_dealer == null ? "" : obj_dealer.zip;
            if (Session.Customer!=null && Session.Customer.Address!=null && Session.Customer.Address.Zip!=null){
                prev_zip = Session.Customer.Address.Zip;
                zip.setText(Session.Customer.Address.Zip);
            }else if(!sh_pref_zip.isEmpty()){
                prev_zip = sh_pref_zip;
                zip.setText(sh_pref_zip);
            }
            // Both email fields start from the same stored address, which keeps the confirmation
            // in step for an untouched form.
            email = rootView.findViewById(R.id.info_customer_email);
            if (Session.Customer!=null && Session.Customer.Info!=null && Session.Customer.Info.EmailAddress!=null){
                prev_email = Session.Customer.Info.EmailAddress;
                email.setText(Session.Customer.Info.EmailAddress);
            }
            confirmEmail = rootView
                    .findViewById(R.id.info_customer_email_confirm);
            if (Session.Customer!=null && Session.Customer.Info!=null && Session.Customer.Info.EmailAddress!=null){
                prev_confirmEmail = Session.Customer.Info.EmailAddress;
                confirmEmail.setText(Session.Customer.Info.EmailAddress);
            }

            // The saved no-email choice is restored only when the stored address is null or empty.
            // It is set before the listener is attached, so restoring it opens no dialog.
            noemail = rootView.findViewById(R.id.info_customer_noemail);
            if((Session.Customer != null && Session.Customer.Info != null && Session.Customer.Info.EmailAddress == null)
                    || (Session.Customer != null && Session.Customer.Info != null && Session.Customer.Info.EmailAddress.isEmpty())){
                noemail.setChecked(Session.Customer.Info.NoEmail);
            }
            // A checked box clears and disables both email fields, so validateStep skips the email
            // rules.
            if (noemail.isChecked()){
                email.setText("");
                email.clearFocus();
                email.setEnabled(false);

                confirmEmail.setText("");
                confirmEmail.clearFocus();
                confirmEmail.setEnabled(false);
            } else{
                email.setEnabled(true);
                confirmEmail.setEnabled(true);
            }
            // Checking the box with an address present asks first. Yes clears and disables the
            // fields; no unchecks the box, which runs this listener again with false and
            // re-enables them. With no address, the fields are disabled at once, and unchecking
            // re-enables them. The red error hints are reset on every change.
            noemail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    final Context context = getActivity();
                    email.setSelected(false);
                    confirmEmail.setSelected(false);
                    email.setHintTextColor(getResources().getColor(R.color.text_hint_color));
                    confirmEmail.setHintTextColor(getResources().getColor(R.color.text_hint_color));
                    if (isChecked) {
                        if(!email.getText().toString().isEmpty()){
                            DialogUtils.getAlertDialog(context,-1,-1, R.string.no_email_checked_message,R.string.yes,R.string.no,-1,new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    switch(which){
                                        case DialogInterface.BUTTON_POSITIVE:
                                            email.setText("");
                                            confirmEmail.setText("");
                                            email.clearFocus();
                                            email.setEnabled(false);

                                            confirmEmail.clearFocus();
                                            confirmEmail.setEnabled(false);
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            noemail.setChecked(false);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            },null).show();
                        }else {
                            email.clearFocus();
                            email.setEnabled(false);

                            confirmEmail.clearFocus();
                            confirmEmail.setEnabled(false);
                        }

                    } else {
                        email.setEnabled(true);
                        confirmEmail.setEnabled(true);
                    }
                }
            });
            // The stored number is set before CellPhoneFormatter is attached, so it is shown as
            // stored; later typing goes through the formatter.
            cellPhone = rootView.findViewById(R.id.info_customer_cell_phone);
            if (Session.Customer!=null && Session.Customer.Info!=null && Session.Customer.Info.CellNumber!=null && !Session.Customer.Info.CellNumber.isEmpty()){
                prev_cellPhone = Session.Customer.Info.CellNumber;
                cellPhone.setText(Session.Customer.Info.CellNumber);
            }
            cellPhone.addTextChangedListener(new CellPhoneFormatter());
            // The keyboard's Next action on the phone field runs the same validation as the Next
            // button and consumes the event; other actions fall through.
            cellPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        validateStep();
                        return true;
                    }
                    return false;
                }
            });

            noPhone = rootView.findViewById(R.id.info_customer_nophone);
            homeSchoolCheck = rootView.findViewById(R.id.info_customer_homeschool_check);
            // The home-school flag comes from Session.isHomeSchool and is snapshotted for the
            // change check.
            prev_isHomeSchool = Session.isHomeSchool;
            homeSchoolCheck.setChecked(Session.isHomeSchool);

            // Same restore rule as the email box: the saved no-phone choice applies only when the
            // stored number is null or empty, and it is set before the listener exists.
            if((Session.Customer!=null && Session.Customer.Info!=null && Session.Customer.Info.CellNumber==null) || (Session.Customer!=null && Session.Customer.Info!=null && Session.Customer.Info.CellNumber.isEmpty())){
                noPhone.setChecked(Session.Customer.Info.NoPhone);
            }
            if (noPhone.isChecked()) {
                cellPhone.setText("");
                cellPhone.clearFocus();
                cellPhone.setEnabled(false);
            } else {
                cellPhone.setEnabled(true);
            }
            // Mirrors the email box: a non-empty number needs confirmation before it is cleared
            // and the field disabled, and declining unchecks the box again.
            noPhone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    final Context context = getActivity();
                    cellPhone.setSelected(false);
                    cellPhone.setHintTextColor(getResources().getColor(R.color.text_hint_color));
                    if (isChecked) {
                        if(!cellPhone.getText().toString().isEmpty()){
                            DialogUtils.getAlertDialog(context,-1, -1, R.string.no_phone_checked_message,R.string.yes,R.string.no,-1,new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    switch(which){
                                        case DialogInterface.BUTTON_POSITIVE:
                                            cellPhone.setText("");
                                            cellPhone.clearFocus();
                                            cellPhone.setEnabled(false);
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            noPhone.setChecked(false);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            },null).show();
                        }else {

                            cellPhone.clearFocus();
                            cellPhone.setEnabled(false);
                        }

                    } else {
                        cellPhone.setEnabled(true);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces Session.Customer with a new object and copies each passing field into it. Each
     * failing field is marked selected with a red hint, and its label is added to errors. A Dealer
     * record with the order number, city, state and zip is filled along the way for saving to
     * preferences. Returns true when there were no errors, which means the form passed, not that a
     * submit succeeded.
     */
    protected boolean validateStep() {
        Dealer obj_dealer = new Dealer();
        final Context context = getActivity();
        Session.Customer = new Customer();
        ArrayList<String> errors = new ArrayList<String>();
        obj_dealer.dealerId = Session.Config.dealerConfig.accountNumber+"2";
        obj_dealer.mode = "2";

        //validate order number
        boolean isCusInfoDirty = false;
        if (order_num.getText().toString().isEmpty()) {
            order_num.setSelected(true);
            order_num.setHintTextColor(getResources().getColor(R.color.red));
            errors.add("Order #");
        } else {
            resetHintColor(order_num);

            // The order-number text must parse as an int; non-numeric text throws
            // NumberFormatException out of this method. The value goes to Session.OrderNum, the
            // dealer record and the saved order number.
            Session.OrderNum = Integer.parseInt(order_num.getText().toString());
            obj_dealer.orderNum = Integer.toString(Session.OrderNum);
            //update dealer data in sharedPreference
            PreferenceUtils.getInstance(context).saveOrderNumber(Integer.toString(Session.OrderNum));
        }
        //validate first name
        if (first_name.getText().toString().isEmpty()) {
            first_name.setSelected(true);
            first_name.setHintTextColor(getResources().getColor(R.color.red));
            errors.add("First Name");
        } else {
            resetHintColor(first_name);

            Session.Customer.FirstName = first_name.getText().toString();

        }

        //validate last name
        if (last_name.getText().toString().isEmpty()) {
            last_name.setSelected(true);
            last_name.setHintTextColor(getResources().getColor(R.color.red));
            errors.add("Last Name");
        } else {
            resetHintColor(last_name);

            Session.Customer.LastName = last_name.getText().toString();

        }

        //validate street
        if (street.getText().toString().isEmpty()) {
            street.setSelected(true);
            street.setHintTextColor(getResources().getColor(R.color.red));
            errors.add("Street");
        } else {
            resetHintColor(street);

            Session.Customer.Address.Address1 = street.getText().toString();

        }

        //validate city
        if (city.getText().toString().isEmpty()) {
            city.setSelected(true);
            city.setHintTextColor(getResources().getColor(R.color.red));
            errors.add("City");
        } else {
            resetHintColor(city);

            Session.Customer.Address.City = city.getText().toString();

        }
        // Runs whether or not the city passed, so after a failed check the value saved is whatever
        // the new Customer's City holds.
        obj_dealer.city = Session.Customer.Address.City;
        //update dealer data in Shared Preference
        PreferenceUtils.getInstance(context).savePrevCity(Session.Customer.Address.City);

        //validate states
            String selectedState = (String) (states.getText());

            // Blank text, or the placeholder label itself, counts as no state chosen; the error
            // label is that placeholder text.
            if ((selectedState.trim().length() == 0) || (selectedState.equalsIgnoreCase(getString(R.string.cust_info_state)))) {

                states.setSelected(true);
                states.setHintTextColor(getResources().getColor(R.color.red));
                errors.add(getString(R.string.cust_info_state));
            } else {
                resetHintColor(states);

                Session.Customer.Address.State = selectedState;
            }

        obj_dealer.state = Session.Customer.Address.State;
        PreferenceUtils.getInstance(context).saveState(Session.Customer.Address.State);

        //validate postal
        String dealerCurrency = Session.Config.dealerConfig.currencyLiteral.substring(0,Session.Config.dealerConfig.currencyLiteral.length() - 1);
        // The rules run in order, and the first hit sets the error. Empty comes first, then
        // exactly 5 characters for "us", then exactly 7 for "ca" (the "A1B 2C3" shape the watcher
        // builds). Last, UK dealers need at least 6 characters passing Utils.isValidPostCodeUk.
        // Any other region accepts any non-empty text.
        if (zip.getText().toString().isEmpty()) {
            zip.setSelected(true);
            zip.setHintTextColor(getResources().getColor(R.color.red));
            errors.add("Postal");
        } else if(
                (dealerCurrency.equalsIgnoreCase("us") && zip.getText().toString().length() != 5) ){
            zip.setSelected(true);
            zip.setHintTextColor(getResources().getColor(R.color.red));
            errors.add("Postal Code is not formatted correctly");
        } else if(
                (dealerCurrency.equalsIgnoreCase("ca") && zip.getText().toString().length() != 7) ){
            zip.setSelected(true);
            zip.setHintTextColor(getResources().getColor(R.color.red));
            errors.add("Postal Code is not formatted correctly");
        } else if(PreferenceUtils.getInstance().isUkDealer() && (zip.getText().toString().length() < 6
                || !Utils.isValidPostCodeUk(zip.getText().toString()))){
            zip.setSelected(true);
            zip.setHintTextColor(getResources().getColor(R.color.red));
            errors.add("Postal Code is not formatted correctly");
        }else {
            resetHintColor(zip);
            Session.Customer.Address.Zip = zip.getText().toString();
        }
        // Saved like city, so a rejected zip saves whatever the new Customer's Zip holds.
        obj_dealer.zip = Session.Customer.Address.Zip;
        PreferenceUtils.getInstance(context).saveZip(Session.Customer.Address.Zip);

        //validate email
        final String address = email.getText().toString();
        EmailValidator v;
        boolean valid;
        // With the no-email box clear, three cases each add one error: an empty address, one
        // EmailValidator rejects, or a confirmation that is not exactly equal (case counts). Only
        // a passing pair is stored, with NoEmail false. With the box checked, the address is
        // stored as null and NoEmail as true.
        if (!noemail.isChecked()) {
            if (address.isEmpty()) {
                email.setSelected(true);
                email.setHintTextColor(getResources().getColor(R.color.red));
                errors.add("Email");
            } else {
                v = new EmailValidator();
                valid = v.validate(address);

                String confirm_address = confirmEmail.getText().toString();
                if (!valid) {
                    email.setSelected(true);
                    email.setHintTextColor(getResources().getColor(R.color.red));
                    errors.add(getString(R.string.email_is_not_valid));

                } else if (!confirm_address.equals(address)) {
                    confirmEmail.setSelected(true);
                    confirmEmail.setHintTextColor(getResources().getColor(R.color.red));
                    errors.add(getString(R.string.emails_do_not_match));

                } else {
                    resetHintColor(email);
                    resetHintColor(confirmEmail);
                    Session.Customer.Info.EmailAddress = address;
                    Session.Customer.Info.NoEmail = false;
                }
            }
        } else {
            resetHintColor(email);
            resetHintColor(confirmEmail);
            Session.Customer.Info.EmailAddress = null;
            Session.Customer.Info.NoEmail = true;
        }

        if (!noPhone.isChecked()) {
            //validate cell phone number

            if (cellPhone.getText().toString().isEmpty()) {
                cellPhone.setSelected(true);
                cellPhone.setHintTextColor(getResources().getColor(R.color.red));
                errors.add("Phone Number");

            } else if (cellPhone.getText().toString()
                    .replaceAll("-", "").replaceAll(" ", "").length() < 10) {
                cellPhone.setSelected(true);
                cellPhone.setHintTextColor(getResources().getColor(R.color.red));
                errors.add("A 10 digit phone number is required");

            } else {
                cellPhone.setSelected(false);
                Session.Customer.Info.CellNumber = cellPhone.getText().toString();
                Session.Customer.Info.NoPhone = false;
            }
        } else {
            resetHintColor(cellPhone);
            Session.Customer.Info.CellNumber = null;
            Session.Customer.Info.NoPhone = true;
        }
        if(!homeSchoolCheck.isChecked())
            Session.isHomeSchool = false;
        else
            Session.isHomeSchool = true;

        // With no errors, a form equal to the initView baseline skips the server and goes straight
        // to products. A changed form is submitted with customerId, and the dealer record is saved
        // under the key initView reads. After a submit, navigation happens in responseListener.
        if(errors.size()==0){
            hideSoftKeyboard();
            isCusInfoDirty = isCustomerInfoDurty();
            Log.d(TAG,"isCusInfoDirty = "+isCusInfoDirty+ "customerId = "+customerId);
            if(isCusInfoDirty) {
                WebServicesClient.SubmitInfo(context, responseListener, customerId);
                Gson gson = new Gson();
                PreferenceUtils.getInstance(context).saveDealerString(Session.Config.dealerConfig.accountNumber + PreferenceUtils.getInstance(context).getAppTheme(), gson.toJson(obj_dealer));
            } else{
                gotoProducts();
            }
            return true;
        } else {
            // The error text is a fixed heading followed by the labels joined with ", ". Cutting
            // at the last ", " drops the trailing one, so errors City and Email end as "City,
            // Email".
            StringBuilder builder = new StringBuilder(getString(R.string.we_found_some_errors)
                    +DialogUtils.LineSeparator
                    +getString(R.string.please_correct_these_fields)
                    +DialogUtils.LineSeparator
                    +getString(R.string.before_moving_to_the_next_step)
                    +DialogUtils.LineSeparator
                    +DialogUtils.LineSeparator);
            for (String error : errors) {
                builder.append(error);
                builder.append(", ");
            }
            DialogUtils.getAlertDialog(context, -1, getString(R.string.error),
                    builder.substring(0, builder.lastIndexOf(", ")),
                    R.string.ok,-1, -1,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, null, false).show();

            return false;
        }
    }

    /**
     * Compares the validated Session values case-insensitively with the prev_ snapshot from
     * initView; any difference means the form must be submitted. For example, a city changed from
     * "springfield" to "Springfield" is not a change. Email and phone are compared only when not
     * null, so switching to no email or no phone alone does not count. Called only after
     * validation passed.
     */
    private boolean isCustomerInfoDurty() {

        if(prev_order_num.intValue() != Session.OrderNum){
            return true;
        }
        if(!prev_first_name.equalsIgnoreCase(Session.Customer.FirstName)){
            return true;
        }
        if(!prev_last_name.equalsIgnoreCase(Session.Customer.LastName)){
            return true;
        }
        if(!prev_street.equalsIgnoreCase(Session.Customer.Address.Address1)){
            return true;
        }
        if(!prev_city.equalsIgnoreCase(Session.Customer.Address.City)){
            return true;
        }
        if(!prev_state.equalsIgnoreCase(Session.Customer.Address.State)){
            return true;
        }
        if(!prev_zip.equalsIgnoreCase(Session.Customer.Address.Zip)){
            return true;
        }
        if(Session.Customer.Info.EmailAddress!=null && !prev_email.equalsIgnoreCase(Session.Customer.Info.EmailAddress)){
            return true;
        }
        if(Session.Customer.Info.EmailAddress!=null && !prev_confirmEmail.equalsIgnoreCase(Session.Customer.Info.EmailAddress)){
            return true;
        }
        if(Session.Customer.Info.CellNumber!=null && !prev_cellPhone.equalsIgnoreCase(Session.Customer.Info.CellNumber)){
            return true;
        }
        if(Session.isHomeSchool != prev_isHomeSchool){
            return true;
        }
        return false;
    }

    /**
     * Moves to ProductFragment through replaceFragment, passing this step's tag and the next
     * step's tag.
     */
    protected void gotoProducts() {
        replaceFragment("fragment_customer_info", "fragment_product", ProductFragment.class);
    }

    /**
     * Callback for both SubmitInfo and ReSubmitInfo. Success reads the submitCustomerResponse
     * object from the body and takes one of three paths. With no matches and a record-of-sale id,
     * it stores pricing values and moves on. With no matches and no id, it shows the server's
     * error. With matches, it opens a dialog for choosing the customer.
     */
    HttpTaskListener responseListener = new HttpTaskListener() {

        @Override
        public void Success(String message) {
            System.out.println("CustomerInfo "+message);
            JSONObject jsonObj;
            Gson gson = new Gson();
            Object submitResponseJson = null;
            try {
                jsonObj = new JSONObject(message);

                submitResponseJson = jsonObj.get("submitCustomerResponse");

            } catch (JSONException e) {
            }
            try {

                // If the parse above failed or the key was missing, submitResponseJson is still null here. The
                // exception then lands in the catch at the end of this method, which logs it and
                // shows the failure alert.
                String submitObj = submitResponseJson.toString();

                final SubmitCustomerResponse submitCustomerResponse = gson
                        .fromJson(submitObj, SubmitCustomerResponse.class);
                if (submitCustomerResponse.matchingCustomerContactInfos == null) {

                    if(submitCustomerResponse.recordOfSaleId != null) {

                        // The record-of-sale id and payment reference are kept in Session, and the
                        // single shipping amount fills three Session fields.
                        Session.RecordOfSale = submitCustomerResponse.recordOfSaleId;
                        Session.PaymentGatewayCustomerReferenceSourceId = submitCustomerResponse.paymentGatewayCustomerReferenceSourceId;

                        Session.ShippingHandlingAmount = submitCustomerResponse.shippingHandlingAmount;
                        Session.ShippingHandlingAmountAPI = submitCustomerResponse.shippingHandlingAmount;
                        Session.DefaultShippingAmount = submitCustomerResponse.shippingHandlingAmount;

                        // The server tax rate wins; else Session.DefaultTaxRate is used; else
                        // TaxRate keeps its previous value.
                        if (submitCustomerResponse.salesTaxRate != null) {
                            Session.TaxRate = submitCustomerResponse.salesTaxRate;
                        } else if (Session.DefaultTaxRate != null) {
                            Session.TaxRate = Session.DefaultTaxRate;
                        }

                        // Canadian details override the rate above with GST plus PST; for example,
                        // 0.05 and 0.07 give 0.12. They also keep the PST rate as RebateRate and
                        // store the HST flag.
                        if(submitCustomerResponse.canadianSalesTaxDetail != null){
                            Session.GSTRate = submitCustomerResponse.canadianSalesTaxDetail.gstRate;
                            Session.PSTRate = submitCustomerResponse.canadianSalesTaxDetail.pstRate;
                            Session.TaxRate = Session.GSTRate.add(Session.PSTRate);
                            Session.RebateRate = submitCustomerResponse.canadianSalesTaxDetail.pstRate;
                            Session.ISHST = submitCustomerResponse.canadianSalesTaxDetail.hstApplies;
                        }

                        // A missing flag means shipping and handling is not taxed; the two flags
                        // below keep their previous Session values when missing.
                        if(submitCustomerResponse.isShippingHandlingTaxable != null){
                            Session.IsShippingHandlingTaxable = submitCustomerResponse.isShippingHandlingTaxable;
                        }else {
                            Session.IsShippingHandlingTaxable = false;
                        }

                        if(submitCustomerResponse.isDropShippingAllowed != null){
                            Session.isDropShippingAllowed = submitCustomerResponse.isDropShippingAllowed;
                        }
                        if(submitCustomerResponse.isTextMessagingSupported != null){
                            Session.isTextMessagingSupported = submitCustomerResponse.isTextMessagingSupported;
                        }


                        gotoProducts();
                    }else{
                        // The code is parsed from its string form; 4 is the email-verification
                        // failure, which getErrorMessage words separately.
                        final int errorCode = Integer.parseInt(submitCustomerResponse.result.code+"");
                        // Other codes ask whether to continue. OK sets both bypass flags in
                        // Session and reruns validateStep, which submits again when the fields
                        // still differ from the initView baseline. Cancel leaves the form for
                        // editing.
                        if (errorCode != 4) {
                            DialogUtils.getAlertDialog(getActivity(), -1, getString(R.string.error),
                                    getErrorMessage(submitCustomerResponse, errorCode),
                                    R.string.ok, R.string.cancel, -1,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    Session.ShouldBypassCustomerMatching = true;

                                                    if (errorCode != 4) {
                                                        Session.ShouldBypassAddressVerification = true;
                                                    }
                                                    validateStep();
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    break;
                                            }
                                        }
                                    }, null, false).show();
                        } else {
                            // Code 4 offers only OK, so the user has to correct the email and
                            // press Next again.
                            DialogUtils.getAlertDialog(getActivity(), -1, getString(R.string.error),
                                    getErrorMessage(submitCustomerResponse, errorCode),
                                    R.string.ok, -1, -1,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }, null, false).show();
                        }

                    }
                } else {
                    // Entry for the customer as typed: name, then street with city and state, then
                    // phone and email lines when present.
                    final ArrayList<String> customerNames = new ArrayList<>();
                    StringBuilder builder = new StringBuilder("");
                    builder.append(Session.Customer.FirstName);
                    builder.append(" ");
                    builder.append(Session.Customer.LastName);
                    builder.append(DialogUtils.LineSeparator);
                    builder.append(Session.Customer.Address.Address1);
                    builder.append(" ");
                    builder.append(Session.Customer.Address.City);
                    builder.append(", ");
                    builder.append(Session.Customer.Address.State);

                    if (Session.Customer.Info.CellNumber != null && !Session.Customer.Info.CellNumber.isEmpty()) {
                        builder.append(DialogUtils.LineSeparator);
                        builder.append(Session.Customer.Info.CellNumber);
                    }
                    if (Session.Customer.Info.EmailAddress != null && !Session.Customer.Info.EmailAddress.isEmpty()) {
                        builder.append(DialogUtils.LineSeparator);
                        builder.append(Session.Customer.Info.EmailAddress);
                    }
                    customerNames.add(builder.toString());

                    // One entry per server match, built the same way but without the state.
                    for (int i = 0; i < submitCustomerResponse.matchingCustomerContactInfos.length; i++) {
                        builder = new StringBuilder("");
                        CustomerPacket info = submitCustomerResponse.matchingCustomerContactInfos[i];
                        builder.append(info.firstName);
                        builder.append(" ");
                        builder.append(info.lastName);
                        builder.append(DialogUtils.LineSeparator);
                        builder.append(info.addressLine1);
                        builder.append(" ");
                        builder.append(info.city);
                        if (info.mobilePhoneNumber != null && !info.mobilePhoneNumber.isEmpty()) {
                            builder.append(DialogUtils.LineSeparator);
                            builder.append(info.mobilePhoneNumber);
                        }

                        if (info.emailAddress != null && !info.emailAddress.isEmpty()) {
                            builder.append(DialogUtils.LineSeparator);
                            builder.append(info.emailAddress);

                        }
                        customerNames.add(builder.toString());
                    }
                    // The selection dialog is built inside runOnUiThread so that it is created and
                    // shown on the main thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final Context context = getActivity();
                            // Headers go in at 0 and 2, giving this layout: 0 the current header,
                            // 1 the typed customer, 2 the existing header, 3 onward the matches.
                            // So list position p maps to match p - 3; with two matches, position 4
                            // is match 1. With an empty match array, only the first header is
                            // added.
                            if (customerNames.size() > 1) {
                                customerNames.add(0,getString(R.string.current_customer));
                                customerNames.add(2,getString(R.string.existing_customer));
                            } else if (customerNames.size() > 0) {
                                customerNames.add(0,getString(R.string.current_customer));
                            }
                            // The button text scale depends on the FIND_DEVICE resource string:
                            // 1.1 for "XHDPI", 2.4 for "10HDPI", 1.8 otherwise.
                            String find_Device = getActivity().getResources().getString(R.string.FIND_DEVICE);
                            float scale = 1.8f;
                            if(find_Device.equals("XHDPI")){
                                scale = 1.1f;
                            }
                            else if(find_Device.equals("10HDPI")){
                                scale = 2.4f;
                            }
                            final CustomerListAdapter customerListAdapter = new CustomerListAdapter(
                                    customerNames, context);
                            TypedValue typedValue = new TypedValue();
                            Resources.Theme theme = context.getTheme();
                            // The theme attribute resolves to a color resource id, which colors
                            // both buttons' text.
                            theme.resolveAttribute(R.attr.theme_background_dark_color, typedValue, true);
                            Spannable yesString = new SpannableString(getString(R.string.done));
                            yesString.setSpan(new RelativeSizeSpan(scale), 0,
                                    yesString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            yesString.setSpan(new ForegroundColorSpan(getResources().getColor(typedValue.resourceId)), 0, yesString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            Spannable noString = new SpannableString(getString(R.string.cancel));
                            noString.setSpan(new RelativeSizeSpan(scale), 0,
                                    noString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            noString.setSpan(new ForegroundColorSpan(getResources().getColor(typedValue.resourceId)), 0, noString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            Spanned message = Html.fromHtml(getString(R.string.info_same_customer));

                            DialogUtils.getMultiChoiceDialog(context,getString(R.string.select_customer) ,
                                    message,yesString,
                                    noString, customerListAdapter,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int which) {
                                            dialogInterface.dismiss();
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    // Done sets the matching bypass and acts on the
                                                    // selected row. Row 1 resubmits as a new customer
                                                    // with id 0. A row above 2 copies that match into
                                                    // the form and resubmits with its id. Any other
                                                    // selection does nothing further.
                                                    Session.ShouldBypassCustomerMatching = true;

                                                    int pos = customerListAdapter.getCurrentSelectedItem();
                                                    if (pos == 1) {
                                                        customerId = 0;
                                                        WebServicesClient.ReSubmitInfo(context, responseListener, customerId);
                                                    } else if (pos > 2) {
                                                        CustomerPacket item = submitCustomerResponse.matchingCustomerContactInfos[pos - 3];
                                                        updateCustomerInfo(item);
                                                        // customerId keeps the chosen match's id, so a later
                                                        // validateStep submit also sends it.
                                                        customerId = Integer.parseInt(item.customerId);
                                                        Log.d(TAG,"customerId = "+customerId);
                                                        WebServicesClient.ReSubmitInfo(context, responseListener, Integer.parseInt(item.customerId));
                                                    }
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    break;
                                            }
                                        }

                                        private void updateCustomerInfo(CustomerPacket item) {
                                            // The chosen match becomes the order's customer too, so
                                            // the resubmit and the later steps carry it rather than
                                            // what was typed.
                                            Session.Customer.FirstName = item.firstName;
                                            Session.Customer.LastName = item.lastName;
                                            Session.Customer.Address.Address1 = item.addressLine1;
                                            Session.Customer.Address.City = item.city;
                                            Session.Customer.Address.Zip = item.postalCode;
                                            first_name.setText(item.firstName);
                                            last_name.setText(item.lastName);
                                            street.setText(item.addressLine1);
                                            city.setText(item.city);
                                            // Maps the match's numeric state code to its standard
                                            // code; with no match, the state text and the Session
                                            // value stay as they were.
                                            for(int i =0 ; i < Session.Config.stateProvinceInfoList.length ; i++){
                                                StateProvinceInfo info = Session.Config.stateProvinceInfoList[i];
                                                if(item.stateProvinceCode.intValue() == info.code){
                                                    states.setText(info.standardCode);
                                                    Session.Customer.Address.State = info.standardCode;
                                                    break;
                                                }
                                            }
                                            zip.setText(item.postalCode);
                                            // The email text is cleared before the box is checked,
                                            // so the box listener sees an empty field and just
                                            // disables both fields without asking.
                                            if (Utils.isEmpty(item.emailAddress)) {

                                                email.setText("");
                                                confirmEmail.setText("");
                                                Session.Customer.Info.EmailAddress = null;
                                                Session.Customer.Info.NoEmail = true;

                                                noemail.setChecked(true);
                                            }else {
                                                email.setText(item.emailAddress);
                                                confirmEmail.setText(item.emailAddress);
                                                Session.Customer.Info.EmailAddress = item.emailAddress;
                                                Session.Customer.Info.NoEmail = false;
                                                // Unchecking re-enables the email fields through the
                                                // box listener.
                                                noemail.setChecked(false);
                                            }

                                            // Same order as for email: the number is cleared
                                            // first, so checking no-phone raises no confirmation.
                                            if (Utils.isEmpty(item.mobilePhoneNumber)) {

                                                cellPhone.setText("");
                                                Session.Customer.Info.CellNumber = null;
                                                Session.Customer.Info.NoPhone = true;

                                                noPhone.setChecked(true);
                                            }else {
                                                cellPhone.setText(item.mobilePhoneNumber);
                                                Session.Customer.Info.CellNumber = item.mobilePhoneNumber;
                                                Session.Customer.Info.NoPhone = false;
                                                noPhone.setChecked(false);
                                            }
                                        }
                                    }).show();
                        }
                    });
                }
            } catch (Exception e) {
                // Any exception, including the null case from a failed parse, ends in Fail with
                // the raw body.
                Log.d("SWGET", e.toString());
                Fail(message);
            }
        }

        // Code 4 gets a fixed email message. Any other code shows the server's reason and asks
        // whether to continue, which fits the OK and Cancel buttons offered for those codes.
        private String getErrorMessage(SubmitCustomerResponse submitCustomerResponse, int errorCode) {
            if (errorCode == 4) {
                return getString(R.string.email_address_verification_failed) + DialogUtils.LineSeparator + "The email address you have entered has been verified as not being a valid address.\n" +
                        "Please check the email address and try again.";
            } else {
                return getString(R.string.address_verification_failed) + DialogUtils.LineSeparator + submitCustomerResponse.result.reason + DialogUtils.LineSeparator
                        + DialogUtils.LineSeparator + getString(R.string.do_you_wish_to_continue_with_the_current_address);
            }
        }

        // Shows the failure text followed by the raw message; OK only dismisses it, leaving the
        // form as it was.
        @Override
        public void Fail(String message) {
            System.out.println("CustomerInfo "+message);
            final Context context = getActivity();
            DialogUtils.getAlertDialog(context, -1, "", getString(R.string.failure_message_) + message, R.string.ok,  -1,-1,new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();

                }
            }, null, false).show();
        }

        // Pair failures go to BaseActivity.manageSessionExpire, so the host must be a BaseActivity
        // for this cast to hold.
        @Override
        public void Fail(Pair<Integer, String> message) {
            System.out.println("CustomerInfopair "+message);
            ((BaseActivity) getActivity()).manageSessionExpire(message);
        }
    };

    /**
     * The dealer image is cached as one file in the external cache dir. If it exists and a view is
     * given, it is loaded straight from disk. Otherwise a thread downloads it, writes the file and
     * posts message 1, and the handler calls this method again to load the file. The ImageView
     * argument is used only on the cached path.
     */
    private void downloadAndSetImage(ImageView profileImageView) {
        try {
            final String destFile = getActivity().getExternalCacheDir()+ File.separator +"largeProfileImage";
            if(profileImageView != null && isImageSaved(destFile)){
                profileImageView.setImageURI(Uri.parse(destFile));
            }
            else {
                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        InputStream in = null;
                        FileOutputStream out = null;
                        File file = null;
                        try {
                            // The URL comes from the profile_image_url format with the dealer
                            // account number substituted, and its s parameter is rewritten before
                            // connecting.
                            String link = String.format(getString(R.string.profile_image_url), Session.Config.dealerConfig.accountNumber);
                            link = link.replace("&s=0", "&s=2");
                            URL url = new URL(link);
                            Log.d(TAG , "image url = "+url);
                            HttpURLConnection con = (HttpURLConnection) url.openConnection();
                            con.connect();

                            // Only an HTTP 200 writes the file and posts the message; any other
                            // status leaves no file, so the next call tries again.
                            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                in = con.getInputStream();
                                // The stream is decoded and re-encoded as PNG, which ignores the
                                // quality value. A body that is not an image makes decodeStream
                                // return null; the compress call then throws, and the catch
                                // removes the file already created.
                                Bitmap bmp = BitmapFactory.decodeStream(in);
                                file = new File(destFile);
                                out = new FileOutputStream(file);
                                bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
                                out.flush();
                                out.close();
                                handler.sendEmptyMessage(1);
                            }
                        } catch (Exception e) {
                            // Deleting a partly written file keeps isImageSaved from treating it
                            // as a cached image later.
                            if (file != null)
                                file.delete();
                            Log.e("Exception", e.toString());
                            e.printStackTrace();
                        } finally {
                            // Closing again after the success path's close is harmless, and close
                            // failures are ignored.
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (IOException e) {
                                }
                            }
                            if (out != null) {
                                try {
                                    out.close();
                                } catch (IOException e) {
                                }
                            }
                        }
                    }

                }).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Exception", e.toString());
        }
    }

    /**
     * Existence is the only test; any file at the path counts as cached, whatever its size.
     */
    private boolean isImageSaved(String destFile) {
        File f = new File(destFile);
        if(f.exists())
            return true;
        else
            return false;
    }

}
