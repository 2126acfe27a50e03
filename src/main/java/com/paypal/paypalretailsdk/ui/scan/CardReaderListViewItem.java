/*
 * Builds one row of the card reader list by inflating a row layout into this LinearLayout and
 * keeping references to its child views. Setters fill in the reader id, name and image, and toggle
 * the status parts of the row: the image against a spinner, and the in-use and connecting labels.
 * The adapter in ScanReadersView creates these rows and fills them for each reader, and a tapped
 * row is switched to its connecting state.
 */
package com.paypal.paypalretailsdk.ui.scan;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.paypal.paypalretailsdk.R;

public class CardReaderListViewItem extends LinearLayout {
    private Context mContext;
    private View mContainerView;

    //UI elements
    private ImageView mImageView;
    private TextView mCardReaderID;
    private TextView mCardReaderInUse;
    private TextView mCardReaderName;
    private ProgressBar mProgressSpinner;
    private TextView mCardReaderConnectingStatus;

    public CardReaderListViewItem(Context context) {
        super(context);

        mContext = context;

        initLayout();
    }

    private void initLayout() {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // A null parent means the root layout params of the row layout are not applied; the
        // inflated view becomes a child only through addView below.
        mContainerView = layoutInflater.inflate(R.layout.layout_listitem_card_reader, null);
        mImageView = mContainerView.findViewById(R.id.image_card_reader);
        mCardReaderID = mContainerView.findViewById(R.id.card_reader_id);
        mCardReaderName = mContainerView.findViewById(R.id.card_reader_name);
        mProgressSpinner = mContainerView.findViewById(R.id.progress_spinner);
        mCardReaderConnectingStatus = mContainerView.findViewById(R.id.card_reader_connecting);
        mCardReaderInUse = mContainerView.findViewById(R.id.card_reader_in_use);

        addView(mContainerView);
    }

    /**
     * True shows the spinner in place of the reader image, and false restores the image; the two
     * views always get opposite visibilities.
     */
    public void switchConnectionProgressBar(boolean select) {
        mImageView.setVisibility(select ? View.GONE : View.VISIBLE);
        mProgressSpinner.setVisibility(select ? View.VISIBLE : View.GONE);
    }

    public void setCardReaderImage(Drawable imgDrawable) {
        mImageView.setImageDrawable(imgDrawable);
    }

    public void setCardReaderID(String cardReaderID) {
        mCardReaderID.setText(cardReaderID);
    }

    public void setCardReaderName(String cardReaderName) {
        mCardReaderName.setText(cardReaderName);
    }

    public void showReaderInUseText() {
        mCardReaderInUse.setVisibility(View.VISIBLE);
    }

    public void hideReaderInUseText() {
        mCardReaderInUse.setVisibility(View.GONE);
    }

    /**
     * Hiding the in-use label here means a row being connected never shows both status labels at
     * once.
     */
    public void showConnectingStatusText() {
        mCardReaderConnectingStatus.setVisibility(View.VISIBLE);
        hideReaderInUseText();
    }
}
