/*
 * Builds the view for the screen shown when scanning for readers fails. It inflates the scan error
 * layout and nests the shared primary and secondary button layout inside its interaction
 * container. Cancel calls the presenter's cancelClicked, and Try again calls scanForMoreReaders.
 * Unlike the connection error view, it shows no reader details.
 */
package com.paypal.paypalretailsdk.ui.errors.scan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.paypal.paypalretailsdk.R;

public class ScanErrorView extends FrameLayout implements ScanErrorContract.View {

    private FrameLayout mContainerFrameLayout;

    // Interactions (Buttons & Texts)
    private Context mContext;
    private LinearLayout mInteractionContainerLayout;
    private Button mCancel;
    private LinearLayout mButtonsContainer;
    private Button mTryAgain;
    private ScanErrorContract.Presenter mPresenter;


    public ScanErrorView(Context context, ScanErrorPresenter presenter) {

        super(context);
        this.mContext = context;
        // The presenter is stored before initLayout, so it is set before the listeners that call
        // it are registered.
        setPresenter(presenter);
        initLayout();
    }

    @Override
    public void setPresenter(ScanErrorContract.Presenter presenter) {

        this.mPresenter = presenter;
    }

    // vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv  Layout Initializations vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv
    private void initLayout() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflate main container
        mContainerFrameLayout = (FrameLayout) inflater.inflate(R.layout.layout_scan_error, null);

        mInteractionContainerLayout = mContainerFrameLayout.findViewById(R.id.container_interaction);
        // initButtons must run before addClickListeners, because the buttons stay null until it
        // assigns them.
        initButtons(inflater);
        addView(mContainerFrameLayout);
        addClickListeners();
    }

    private void initButtons(LayoutInflater inflater) {
        // The same button layout as the connection error screen: the secondary button is Cancel
        // and the primary is Try again.
        mButtonsContainer = (LinearLayout) inflater.inflate(R.layout.layout_buttons_primary_n_tertiary, null);
        mCancel = mButtonsContainer.findViewById(R.id.button_secondary);
        mTryAgain = mButtonsContainer.findViewById(R.id.button_primary);
        mInteractionContainerLayout.addView(mButtonsContainer);
        mCancel.setText(R.string.sdk_cancel);
        mTryAgain.setText(R.string.sdk_try_again);
    }

    private void addClickListeners() {

        mCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                mPresenter.cancelClicked();
            }
        });
        mTryAgain.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Restarts the scan through the presenter instead of retrying a single connection.
                mPresenter.scanForMoreReaders();
            }
        });
    }

    // ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^ Layout Initializations ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
}
