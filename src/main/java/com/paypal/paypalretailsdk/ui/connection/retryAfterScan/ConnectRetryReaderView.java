/*
 * Builds the connect-reader dialog as a FrameLayout. It inflates the dialog layout, hides its
 * title, puts a progress-with-label view into the interaction container and wires the X image to
 * dismiss through the presenter. The setters only push the reader id, name and image into the
 * matching views.
 */
package com.paypal.paypalretailsdk.ui.connection.retryAfterScan;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.paypal.paypalretailsdk.R;

public class ConnectRetryReaderView extends FrameLayout implements ConnectRetryReaderContract.View {

    private ConnectRetryReaderContract.Presenter mPresenter;

    private Context mContext;

    private FrameLayout mContainerFrameLayout;
    private TextView mTitleView, mCardReaderId, mCardReaderName;
    private ImageView mCardReaderImage, mCancelDialogImage;
    private LinearLayout mInteractionContainerLayout, mProgressWithDialog;

    public ConnectRetryReaderView(Context context, ConnectRetryReaderContract.Presenter presenter) {
        super(context);
        mContext = context;
        // The presenter is stored before initLayout so the cancel listener set there has a
        // presenter to call.
        setPresenter(presenter);
        initLayout();
    }

    @Override
    public void setPresenter(ConnectRetryReaderContract.Presenter presenter) {
        mPresenter = presenter;
    }

    private void initLayout() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated without a parent, so it is attached explicitly with addView at the end of
        // initLayout.
        mContainerFrameLayout = (FrameLayout) inflater.inflate(R.layout.layout_dialog_connect_reader, null);
        mTitleView = mContainerFrameLayout.findViewById(R.id.dialog_title);
        mCardReaderId = mContainerFrameLayout.findViewById(R.id.device_id);
        mCardReaderName = mContainerFrameLayout.findViewById(R.id.device_name);
        mCardReaderImage = mContainerFrameLayout.findViewById(R.id.image_reader);
        mCancelDialogImage = mContainerFrameLayout.findViewById(R.id.image_x);
        mInteractionContainerLayout = mContainerFrameLayout.findViewById(R.id.container_interaction);

        // The title stays hidden; this screen shows only the reader details and progress.
        mTitleView.setVisibility(GONE);

        initProgressView(inflater);
        initButtons();
        addView(mContainerFrameLayout);
    }

    private void initButtons() {
        mCancelDialogImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the X dismisses with cancel, which the presenter forwards to its
                // callback before finishing the activity.
                mPresenter.dismissActivity(ConnectRetryReaderContract.Presenter.DismissMode.cancel);
            }
        });

    }

    private void initProgressView(LayoutInflater inflater) {
        // Also inflated without a parent and appended to the interaction container. That container
        // must already exist, so this runs after the findViewById calls.
        mProgressWithDialog = (LinearLayout) inflater.inflate(R.layout.layout_progress_with_label, null);
        mInteractionContainerLayout.addView(mProgressWithDialog);
    }

    @Override
    public void setCardReaderImage(Drawable drawable) {
        mCardReaderImage.setImageDrawable(drawable);
    }

    @Override
    public void setCardReaderName(String cardReaderName) {
        mCardReaderName.setText(cardReaderName);
    }

    @Override
    public void setCardReaderId(String cardReaderId) {
        mCardReaderId.setText(cardReaderId);
    }
}
