/*
 * Binds record-of-sale entries into list rows that show date, name, address, phone and email. Taps
 * on the address, phone and email open map navigation, a dial, SMS or copy menu, and a mail
 * composer. The five row buttons share one click handler, which reads the entry stored in the
 * tapped button's tag and passes the view and entry to the owner's OnROSClickListener. Filtering
 * copies the current list into mOriginalValues on first use, keeps entries whose search string
 * contains the lowercased query, and publishes the matches through setmObjects without dropping
 * that copy.
 */
package com.alrevel.data.adapters;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.alrevel.R;
import com.alrevel.data.json.RecordOfSaleInfos;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ROSUserListAdapter extends ArrayAdapter<RecordOfSaleInfos>
        implements View.OnClickListener {

    /**
     * Created lazily by getFilter and reused afterwards.
     */
    private android.widget.Filter filter;
    /**
     * Unfiltered copy that every filter pass searches; null means the next pass copies mObjects
     * again.
     */
    private ArrayList<RecordOfSaleInfos> mOriginalValues;
    /**
     * Guards copies of mOriginalValues, because Filter runs performFiltering on a worker thread.
     */
    private Object mLock = new Object();
    /**
     * Holds the list last given to setmObjects; after a filter pass this is the filtered list.
     */
    private ArrayList<RecordOfSaleInfos> mObjects;
    private OnROSClickListener onROSClickListener;
    private LayoutInflater inflater;
    /**
     * Last query recorded by performFiltering, with null stored as an empty string.
     */
    private String prefix = "";

    /**
     * A null list is ignored and the rows stay as they were. Passing true discards the unfiltered
     * copy so the next filter pass copies this new list; publishResults passes false so filtered
     * results never replace the full copy.
     */
    public void setmObjects(ArrayList<RecordOfSaleInfos> mObjects, boolean needsToClearFilter) {
        if (mObjects == null) {
            return;
        }
        if (needsToClearFilter) {
            mOriginalValues = null;
        }
        this.mObjects = mObjects;
        this.clear();
        this.addAll(mObjects);
    }

    /**
     * Resource id 0 is passed because getView inflates its own row layout; rows stay empty until
     * setmObjects is called.
     */
    public ROSUserListAdapter(Context context, OnROSClickListener onROSClickListener) {
        super(context, 0);
        this.onROSClickListener = onROSClickListener;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Seeds the rows straight from the array, without a click listener.
     */
    public ROSUserListAdapter(Context context, RecordOfSaleInfos[] listInfos) {
        super(context, 0, listInfos);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Button listeners are attached only when a row is inflated. Recycled rows keep them, and
        // setTag below refreshes which entry each button reports.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_row_roslist, null);
            convertView.findViewById(R.id.btnAddNewItem).setOnClickListener(this);
            convertView.findViewById(R.id.btnReciept).setOnClickListener(this);
            convertView.findViewById(R.id.btnDelivery).setOnClickListener(this);
            convertView.findViewById(R.id.btnView).setOnClickListener(this);
            convertView.findViewById(R.id.btnPayment).setOnClickListener(this);
        }
        // Runs on every bind; otherwise a recycled row's buttons would report the entry it showed
        // before.
        setTag(convertView, getItem(position));
        TextView txtDate = convertView.findViewById(R.id.txtDate);
        txtDate.setText(getItem(position).getDateString());
        TextView txtName = convertView.findViewById(R.id.txtName);
        txtName.setText(getItem(position).getNameString());
        txtName.setTypeface(Typeface.createFromAsset(getContext().getAssets(),"fonts/Lato-Bol.ttf"));
        TextView txtAdd = convertView.findViewById(R.id.txtAddress);
        txtAdd.setText(getItem(position).getAddress());
        txtAdd.setOnClickListener(v->{
            try {
                // The address is URI-encoded into a navigation query, so "12 Main St" becomes
                // "12%20Main%20St". The catch shows a toast when no installed app handles the
                // intent.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q="
                        + Uri.encode(getItem(position).getAddress())));
                getContext().startActivity(intent);

            } catch (Exception ex) {
                Toast.makeText(getContext(), R.string.error_no_application, Toast.LENGTH_SHORT)
                        .show();
            }
        });
        TextView txtNumber = convertView.findViewById(R.id.txtNumber);
        // The phone view is hidden when the number is empty, so a recycled row never shows an
        // earlier entry's number.
        if (!TextUtils.isEmpty(getItem(position).customerPhoneNumber)) {
            txtNumber.setVisibility(View.VISIBLE);
            txtNumber.setText(getItem(position).customerPhoneNumber);
            txtNumber.setOnClickListener(v->{
                PopupMenu popup = new PopupMenu(getContext(), txtNumber);
                popup.getMenuInflater()
                        .inflate(R.menu.number_pop, popup.getMenu());
                popup.setOnMenuItemClickListener(item -> {
                    // Menu items are told apart by comparing their titles with string resources;
                    // any other item falls through to the copy branch.
                    if (TextUtils.equals(item.getTitle(), getContext().getString(R.string.call))) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + getItem(position).customerPhoneNumber));
                            getContext().startActivity(intent);
                        } catch (Exception ex) {
                            Toast.makeText(getContext(), R.string.error_no_application, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else if (TextUtils.equals(item.getTitle(), getContext().getString(R.string.text))) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_SENDTO);
                            intent.setData(Uri.parse("smsto:" + getItem(position).customerPhoneNumber));               // This ensures only SMS apps respond
                            getContext().startActivity(intent);
                        } catch (Exception ex) {
                            Toast.makeText(getContext(), R.string.error_no_application, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else {
                        try {
                            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            // Copies the raw number as plain text with the label "text".
                            ClipData clip = ClipData.newPlainText("text", getItem(position).customerPhoneNumber);
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(getContext(), "Copied", Toast.LENGTH_SHORT)
                                    .show();
                        } catch (Exception ex) {
                            Toast.makeText(getContext(), R.string.error_no_application, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                    return true;
                });

                popup.show();//showing popup menu
            });
        } else {
            txtNumber.setVisibility(View.GONE);
        }

        TextView txtEmail = convertView.findViewById(R.id.txtEmail);
        // Same pattern as the phone view: hidden when empty, otherwise tapping opens a mailto
        // composer.
        if (!TextUtils.isEmpty(getItem(position).customerEmail)) {
            txtEmail.setVisibility(View.VISIBLE);
            txtEmail.setText(getItem(position).customerEmail);
            txtEmail.setOnClickListener(v->{
                try {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:" + getItem(position).customerEmail));
                    getContext().startActivity(intent);
                } catch (Exception ex) {
                    Toast.makeText(getContext(), R.string.error_no_application, Toast.LENGTH_SHORT)
                            .show();
                }
            });
        } else {
            txtEmail.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Colours each case-insensitive match of textToBold black rather than changing the weight.
     * textToBold is compiled as a regular expression, so characters such as '.' or '(' act as
     * regex syntax. A blank or whitespace-only value returns the text unchanged. For "Anna Banana"
     * with "an", spans cover [0,2), [6,8) and [8,10).
     */
    public static SpannableStringBuilder makeSectionOfTextBold(String text, String textToBold) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        if (textToBold.length() > 0 && !textToBold.trim().equals("")) {
            Pattern pattern = Pattern.compile(textToBold, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(text);

            while (matcher.find())
                builder.setSpan(new ForegroundColorSpan(Color.BLACK), matcher.start(), matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        return builder;
    }

    /**
     * Stores the entry on all five buttons so onClick can recover it from whichever button is
     * tapped.
     */
    private void setTag(View convertView, RecordOfSaleInfos recordOfSaleInfo) {
        convertView.findViewById(R.id.btnReciept).setTag(recordOfSaleInfo);
        convertView.findViewById(R.id.btnAddNewItem).setTag(recordOfSaleInfo);
        convertView.findViewById(R.id.btnDelivery).setTag(recordOfSaleInfo);
        convertView.findViewById(R.id.btnView).setTag(recordOfSaleInfo);
        convertView.findViewById(R.id.btnPayment).setTag(recordOfSaleInfo);
    }

    @Override
    public android.widget.Filter getFilter() {
        // The single filter instance keeps all its state in the adapter's fields.
        if (filter == null)
            filter = new ArrayFilter();

        return filter;
    }

    @Override
    public void onClick(View v) {
        // Relies on the tag set in setTag during getView.
        RecordOfSaleInfos recordOfSaleInfos = (RecordOfSaleInfos) v.getTag();
        onROSClickListener.onROSClick(v, recordOfSaleInfos);
    }

    /**
     * Implemented by the owner to handle row button taps, receiving the tapped view and its entry.
     */
    public interface OnROSClickListener {
        void onROSClick(View v, RecordOfSaleInfos recordOfSaleInfo);
    }

    private class ArrayFilter extends android.widget.Filter {

        /**
         * Defers entirely to the base conversion.
         */
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return super.convertResultToString(resultValue);
        }

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            // Records the query on the adapter before filtering.
            ROSUserListAdapter.this.prefix = prefix == null ? "" : prefix.toString();
            FilterResults results = new FilterResults();

            // The copy is taken on the first pass after construction or after setmObjects(...,
            // true). Later passes search this copy rather than the previous result, so widening a
            // query brings entries back.
            if (mOriginalValues == null) {
                synchronized (mLock) {
                    mOriginalValues = new ArrayList<>(mObjects);
                }
            }

            if (prefix != null && prefix.length() != 0) {
                // Both sides are lowercased with the default locale, which makes the match
                // case-insensitive.
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<RecordOfSaleInfos> values;
                synchronized (mLock) {
                    values = new ArrayList<>(mOriginalValues);
                }

                final int count = values.size();
                final ArrayList<RecordOfSaleInfos> newValues = new ArrayList<>();

                for (int i = 0; i < count; i++) {
                    final RecordOfSaleInfos value = values.get(i);
                    final String valueText = value.getSearchString().toLowerCase();

                    // Both branches add the entry the same way, so this is a plain substring match
                    // that keeps the original order. A search string "joanne smith" with query
                    // "ANN" becomes "ann" and is kept.
                    if (valueText.startsWith(prefixString)) {
                        newValues.add(value);
                    } else if (valueText.contains(prefixString)){
                        newValues.add(value);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            } else {
                synchronized (mLock) {
                    ArrayList<RecordOfSaleInfos> list = new ArrayList<>(mOriginalValues);
                    results.values = list;
                    results.count = list.size();
                }
            }
            return results;
        }

        /**
         * Runs on the UI thread and passes false so the unfiltered copy survives for later
         * queries.
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            //noinspection unchecked
            setmObjects((ArrayList<RecordOfSaleInfos>) results.values, false);
        }
    }
}
