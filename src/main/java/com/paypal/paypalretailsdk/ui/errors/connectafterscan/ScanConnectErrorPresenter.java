/*
 * Builds the fragment for the screen shown when connecting to a reader found by a scan fails, and
 * lets the user cancel or retry. newInstance puts the scan options and callback in static fields
 * and the device details in the arguments bundle. onAttach keeps the host activity, and
 * onCreateView builds a ScanConnectErrorView and fills it from those arguments. The view's buttons
 * call cancelClicked, which notifies the callback and finishes the activity, or retryConnection,
 * which hands the same device details back to the host activity.
 */
package com.paypal.paypalretailsdk.ui.errors.connectafterscan;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.paypal.paypalretailsdk.CardReaderScanAndDiscoverOptions;
import com.paypal.paypalretailsdk.ui.DeviceConnectionActivity;
import com.paypal.paypalretailsdk.ui.scan.ScanReadersContract;
import com.paypal.paypalretailsdk.ui.scan.ScanReadersPresenter;

public class ScanConnectErrorPresenter extends Fragment implements ScanConnectErrorContract.Presenter {

    private ScanConnectErrorView mView;
    private DeviceConnectionActivity mParentActivity;
    private Context mContext;
    /**
     * Static, so every call to newInstance overwrites these values for all instances of this
     * screen.
     */
    public static CardReaderScanAndDiscoverOptions mScanOptions;
    public static ScanReadersPresenter.OnScanResult mScanCallBack;


    /**
     * The arguments bundle must hold DEVICE_NAME, DEVICE_DESCRIPTION and DEV_IMAGE_ID, because
     * decorateCardReaderInfo and retryConnection read those keys from it.
     */
    public static ScanConnectErrorPresenter newInstance(CardReaderScanAndDiscoverOptions scanOptions, ScanReadersPresenter.OnScanResult scanResult
            , Bundle arguments) {
        ScanConnectErrorPresenter connectPresenter = new ScanConnectErrorPresenter();
        mScanOptions = scanOptions;
        mScanCallBack = scanResult;
        connectPresenter.setArguments(arguments);
        return connectPresenter;
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        // The cast fails with a ClassCastException if this fragment is hosted by any other
        // activity type.
        mParentActivity = (DeviceConnectionActivity) activity;
        mContext = activity;
    }


    // ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^ Fragment Life Cycle Methods  ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mParentActivity is already set here because onAttach runs before onCreateView in the
        // fragment lifecycle.
        mView = new ScanConnectErrorView(mParentActivity, this);
        // Setup card reader appearance
        decorateCardReaderInfo();
        return mView;
    }

    @Override
    public void onStart() {

        super.onStart();
    }

    // vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv Fragment Life Cycle Methods  vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv

    // ======================== Basic Presenter methods ==========================================================
    // ============= Decorators for screen appearance ==================
    private void decorateCardReaderInfo() {
        // DEVICE_NAME is shown in the id field and DEVICE_DESCRIPTION in the name field.
        mView.setCardReaderId(getArguments().getString("DEVICE_NAME"));
        mView.setCardReaderImage(mParentActivity.getDrawableFromText(getArguments().getString("DEV_IMAGE_ID")));
        mView.setCardReaderName(getArguments().getString("DEVICE_DESCRIPTION"));
    }

    // ======================== Lifecycle methods ==========================================================
    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void dismissActivity() {

        mParentActivity.finish();
    }

    @Override
    public void cancelClicked() {

        // The activity is finished whether or not a callback was registered.
        if (mScanCallBack != null) {
            // Invoke the callback so that the app can do clean up
            mScanCallBack.doAction(ScanReadersContract.Presenter.ScanMode.cancel.toString());
        }
        mParentActivity.finish();
    }

    @Override
    public void retryConnection() {

        // Copies only the three device keys into a new bundle, and the next screen receives that
        // bundle.
        Bundle arguments = new Bundle();
        arguments.putString("DEVICE_NAME", getArguments().getString("DEVICE_NAME"));
        arguments.putString("DEVICE_DESCRIPTION", getArguments().getString("DEVICE_DESCRIPTION"));
        arguments.putString("DEV_IMAGE_ID", getArguments().getString("DEV_IMAGE_ID"));
        mParentActivity.replacePresenter("SCAN_RETRY_CONNECTION_AFTER_ERROR", arguments);
    }
}
