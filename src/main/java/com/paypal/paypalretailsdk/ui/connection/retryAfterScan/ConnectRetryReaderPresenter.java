/*
 * Shows a progress dialog for one card reader, starts the connection to it and then reacts to the
 * result. newInstance stores the scan options and callback in static fields and the reader details
 * in the fragment arguments. onCreateView builds the view from those arguments and calls
 * connectToCardReader with the DEVICE_NAME entry. A connection status observer is registered in
 * onStart and removed in onDestroy. On success it finishes the activity with done; on error it
 * hands the same reader details to the SCAN_CONNECT_ERROR presenter.
 */
package com.paypal.paypalretailsdk.ui.connection.retryAfterScan;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.paypal.paypalretailsdk.CardReaderScanAndDiscoverOptions;
import com.paypal.paypalretailsdk.DiscoveredCardReader;
import com.paypal.paypalretailsdk.RetailSDKException;
import com.paypal.paypalretailsdk.ui.DeviceConnectionActivity;
import com.paypal.paypalretailsdk.ui.scan.ScanReadersPresenter;

public class ConnectRetryReaderPresenter extends Fragment implements ConnectRetryReaderContract.Presenter {

    /**
     * These fields are static, so every instance shares the options and callback from the latest
     * newInstance call. They must be set before onCreateView or onStart runs.
     */
    public static ScanReadersPresenter.OnScanResult mCallback = null;
    public static CardReaderScanAndDiscoverOptions mOptions = null;

    private DeviceConnectionActivity mParentActivity;
    private ConnectRetryReaderView mView;

    public static ConnectRetryReaderPresenter newInstance(final CardReaderScanAndDiscoverOptions options, final ScanReadersPresenter.OnScanResult callback, Bundle bundle) {
        ConnectRetryReaderPresenter mConnectRetryReaderPresenter = new ConnectRetryReaderPresenter();
        mConnectRetryReaderPresenter.setArguments(bundle);
        mCallback = callback;
        mOptions = options;
        return mConnectRetryReaderPresenter;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a DeviceConnectionActivity; any other activity makes this cast throw
        // ClassCastException.
        mParentActivity = (DeviceConnectionActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = new ConnectRetryReaderView(mParentActivity, this);
        decorateView();

        //Connect to device
        final String deviceId = getArguments().getString("DEVICE_NAME");
        // Starts the connection attempt as soon as the view is built; its outcome arrives through
        // onConnectionStatusObserver.
        mOptions.connectToCardReader(deviceId);

        return mView;
    }

    private void decorateView() {
        mView.setCardReaderId(getArguments().getString("DEVICE_NAME"));
        mView.setCardReaderImage(mParentActivity.getDrawableFromText(getArguments().getString("DEV_IMAGE_ID")));
        mView.setCardReaderName(getArguments().getString("DEVICE_DESCRIPTION"));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        mOptions.addOnConnectionStatusObserver(onConnectionStatusObserver);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mOptions.removeOnConnectionStatusObserver(onConnectionStatusObserver);
    }

    private CardReaderScanAndDiscoverOptions.OnConnectionStatusObserver onConnectionStatusObserver = new CardReaderScanAndDiscoverOptions.OnConnectionStatusObserver() {
        @Override
        public void onConnectionStatus(final RetailSDKException error, final DiscoveredCardReader device) {
            // Moves the handling onto the UI thread, since it either finishes the activity or
            // replaces the fragment.
            mParentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (error == null) {
                        dismissActivity(DismissMode.done);
                    } else {
                        // On any error, copies the three reader entries unchanged so the error
                        // screen shows the same reader. The shared options and callback are passed
                        // on before the swap.
                        Bundle bundle = new Bundle();
                        bundle.putString("DEVICE_NAME", getArguments().getString("DEVICE_NAME"));
                        bundle.putString("DEVICE_DESCRIPTION", getArguments().getString("DEVICE_DESCRIPTION"));
                        bundle.putString("DEV_IMAGE_ID", getArguments().getString("DEV_IMAGE_ID"));

                        DeviceConnectionActivity.setScanErrorJsInterfaces(mOptions, mCallback);
                        mParentActivity.replacePresenter("SCAN_CONNECT_ERROR", bundle);
                    }
                }
            });
        }
    };

    @Override
    public void dismissActivity(DismissMode action) {
        // The callback is optional. When it is set, it receives "cancel" or "done" from
        // DismissMode.toString, and the activity finishes either way.
        if (mCallback != null)
            mCallback.doAction(action.toString());
        mParentActivity.finish();
    }
}
