package com.paypal.paypalretailsdk.ui.errors.scan;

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

/**
 * Error screen shown when a scan fails. Unlike the connect error screen, it uses no arguments
 * bundle.
 */
public class ScanErrorPresenter extends Fragment implements ScanErrorContract.Presenter {

    private ScanErrorView mView;
    private DeviceConnectionActivity mParentActivity;
    private Context mContext;

    /**
     * Static and shared across instances. newInstance overwrites these fields and onDestroy sets
     * them to null, unless the screen is being re-created.
     */
    public static ScanReadersPresenter.OnScanResult mScanCallBack;
    public static CardReaderScanAndDiscoverOptions mScanOptions;


    public static ScanErrorPresenter newInstance(CardReaderScanAndDiscoverOptions scanOptions, ScanReadersPresenter.OnScanResult scanCallBack) {
        ScanErrorPresenter scanErrorPresenter = new ScanErrorPresenter();
        mScanCallBack = scanCallBack;
        mScanOptions = scanOptions;
        return scanErrorPresenter;
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        mParentActivity = (DeviceConnectionActivity) activity;
        mContext = activity;

    }


    // ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^ Fragment Life Cycle Methods  ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = new ScanErrorView(mParentActivity, this);
        return mView;
    }

    @Override
    public void onStart() {

        super.onStart();
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    // vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv Fragment Life Cycle Methods  vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv

    // ======================== Basic Presenter methods ==========================================================
    @Override
    public void cancelClicked() {

        // The callback is optional. The activity is finished whether or not it is set.
        if (mScanCallBack != null) {
            // Invoke the callback so that the app can do clean up
            mScanCallBack.doAction(ScanReadersContract.Presenter.ScanMode.cancel.toString());
        }
        mParentActivity.finish();
    }

    @Override
    public void scanForMoreReaders() {

        // Hands the options and callback to the activity before switching screens, because this
        // fragment's onDestroy nulls the static copies.
        DeviceConnectionActivity.setScanJsInterfaces(mScanOptions, mScanCallBack);
        mParentActivity.replacePresenter("SCAN", null);
    }

    @Override
    public void dismissActivity() {

        mParentActivity.finish();
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Releases the class-wide references once the screen is destroyed for good; a screen that
        // is re-created after a configuration change still reads them.
        if (!requireActivity().isChangingConfigurations()) {
            mScanOptions = null;
            mScanCallBack = null;
        }
    }
}
