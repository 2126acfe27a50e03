/*
 * Builds the view for the connection error screen. It inflates the error layout, nests the shared
 * primary and secondary button layout inside the interaction container, and attaches the result to
 * itself. It sends the two button clicks to the presenter as cancelClicked and retryConnection.
 * After construction, the presenter fills in the reader's id, name and image through the three
 * setters.
 */
package com.paypal.paypalretailsdk.ui.errors.connectafterscan;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.paypal.paypalretailsdk.R;

public class ScanConnectErrorView extends FrameLayout implements ScanConnectErrorContract.View {

    private FrameLayout mContainerFrameLayout;

    // Card reader details
    private LinearLayout mCardReaderDetailsLayout;
    private ImageView mCardReaderImage;
    private TextView mCardReaderId;
    private TextView mCardReaderName;

    // Interactions (Buttons & Texts)
    private Context mContext;
    private LinearLayout mInteractionContainerLayout;
    private Button mCancel;
    private LinearLayout mButtonsContainer;
    private Button mConnectAgain;
    private ScanConnectErrorContract.Presenter mPresenter;


    /**
     * setPresenter runs before initLayout, so mPresenter is set before the click listeners that
     * call it are registered.
     */
    public ScanConnectErrorView(Context context, ScanConnectErrorPresenter presenter) {

        super(context);
        this.mContext = context;
        setPresenter(presenter);
        initLayout();
    }

    @Override
    public void setPresenter(ScanConnectErrorContract.Presenter presenter) {

        this.mPresenter = presenter;
    }

    // vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv  Layout Initializations vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv
    private void initLayout() {
        // Both layouts are inflated with a null parent, so the layout attributes on their root
        // elements are not applied. The views are then attached by hand with addView.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflate main container
        mContainerFrameLayout = (FrameLayout) inflater.inflate(R.layout.layout_scan_connect_error, null);
        // Card reader details
        mCardReaderDetailsLayout = mContainerFrameLayout.findViewById(R.id.card_reader_details);
        // The three detail views are looked up inside the card reader details layout, not the
        // whole container. They must be children of that layout, or these lookups return null.
        mCardReaderImage = mCardReaderDetailsLayout.findViewById(R.id.image_card_reader);
        mCardReaderId = mCardReaderDetailsLayout.findViewById(R.id.card_reader_id);
        mCardReaderName = mCardReaderDetailsLayout.findViewById(R.id.card_reader_name);
        // Card reader interactions
        mInteractionContainerLayout = mContainerFrameLayout.findViewById(R.id.container_interaction);
        // initButtons must run before addClickListeners, because mCancel and mConnectAgain are
        // null until initButtons assigns them.
        initButtons(inflater);
        addView(mContainerFrameLayout);
        addClickListeners();
    }

    private void initButtons(LayoutInflater inflater) {
        mButtonsContainer = (LinearLayout) inflater.inflate(R.layout.layout_buttons_primary_n_tertiary, null);
        // The secondary button serves as Cancel and the primary as Try again, with labels
        // replacing any text from the shared layout.
        mCancel = mButtonsContainer.findViewById(R.id.button_secondary);
        mConnectAgain = mButtonsContainer.findViewById(R.id.button_primary);
        mInteractionContainerLayout.addView(mButtonsContainer);
        mCancel.setText(R.string.sdk_cancel);
        mConnectAgain.setText(R.string.sdk_try_again);
    }

    private void addClickListeners() {

        mCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reports the cancel, and the presenter then finishes the host activity.
                mPresenter.cancelClicked();
            }
        });
        mConnectAgain.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Asks the presenter to reopen the connection flow with the same reader details.
                mPresenter.retryConnection();
            }
        });
    }

    // ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^ Layout Initializations ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^

    // Details & Interaction Decorators (Begin)
    // ========================== Card Reader Details =========================================================
    @Override
    public void setCardReaderId(String cardReaderId) {

        // The presenter passes the DEVICE_NAME argument here.
        mCardReaderId.setText(cardReaderId);
    }

    @Override
    public void setCardReaderName(String cardReaderName) {

        mCardReaderName.setText(cardReaderName);
    }

    @Override
    public void setCardReaderImage(Drawable drawable) {

        // The presenter supplies a drawable that the host activity resolves from the DEV_IMAGE_ID
        // argument.
        mCardReaderImage.setImageDrawable(drawable);
    }
}
