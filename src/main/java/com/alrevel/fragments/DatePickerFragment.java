/*
 * Shows a date picker dialog and checks the date the user sets. An accepted date is recorded as
 * the scheduled date for a card or check payment, both in a static Session field and in a text
 * view of the host activity. The division code comes from the stored user config when the fragment
 * is built. onCreateDialog reads the isCopyAllowedForImmediateProcessing argument, which sets the
 * preselected day and decides how onDateSet treats today and past dates. onDateSet reads dialogFor
 * to choose the credit or check target, and rejections share the alertDialog field so only one
 * alert is visible at a time.
 */
package com.alrevel.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.alrevel.R;
import com.alrevel.data.Session;
import com.alrevel.data.json.BaseModel;
import com.alrevel.data.json.ConfigResponse;
import com.alrevel.utilites.Log;
import com.alrevel.utilites.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private static final String TAG = "DatePickerFragment";
    private AlertDialog alertDialog;
    /**
     * Field initializers run when the fragment object is built, so the user config JSON is parsed
     * and divisionCode fixed before onCreateDialog runs; an existing instance does not see a later
     * config change.
     */
    String userConfig = PreferenceUtils.getInstance().getUserConfig();
    ConfigResponse configResponse = BaseModel.fromJson(userConfig,ConfigResponse.class);
    int divisionCode = configResponse.pointOfSaleConfiguration.dealerConfig.divisionCode;
    /**
     * Default only; onCreateDialog overwrites it from the arguments, and onDateSet relies on that
     * value.
     */
    private boolean isCopyAllowedForImmediateProcessing = true;
    DatePickerDialog dialog = null;
    public DatePickerFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // The fragment must be given an arguments bundle, since getArguments() is dereferenced
        // directly here and again in onDateSet.
        isCopyAllowedForImmediateProcessing = getArguments().getBoolean("isCopyAllowedForImmediateProcessing", true);
        // When immediate processing is not allowed, the picker opens on tomorrow instead of today,
        // matching onDateSet, which rejects today in that mode.
        if (!isCopyAllowedForImmediateProcessing) {
             dialog = new DatePickerDialog(getActivity(), this, year, month, day + 1);
        } else{
             dialog = new DatePickerDialog(getActivity(), this, year, month, day);

        }

        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
        String dialogFor = getArguments().getString("dialogFor", "");
        // Both views are looked up in the host activity on every call, whichever target dialogFor
        // names; the fallback branches below write to the card view.
        TextView checkScheduledTextView = getActivity()
                .findViewById(R.id.fragment_payment_check_schedule_textview);
        TextView cardScheduledTextView = getActivity()
                .findViewById(R.id.fragment_payment_card_schedule_TextView);
        // Two-digit month, day and year separated by hyphens, used for every text written to the
        // schedule views.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yy");
        boolean flag = false;
        Calendar calendar = Calendar.getInstance();

        Calendar cal = Calendar.getInstance();

        // For division 17 only, a year later than the current one is rejected with a current-year
        // alert and nothing is stored.
        if(divisionCode == 17 && (year>cal.get(Calendar.YEAR) || monthOfYear > Calendar.DECEMBER || dayOfMonth >31)) {
            // No new alert is built while the previous one is still showing, so repeated picks
            // don't stack dialogs.
            if (alertDialog == null || (alertDialog != null && !alertDialog.isShowing()))
                alertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle("Please enter date in current year.")
                        .setPositiveButton(getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
        }
        else if(divisionCode == 17 && (year<cal.get(Calendar.YEAR) || monthOfYear <cal.get(Calendar.MONTH) && dayOfMonth < cal.get(Calendar.DAY_OF_MONTH))){
            // Reached for division 17 when the year is earlier than now, or when both the month
            // and the day are before today's; a date with an earlier month but a later day of the
            // month fails this test and goes on to the checks below.
            if (alertDialog == null || (alertDialog != null && !alertDialog.isShowing()))
                alertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle("Please enter future date.")
                        .setPositiveButton(getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
             }
            else if (!isCopyAllowedForImmediateProcessing && year == calendar.get(Calendar.YEAR) && monthOfYear == calendar.get(Calendar.MONTH) && dayOfMonth == calendar.get(Calendar.DATE)) {
            // Today was picked while immediate processing is off, so the card schedule moves to
            // tomorrow. Calendar is lenient by default, so day 31 of a 31-day month plus one rolls
            // over to day 1 of the next month. This branch writes the card fields whatever
            // dialogFor says, and still shows the alert.
            calendar.set(year, monthOfYear, dayOfMonth + 1);
            Session.CardScheduled = calendar.getTime();
            cardScheduledTextView.setText(sdf.format(calendar.getTime()));
            if (alertDialog == null || (alertDialog != null && !alertDialog.isShowing()))
                alertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle("Please enter future date.")
                        .setPositiveButton(getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
        }
        else {
            // Only year, month and day are set; the time of day stays at the current moment from
            // getInstance, and isPreviousDate depends on that.
            calendar.set(year, monthOfYear, dayOfMonth);
            flag = false;
            // Days before today are rejected, while today itself passes because the selected date
            // keeps the current time of day.
            if (isPreviousDate(calendar)) {
                if (!flag) {
                    String message;
                    // Without immediate processing, a past pick is replaced by tomorrow in the
                    // card fields before the alert; with it allowed, nothing is stored and the
                    // user is only asked to pick again.
                    if (!isCopyAllowedForImmediateProcessing) {
                        calendar = Calendar.getInstance();
                        calendar.add(Calendar.DATE, 1);
                        Session.CardScheduled = calendar.getTime();
                        cardScheduledTextView.setText(sdf.format(calendar.getTime()));
                        message = "Please enter future date.";
                    } else {
                        message = "Please enter today's date or future date.";
                    }
                    if (alertDialog == null || (alertDialog != null && !alertDialog.isShowing()))
                        alertDialog = new AlertDialog.Builder(getActivity())
                                .setTitle(message)
                                .setPositiveButton(getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                }
            } else {
                Log.d(TAG, "c.getTime() = " + calendar.getTimeInMillis());
                // Any dialogFor other than credit or check, including the empty default, stores
                // nothing.
                if (dialogFor.equals("credit")) {
                    Session.CardScheduled = calendar.getTime();
                    cardScheduledTextView.setText(sdf.format(calendar.getTime()));
                } else if (dialogFor.equals("check")) {
                    Session.CheckScheduled = calendar.getTime();
                    checkScheduledTextView.setText(sdf.format(calendar.getTime()));
                }
            }
        }
    }

    /**
     * The five-argument set leaves seconds and milliseconds at their current values, so the
     * boundary falls within the first minute after midnight. A selected date built from today's
     * fields with the current time is later than that boundary, while any earlier day is before
     * it.
     */
    private boolean isPreviousDate(Calendar selectedDate) {
        Calendar todayDate = Calendar.getInstance();
        Calendar thatDay = todayDate;
        // start of today: hour and minute reset to 0
        thatDay.set(thatDay.get(Calendar.YEAR), thatDay.get(Calendar.MONTH), thatDay.get(Calendar.DAY_OF_MONTH), 0, 0);
        if (selectedDate.before(thatDay)) {
            return true;
        } else
            return false;
    }

}
