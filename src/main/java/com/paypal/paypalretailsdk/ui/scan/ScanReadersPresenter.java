/*
 * Fragment that runs the reader scan screen inside a DeviceConnectionActivity. When scan options
 * are present, onStart registers three observers on them, shows the scan in progress and then
 * reacts to SDK events. A discovered reader is added to the list and the view, scan completion
 * turns on refresh or switches to an error state, and connection status either finishes the
 * activity with "done" or switches to a connect error state. The options and the result callback
 * are static fields set by newInstance, and onDestroy removes the observers. Each observer moves
 * its work onto the UI thread through the parent activity.
 */
package com.paypal.paypalretailsdk.ui.scan;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.paypal.paypalretailsdk.CardReaderScanAndDiscoverOptions;
import com.paypal.paypalretailsdk.DiscoveredCardReader;
import com.paypal.paypalretailsdk.R;
import com.paypal.paypalretailsdk.RetailSDK;
import com.paypal.paypalretailsdk.RetailSDKException;
import com.paypal.paypalretailsdk.ui.DeviceConnectionActivity;

import java.util.ArrayList;
import java.util.List;

public class ScanReadersPresenter extends Fragment implements ScanReadersContract.Presenter {
    private final String LOG_TAG = ScanReadersPresenter.class.getSimpleName();
    private ScanReadersView mView;
    private DeviceConnectionActivity mParentActivity;
    private Context mContext;
    /**
     * Static, so every instance shares this list, and each onStart with options replaces it with a
     * new empty one.
     */
    public static List<DiscoveredCardReader> mDiscoveredReaders;
    public static CardReaderScanAndDiscoverOptions mScanOptions;
    public static OnScanResult mScanCallBack;
    public DiscoveredCardReader mSelectedCardReaderFromList;

    /**
     * Options and callback are stored statically instead of in fragment arguments, so a later call
     * overwrites them for any instance that already exists.
     */
    public static ScanReadersPresenter newInstance(CardReaderScanAndDiscoverOptions scanOptions, OnScanResult cb) {
        mScanOptions = scanOptions;
        mScanCallBack = cb;
        return new ScanReadersPresenter();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast requires the host to be a DeviceConnectionActivity; any other activity throws
        // ClassCastException here.
        mParentActivity = (DeviceConnectionActivity) activity;
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built with mParentActivity, so onAttach must have run first; the inflater
        // passed in is not used.
        mView = new ScanReadersView(mParentActivity, this);
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // With null options no observers are registered and no scan UI is shown; the device
        // manager is asked to search and connect, and the activity is told to replace this
        // presenter with the SCAN state.
        if(mScanOptions != null) {
            mDiscoveredReaders = new ArrayList<>();
            mScanOptions.addOnCardReaderDiscoveredObserver(onCardReaderDiscoveredObserver);
            mScanOptions.addOnScanCompleteObserver(onScanCompleteObserver);
            mScanOptions.addOnConnectionStatusObserver(connectionStatusObserver);
            mScanOptions.onAddedObserver();
            scanForDevices();
        } else {
            // If scanOptions is null, search and connect without a callback
            RetailSDK.getDeviceManager().searchAndConnectWithoutCallback();
            mParentActivity.replacePresenter("SCAN",null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void scanForDevices() {
        // Only shows the spinner; this method makes no SDK call of its own.
        mView.showScanInProgress();
    }

    @Override
    public void redoScan() {
        // Closes the activity first, then reports "scan" to the callback. As in dismissActivity,
        // the callback is optional.
        RetailSDK.getTrackingRouter().logEvent(getResources().getString(R.string.READER_FIND_REFRESH_CLICKED),null);
        mParentActivity.finish();
        if (null != mScanCallBack) {
            mScanCallBack.doAction(ScanMode.refresh.toString());
        }
    }

    @Override
    public Drawable getDrawableForImage(String imageName) {
        Resources res = getResources();
        // getIdentifier returns 0 when no drawable with that name exists in the app package, and
        // ResourcesCompat.getDrawable throws Resources.NotFoundException for id 0.
        int resourceId = res.getIdentifier(imageName, "drawable", mContext.getPackageName());
        return ResourcesCompat.getDrawable(res, resourceId, null);
    }

    @Override
    public void connectToReader(final DiscoveredCardReader paymentDevice) {
        RetailSDK.getTrackingRouter().logEvent(getResources().getString(R.string.READER_FIND_CONNECT_CLICKED),null);
        // Kept so that a failed connection can fill the error state with this reader's id,
        // description and image id.
        mSelectedCardReaderFromList = paymentDevice;
            // The result comes back later through connectionStatusObserver, not from this call.
            mScanOptions.connectToCardReader(paymentDevice.getReaderId());
    }

    @Override
    public void dismissActivity(ScanMode scanMode) {
        // The callback runs before finish here, which is the reverse of the order in redoScan and
        // in the success path of connectionStatusObserver.
        if (null != mScanCallBack) {
            mScanCallBack.doAction(scanMode.toString());
        }
        mParentActivity.finish();
    }


    /**
     * Every completion stops the spinner and shows refresh; only a non-null error also moves the
     * activity to an error state.
     */
    private CardReaderScanAndDiscoverOptions.OnScanCompleteObserver onScanCompleteObserver = new CardReaderScanAndDiscoverOptions.OnScanCompleteObserver() {
        @Override
        public void onScanComplete(final RetailSDKException error) {
            mParentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mView.showScanComplete();
                    mView.activateRefresh();
                    if(error != null) {
                        // Default state for any failure. Only code "6" (compared ignoring case,
                        // with a null code skipped) is reported to the callback as
                        // bluetoothDisabled and mapped to BLUETOOTH_DISABLED. For example, code
                        // "6" gives the callback "bluetoothDisabled" and the state
                        // BLUETOOTH_DISABLED, while code "3" gives no callback and the state
                        // SCAN_NO_DEVICE_FOUND.
                        String errorState = "SCAN_NO_DEVICE_FOUND";
                        if(error.getCode() != null && error.getCode().equalsIgnoreCase("6")) {
                            if (null != mScanCallBack) {
                                mScanCallBack.doAction(ScanMode.bluetoothDisabled.toString());
                            }
                            errorState = "BLUETOOTH_DISABLED";
                        }
                        // Passes the current options and callback to the activity's static setter
                        // before the state switch.
                        DeviceConnectionActivity.setScanErrorJsInterfaces(mScanOptions,mScanCallBack);
                        // Replace the current Presenter with the error state
                        mParentActivity.replacePresenter(errorState,null);
                    }
                }
            });
        }
    };

    private CardReaderScanAndDiscoverOptions.OnCardReaderDiscoveredObserver onCardReaderDiscoveredObserver = new CardReaderScanAndDiscoverOptions.OnCardReaderDiscoveredObserver() {
        @Override
        public void onCardReaderDiscovered(final DiscoveredCardReader device) {
            mParentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null discovery is dropped. The presenter list and the view list are
                    // appended together with no duplicate check, so a reader reported twice
                    // appears twice.
                    if (device != null) {
                        mDiscoveredReaders.add(device);
                        mView.onPaymentDeviceFound(device);
                    }
                }
            });
        }
    };

    private CardReaderScanAndDiscoverOptions.OnConnectionStatusObserver connectionStatusObserver = new CardReaderScanAndDiscoverOptions.OnConnectionStatusObserver() {
        @Override
        public void onConnectionStatus(final RetailSDKException e, DiscoveredCardReader device) {
            mParentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null exception means the connection succeeded.
                    if (e == null) {
                        // Connected; Invoke dismiss
                        mParentActivity.finish();
                        if (null != mScanCallBack) {
                            mScanCallBack.doAction(ScanMode.done.toString());
                        }
                    } else {
                        // A failure with no reader selected from the list is ignored, and the
                        // screen stays as it is.
                        if (mSelectedCardReaderFromList != null) {
                            Bundle cardReader = new Bundle();
                            // DEVICE_NAME carries the reader id, not the description; the
                            // description goes under DEVICE_DESCRIPTION.
                            cardReader.putString("DEVICE_NAME",
                                    mSelectedCardReaderFromList.getReaderId());
                            cardReader.putString("DEVICE_DESCRIPTION",
                                    mSelectedCardReaderFromList.getReaderDescription());
                            cardReader.putString("DEV_IMAGE_ID",
                                    mSelectedCardReaderFromList.getReaderImgId());
                            DeviceConnectionActivity.setScanErrorJsInterfaces(mScanOptions,mScanCallBack);
                            // Replace the current Presenter with the connect error state
                            mParentActivity.replacePresenter("SCAN_CONNECT_ERROR",cardReader);
                        }
                    }
                }
            });
        }
    };

    public interface OnScanResult {
        void doAction(String scanMode);
    }

    /**
     * Fragment needs a public no-argument constructor so the system can recreate it.
     */
    public ScanReadersPresenter() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Observers are removed only here, not in onStop, so they keep firing while the fragment
        // is stopped but not yet destroyed.
        if(mScanOptions != null) {
            mScanOptions.removeOnCardReaderDiscoveredObserver(onCardReaderDiscoveredObserver);
            mScanOptions.removeOnScanCompleteObserver(onScanCompleteObserver);
            mScanOptions.removeOnConnectionStatusObserver(connectionStatusObserver);
        }
        if (mDiscoveredReaders != null) {
            // Clears the shared static list, which empties it for anything else that holds a
            // reference to it.
            mDiscoveredReaders.clear();
        }
    }
}
