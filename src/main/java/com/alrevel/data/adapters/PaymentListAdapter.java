/*
 * Binds payment transactions to list rows, one per TransactionListItem, showing type, date,
 * status, amount and an icon for the payment type. A row can be expanded through showOption to
 * show delete and copy actions. Whether delete appears comes from per-row flags built by
 * setCanBeDeletedList, and whether copy appears comes from each item's isCopyAllowed. Delete asks
 * for confirmation, then hands the server call and its response to the supplied HttpTaskListener.
 * Copy splits the item's redacted account text and passes the pieces to the hosting ROSActivity or
 * OrderFormActivity, chosen by isROS. The expanded state is stored on the items themselves, so
 * each click that changes it ends with notifyDataSetChanged.
 */
package com.alrevel.data.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrevel.BaseOrderActivity;
import com.alrevel.OrderFormActivity;
import com.alrevel.R;
import com.alrevel.ROSActivity;
import com.alrevel.data.Session;
import com.alrevel.data.TransactionList;
import com.alrevel.data.TransactionListItem;
import com.alrevel.utilites.Log;
import com.alrevel.web.HttpTaskListener;
import com.alrevel.web.WebServicesClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

public class PaymentListAdapter extends BaseAdapter {

    private static final String TAG = "PaymentListAdapter";
    /**
     * Backing array read by every row; getData hands out this same array, and canBeDeletedList
     * must be rebuilt whenever it is replaced so both stay the same length.
     */
    TransactionListItem[] mList;
    private Context mContext;
    /**
     * Parallel to mList by index: entry i says whether row i shows the delete action.
     */
    private ArrayList<Boolean> canBeDeletedList;
    private HttpTaskListener mListener;
    /**
     * Picks the host the copy actions cast the context to: ROSActivity when true,
     * OrderFormActivity when false.
     */
    private boolean isROS;

    /**
     * A null list yields an empty array, so getCount returns 0 instead of failing; the deletable
     * flags are built last because setCanBeDeletedList reads mList.
     */
    public PaymentListAdapter(TransactionList _list, Context activity, HttpTaskListener listener, boolean isROS) {
        if (_list != null)
            mList = _list.pointOfSalePaymentTransactionInfos;
        else
            mList = new TransactionListItem[0];
        mContext = activity;
        mListener = listener;
        this.isROS = isROS;
        setCanBeDeletedList();
    }

    /**
     * Copies the list into a new array, so later changes to the ArrayList do not reach the
     * adapter; this form always targets ROSActivity.
     */
    public PaymentListAdapter(ArrayList<TransactionListItem> _list, Context activity, HttpTaskListener listener) {
        mList = new TransactionListItem[_list.size()];
        _list.toArray(mList);
        mContext = activity;
        mListener = listener;
        isROS = true;
        setCanBeDeletedList();
    }

    @Override
    public int getCount() {
        return mList.length;
    }

    /**
     * Positions at or past the end give null rather than throwing.
     */
    @Override
    public Object getItem(int position) {
        if (position < getCount()) {
            return mList[position];
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public TransactionListItem[] getData() {
        return mList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflate only when there is no recycled row; a recycled row still carries the previous
        // item's visibility and listeners, which is why each branch below sets both the shown and
        // the hidden state.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.transaction_history_item, parent, false);
        }

        final TransactionListItem item = mList[position];

        // options to show

        final LinearLayout topLayout = convertView.findViewById(R.id.top_layout);
        // These three containers are switched by the expanded state near the end of this method.
        final LinearLayout optionsLayout = convertView.findViewById(R.id.bottom_layout);
        final LinearLayout noActionLayout = convertView.findViewById(R.id.no_action_layout);

        TextView type = convertView.findViewById(R.id.transType);
        TextView date = convertView.findViewById(R.id.transDate);
        TextView status = convertView.findViewById(R.id.transStatus);
        TextView amount = convertView.findViewById(R.id.transAmount);
        final LinearLayout copyLayout = convertView.findViewById(R.id.copy);
        final LinearLayout copyForSubscriptionLayout = convertView
                .findViewById(R.id.copy_for_subscription);
        final LinearLayout deleteLayout = convertView.findViewById(R.id.delete);

        ImageView imageView = convertView.findViewById(R.id.payment_type);

        type.setText(item.paymentTypeDescription);
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yy", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getDefault());
        date.setText(sdf.format(item.effectiveDate));
        Log.d(TAG, "sdf.format(item.effectiveDate) = " + sdf.format(item.effectiveDate));
        status.setText(item.status);
        // A zero amount hides the text with INVISIBLE rather than GONE, so the row keeps the space
        // it would take.
        if (item != null && item.amount.doubleValue() != 0.0) {
            BaseOrderActivity mContext = (BaseOrderActivity) this.mContext;
            // Formatting goes through the static currency formatter on BaseOrderActivity.
            amount.setText(BaseOrderActivity.currency.format(item.amount));
            amount.setVisibility(View.VISIBLE);
        } else {
            amount.setVisibility(View.INVISIBLE);
        }

        // The deletable flag for this position was computed up front by setCanBeDeletedList.
        if (canBeDeletedList.get(position)) {
            deleteLayout.setVisibility(View.VISIBLE);
            deleteLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Deletion needs confirmation; only Okay sends the request, passing the
                    // payment id and the listener that will receive the server's response, while
                    // Cancel just closes the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            WebServicesClient.DeletePayment((Activity) mContext, mListener,
                                    item.paymentTransactionId.intValue());
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setMessage("The payment will be deleted").setTitle("Delete Payment").show();

                }
            });
        } else {
            deleteLayout.setVisibility(View.GONE);
        }

        // Copy actions appear only when the item allows copying; the subscription copy also needs
        // Session.AdvantageAccess.
        if (item != null && item.isCopyAllowed) {
            copyLayout.setVisibility(View.VISIBLE);

            copyLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Toast.makeText(mContext, "Copy", Toast.LENGTH_SHORT).show();
                    // Collapse this row before handing off, so the redraw at the end of the click
                    // shows its top layout again.
                    item.isOptionToshow = false;

                    // Card copy splits the redacted text into the part before the first carriage
                    // return, the number between the first space and the first slash, and the
                    // number after the slash minus the final character. For text shaped like
                    // ****1111, CR LF, Exp 04/27) that gives ****1111, 4 and 27. Text without a
                    // carriage return or slash throws from substring, and non-digits between the
                    // markers throw from Integer.valueOf.
                    if (item.isCopyAllowed
                            && item.paymentType.toLowerCase(Locale.getDefault()).equals(
                            "PaymentCard".toLowerCase(Locale.getDefault()))) {
                        Session.CopiedPayment = true;
                        // Both hosts receive the same arguments; the id is narrowed to int and
                        // widened back to long.
                        if (isROS)
                            ((ROSActivity) mContext).showCardPayment(item.redactedAccountInfo.toString().substring(
                                            0, item.redactedAccountInfo.toString().indexOf("\r")),
                                    Integer.valueOf(item.redactedAccountInfo.toString().substring(
                                            item.redactedAccountInfo.toString().indexOf(" ") + 1,
                                            item.redactedAccountInfo.toString().indexOf("/"))), Integer.valueOf(item.redactedAccountInfo.toString()
                                            .substring(item.redactedAccountInfo.toString().indexOf("/") + 1,
                                                    item.redactedAccountInfo.toString().length() - 1)),
                                    (long) item.paymentTransactionId.intValue(),item.isCopyAllowedForImmediateProcessing);
                        else
                            ((OrderFormActivity) mContext).showCardPayment(item.redactedAccountInfo.toString().substring(
                                            0, item.redactedAccountInfo.toString().indexOf("\r")),
                                    Integer.valueOf(item.redactedAccountInfo.toString().substring(
                                            item.redactedAccountInfo.toString().indexOf(" ") + 1,
                                            item.redactedAccountInfo.toString().indexOf("/"))), Integer.valueOf(item.redactedAccountInfo.toString()
                                            .substring(item.redactedAccountInfo.toString().indexOf("/") + 1,
                                                    item.redactedAccountInfo.toString().length() - 1)),
                                    (long) item.paymentTransactionId.intValue(),item.isCopyAllowedForImmediateProcessing);
                    } else if (item.isCopyAllowed
                            && item.paymentType.toLowerCase(Locale.getDefault()).equals(
                            "EftRecord".toLowerCase(Locale.getDefault()))) {
                        // EFT copy passes the customer's full name from the session, the redacted
                        // text up to the first carriage return, and everything after the first
                        // line feed.
                        Session.CopiedPayment = true;
                        if (isROS)
                            ((ROSActivity) mContext).showCheckPayment(
                                    Session.Customer.FirstName + " " + Session.Customer.LastName,
                                    item.redactedAccountInfo.toString().substring(0,
                                            item.redactedAccountInfo.toString().indexOf("\r")),
                                    item.redactedAccountInfo.toString().substring(
                                            item.redactedAccountInfo.toString().indexOf("\n") + 1,
                                            item.redactedAccountInfo.toString().length()),
                                    (long) item.paymentTransactionId.intValue(),item.paymentType);
                        else
                            ((OrderFormActivity) mContext).showCheckPayment(
                                    Session.Customer.FirstName + " " + Session.Customer.LastName,
                                    item.redactedAccountInfo.toString().substring(0,
                                            item.redactedAccountInfo.toString().indexOf("\r")),
                                    item.redactedAccountInfo.toString().substring(
                                            item.redactedAccountInfo.toString().indexOf("\n") + 1,
                                            item.redactedAccountInfo.toString().length()),
                                    (long) item.paymentTransactionId.intValue(),item.paymentType);
                    }
                    // Redraws so the collapsed state set above takes effect.
                    notifyDataSetChanged();
                }
            });

            if (Session.AdvantageAccess) {

                copyForSubscriptionLayout.setVisibility(View.VISIBLE);
                copyForSubscriptionLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Same parsing as the plain copy, but the pieces go to
                        // showAdvantagePayment, and Session.SubCopyPaymentType records which kind
                        // was copied.
                        item.isOptionToshow = false;
                        if (item.isCopyAllowed
                                && item.paymentType.toLowerCase(Locale.getDefault()).equals(
                                "PaymentCard".toLowerCase(Locale.getDefault()))) {
                            Session.CopiedPayment = true;
                            Session.SubCopyPaymentType = "card";

                            // Card form of showAdvantagePayment: false, the two EFT slots null,
                            // then amount, account text, month, year and id.
                            if (isROS)
                                ((ROSActivity) mContext).showAdvantagePayment(
                                        false,
                                        null,
                                        null,
                                        item.amount,
                                        item.redactedAccountInfo.toString().substring(0,
                                                item.redactedAccountInfo.toString().indexOf("\r")),
                                        Integer.valueOf(item.redactedAccountInfo.toString().substring(
                                                item.redactedAccountInfo.toString().indexOf(" ") + 1,
                                                item.redactedAccountInfo.toString().indexOf("/"))), Integer.valueOf(item.redactedAccountInfo
                                                .toString().substring(item.redactedAccountInfo.toString().indexOf("/") + 1,
                                                        item.redactedAccountInfo.toString().length() - 1)),
                                        (long) item.paymentTransactionId.intValue());
                            else
                                ((OrderFormActivity) mContext).showAdvantagePayment(
                                        false,
                                        null,
                                        null,
                                        item.amount,
                                        item.redactedAccountInfo.toString().substring(0,
                                                item.redactedAccountInfo.toString().indexOf("\r")),
                                        Integer.valueOf(item.redactedAccountInfo.toString().substring(
                                                item.redactedAccountInfo.toString().indexOf(" ") + 1,
                                                item.redactedAccountInfo.toString().indexOf("/"))), Integer.valueOf(item.redactedAccountInfo
                                                .toString().substring(item.redactedAccountInfo.toString().indexOf("/") + 1,
                                                        item.redactedAccountInfo.toString().length() - 1)),
                                        (long) item.paymentTransactionId.intValue());
                        } else if (item.isCopyAllowed
                                && item.paymentType.toLowerCase(Locale.getDefault()).equals(
                                "EftRecord".toLowerCase(Locale.getDefault()))) {
                            Session.CopiedPayment = true;

                            Session.SubCopyPaymentType = "ach";
                            // EFT form: true, the two text parts of the redacted info and the
                            // amount, with the three card slots null.
                            if (isROS)
                                ((ROSActivity) mContext).showAdvantagePayment(
                                        true,
                                        item.redactedAccountInfo.toString().substring(0,
                                                item.redactedAccountInfo.toString().indexOf("\r")),
                                        item.redactedAccountInfo.toString().substring(
                                                item.redactedAccountInfo.toString().indexOf("\n") + 1,
                                                item.redactedAccountInfo.toString().length()), item.amount,
                                        null, null, null, (long) item.paymentTransactionId.intValue());
                            else
                                ((OrderFormActivity) mContext).showAdvantagePayment(
                                        true,
                                        item.redactedAccountInfo.toString().substring(0,
                                                item.redactedAccountInfo.toString().indexOf("\r")),
                                        item.redactedAccountInfo.toString().substring(
                                                item.redactedAccountInfo.toString().indexOf("\n") + 1,
                                                item.redactedAccountInfo.toString().length()), item.amount,
                                        null, null, null, (long) item.paymentTransactionId.intValue());
                        }
                        notifyDataSetChanged();
                    }
                });
            } else
                copyForSubscriptionLayout.setVisibility(View.GONE);
        } else {
            copyForSubscriptionLayout.setVisibility(View.GONE);
            copyLayout.setVisibility(View.GONE);
        }

        // The row's tag holds the payment id, boxed as a Long after narrowing to int.
        convertView.setTag(Long.valueOf(item.paymentTransactionId.intValue()));

        // An expanded row hides its top layout. Statuses containing ecurring: or ecline, which
        // match either capitalisation of the first letter, get the no-action layout instead of the
        // options, and a collapsed row shows only the top layout.
        if (mList != null && mList[position] != null && mList[position].isOptionToshow) {
            if (mList[position].status.contains("ecurring:") || mList[position].status.contains("ecline")) {
                noActionLayout.setVisibility(View.VISIBLE);
                optionsLayout.setVisibility(View.GONE);

            } else {
                optionsLayout.setVisibility(View.VISIBLE);
                noActionLayout.setVisibility(View.GONE);
            }

            topLayout.setVisibility(View.GONE);
        } else {
            optionsLayout.setVisibility(View.GONE);
            noActionLayout.setVisibility(View.GONE);
            topLayout.setVisibility(View.VISIBLE);

        }

        // Cash and bank drafts get fixed icons; cards and EFT records get a subscription icon when
        // the status contains ecurring: and a plain icon otherwise.
        if (mList != null && mList[position] != null) {
            if (mList[position].paymentType.equalsIgnoreCase("Cash")) {
                imageView.setImageResource(R.drawable.cash_ic);
            } else if (mList[position].paymentType.equalsIgnoreCase("BankDraft")) {
                imageView.setImageResource(R.drawable.check_ic);
            } else if (mList[position].paymentType.equalsIgnoreCase("PaymentCard")
                    && mList[position].status.contains("ecurring:")) {
                imageView.setImageResource(R.drawable.subscription_ic);
            } else if (mList[position].paymentType.equalsIgnoreCase("PaymentCard")
                    && !mList[position].status.contains("ecurring:")) {
                imageView.setImageResource(R.drawable.credit_ic);
            } else if (mList[position].paymentType.equalsIgnoreCase("EftRecord")
                    && mList[position].status.contains("ecurring:")) {
                imageView.setImageResource(R.drawable.subscription_ic2);
            } else if (mList[position].paymentType.equalsIgnoreCase("EftRecord")
                    && !mList[position].status.contains("ecurring:")) {
                imageView.setImageResource(R.drawable.check_ic);
            }
        }

        return convertView;
    }

    /**
     * Rebuilds the flags from scratch for the current mList. Cash and any type containing
     * BankDraft start as deletable; a status containing ecurring or cheduled then overrides that,
     * allowing deletion only for PaymentCard or types containing EftRecord. For example, a
     * PaymentCard with status Scheduled becomes deletable, while Cash with a recurring status does
     * not.
     */
    public void setCanBeDeletedList() {
        canBeDeletedList = new ArrayList<>();
        // Filling first gives the set calls below existing indexes to replace.
        for (int k = 0; k < mList.length; k++) {
            canBeDeletedList.add(false);
        }

        for (int i = 0; i < mList.length; i++) {
            TransactionListItem p = mList[i];
            if (p.paymentType.equalsIgnoreCase("Cash") || p.paymentType.contains("BankDraft")) {
                canBeDeletedList.set(i, true);
            } else {
                canBeDeletedList.set(i, false);
            }

            // recurring or scheduled payments can be deleted only for cards and EFT records
            if (p.status.contains("ecurring") || p.status.contains("cheduled")) {
                if (p.paymentType.equalsIgnoreCase("PaymentCard") || p.paymentType.contains("EftRecord")) {
                    canBeDeletedList.set(i, true);
                } else {
                    canBeDeletedList.set(i, false);
                }
            }
        }
    }

    /**
     * Expanding a row first collapses every row, so at most one is open; collapsing touches only
     * the given row.
     */
    public void showOption(boolean isOptionToShow, int position) {
        if (mList != null) {
            if (isOptionToShow) // collapse all if any one is expanded
            {
                for (int i = 0; i < mList.length; i++) {
                    mList[i].isOptionToshow = false;
                }
            }
            mList[position].isOptionToshow = isOptionToShow;
        }
        notifyDataSetChanged();
    }
}
