/*
 * Shows the card reader scan and connect screens as fragments in one container of a transparent
 * layout. Static setters store options and callbacks before the activity is launched. onStart
 * reads the "PRESENTER_TO_OPEN" extra of the launching intent to choose the first screen, and
 * replacePresenter from BaseController swaps screens by name. Each screen reads one of three
 * static option/callback pairs: scan, connect, or scan-error. An instance counter lets onDestroy
 * clear that shared state only when the last finishing instance goes away.
 */
package com.paypal.paypalretailsdk.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.paypal.paypalretailsdk.CardReaderScanAndDiscoverOptions;
import com.paypal.paypalretailsdk.DeviceConnectorOptions;
import com.paypal.paypalretailsdk.R;
import com.paypal.paypalretailsdk.RetailSDK;
import com.paypal.paypalretailsdk.ui.connection.ConnectReaderPresenter;
import com.paypal.paypalretailsdk.ui.connection.retryAfterScan.ConnectRetryReaderPresenter;
import com.paypal.paypalretailsdk.ui.errors.bluetooth.BluetoothErrorPresenter;
import com.paypal.paypalretailsdk.ui.errors.connect.ConnectErrorPresenter;
import com.paypal.paypalretailsdk.ui.errors.connectafterscan.ScanConnectErrorPresenter;
import com.paypal.paypalretailsdk.ui.errors.scan.ScanErrorPresenter;
import com.paypal.paypalretailsdk.ui.scan.ScanReadersPresenter;

/**
 * This is the DeviceConnectionActivity class. This is responsible for displaying the screens.
 */
public class DeviceConnectionActivity extends FragmentActivity implements BaseController {
    /**
     * Options and callbacks are static so the setters can hand them over before the activity is
     * started. They are shared by every instance and read when a screen is shown.
     */
    private static final String LOG_TAG = "DeviceConnectionActivity";
    /**
     * The connect pair is read by the CONNECT_READER and CONNECTION_ERROR screens.
     */
    private static DeviceConnectorOptions mCardReaderAttributesObj;
    private static ConnectReaderPresenter.OnActivityResult mConnectCallBack;
    private static ScanReadersPresenter.OnScanResult mScanCallBack;
    /**
     * The scan pair is read only by the SCAN screen.
     */
    private static CardReaderScanAndDiscoverOptions mScanReaderAttributesObj;
    private static CardReaderScanAndDiscoverOptions mScanErrorAttributesObj;
    private static ScanReadersPresenter.OnScanResult mScanErrorCallBack;
    /**
     * This is the number of live instances, raised in onCreate and lowered in onDestroy. A
     * re-creation adds one and removes one, so the count stays balanced.
     */
    private static int mInstanceCount;


    /**
     * This method is used to set connect JSInterface
     */
    public static void setConnectJsInterfaces(DeviceConnectorOptions deviceAttrObj, ConnectReaderPresenter.OnActivityResult onActivityResult) {
        // Call this before launching with CONNECT_READER. Otherwise the presenter receives
        // whatever is stored, which is null after cleanUp.
        mCardReaderAttributesObj = deviceAttrObj;
        mConnectCallBack = onActivityResult;
    }

    /**
     * @param ScanReadersAttributes : This is the object which contains the attributes necessary
     * @param onScanResult          : callback interface
     *                              This method is used to set the device scan JSInterface
     */
    public static void setScanJsInterfaces(CardReaderScanAndDiscoverOptions ScanReadersAttributes, ScanReadersPresenter.OnScanResult onScanResult) {
        mScanReaderAttributesObj = ScanReadersAttributes;
        mScanCallBack = onScanResult;
    }

    /**
     * @param ScanReadersAttributes : This is the object which contains the attributes necessary
     * @param onScanResult          : callback interface
     *                              This method is used to set the scan error JSInterface
     */
    public static void setScanErrorJsInterfaces(CardReaderScanAndDiscoverOptions ScanReadersAttributes, ScanReadersPresenter.OnScanResult onScanResult) {
        // This pair feeds the retry, scan-connect-error, Bluetooth and no-device screens.
        mScanErrorAttributesObj = ScanReadersAttributes;
        mScanErrorCallBack = onScanResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.retail_sdk_activity_transparent);
        // The counter rises on every creation, including re-creation after a configuration change.
        mInstanceCount++;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Associate each page with the presenter, once: a screen already shown stays on return
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            // This always uses the intent that launched the activity, so after a re-creation the
            // same first screen would be chosen if the container were empty.
            attachPresenter(getIntent());
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void attachPresenter(Intent intent) {
        // The launching intent must carry this extra. A switch on a null String throws
        // NullPointerException, and any value other than SCAN or CONNECT_READER shows no screen.
        String whichScreen = intent.getStringExtra("PRESENTER_TO_OPEN");

        // No fragment transaction is started on an activity that is already closing.
        if (!isFinishing()) {
            switch (whichScreen) {
                case "SCAN":
                    ScanReadersPresenter scanReaders = ScanReadersPresenter.
                            newInstance(mScanReaderAttributesObj, mScanCallBack);
                    ActivityUtils.replaceFragment(getSupportFragmentManager(), scanReaders);
                    break;
                case "CONNECT_READER":
                    // The connection-ask event is logged only on this first-launch path, not when
                    // replacePresenter opens CONNECT_READER.
                    RetailSDK.getTrackingRouter().logEvent(this.getResources().getString(R.string.READER_CONNECTION_ASK), null);
                    ConnectReaderPresenter connectReader = ConnectReaderPresenter.
                            newInstance(mCardReaderAttributesObj, mConnectCallBack, null);
                    // The container is empty here because of the check in onStart, so adding has
                    // the same effect as replacing.
                    ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), connectReader);
                    break;
            }
        }
    }

    @Override
    public void replacePresenter(String whichScreen, Bundle bundle) {
        if (!isFinishing()) {
            switch (whichScreen) {
                case "SCAN":
                    ScanReadersPresenter scanReaders = ScanReadersPresenter.
                            newInstance(mScanReaderAttributesObj, mScanCallBack);
                    ActivityUtils.replaceFragment(getSupportFragmentManager(), scanReaders);
                    break;
                // The retry and scan error screens use the scan-error pair plus the bundle the
                // caller passes in.
                case "SCAN_RETRY_CONNECTION_AFTER_ERROR":
                    ConnectRetryReaderPresenter connectReaderRetryPresenter = ConnectRetryReaderPresenter.
                            newInstance(mScanErrorAttributesObj, mScanErrorCallBack, bundle);
                    ActivityUtils.replaceFragment(getSupportFragmentManager(), connectReaderRetryPresenter);
                    break;
                case "SCAN_CONNECT_ERROR":
                    ScanConnectErrorPresenter scanConnectError = ScanConnectErrorPresenter.
                            newInstance(mScanErrorAttributesObj, mScanErrorCallBack, bundle);
                    ActivityUtils.replaceFragment(getSupportFragmentManager(), scanConnectError);
                    break;
                case "CONNECT_READER":
                    // A null bundle makes this case do nothing, unlike attachPresenter, which
                    // opens the connect screen with null.
                    if (bundle != null) {
                        ConnectReaderPresenter connectReaderPresenter = ConnectReaderPresenter.
                                newInstance(mCardReaderAttributesObj, mConnectCallBack, bundle);
                        // This adds rather than replaces, so the screen already in the container
                        // stays underneath the new one.
                        ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), connectReaderPresenter);
                    }
                    break;
                case "BLUETOOTH_DISABLED":
                    BluetoothErrorPresenter bluetoothErrorPresenter = BluetoothErrorPresenter.
                            newInstance(mScanErrorAttributesObj, mScanErrorCallBack);
                    ActivityUtils.replaceFragment(getSupportFragmentManager(), bluetoothErrorPresenter);
                    break;
                // Unlike the other error screens, this one uses the connect pair, so its result
                // goes to the connect callback.
                case "CONNECTION_ERROR":
                    ConnectErrorPresenter connectErrorPresenter = ConnectErrorPresenter.
                            newInstance(mCardReaderAttributesObj, mConnectCallBack, bundle);
                    ActivityUtils.replaceFragment(getSupportFragmentManager(), connectErrorPresenter);
                    break;
                case "SCAN_NO_DEVICE_FOUND":
                    ScanErrorPresenter scanErrorPresenter = ScanErrorPresenter.
                            newInstance(mScanErrorAttributesObj, mScanErrorCallBack);
                    ActivityUtils.replaceFragment(getSupportFragmentManager(), scanErrorPresenter);
                    break;
            }
        }
    }

    @Override
    public Drawable getDrawableFromText(String ImageName) {
        Resources resources = getResources();
        // The name is looked up as a drawable in this app's package, for example "reader_icon"
        // becomes the id of R.drawable.reader_icon. An unknown name yields 0, and
        // ResourcesCompat.getDrawable then throws Resources.NotFoundException.
        final int resourceId = resources.getIdentifier(ImageName, "drawable",
                getPackageName());
        return ResourcesCompat.getDrawable(getResources(), resourceId, null);
    }

    /**
     * All six option and callback references are set to null, but mInstanceCount is left as is.
     * The setters must be called again before the next launch.
     */
    @Override
    public void cleanUp() {
        /** Cleanup strongly referenced objects to avoid memory leaks */
        mCardReaderAttributesObj = null;
        mScanReaderAttributesObj = null;
        mConnectCallBack = null;
        mScanCallBack = null;
        mScanErrorAttributesObj = null;
        mScanErrorCallBack = null;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Static state is cleared only when the last instance finishes. A re-created instance, or
        // a newer one started before this one is destroyed, still reads it.
        if (--mInstanceCount == 0 && isFinishing()) {
            cleanUp();
        }
    }

    // Disable the on back press
    @Override
    public void onBackPressed() {

    }

    /**
     * Both helpers skip a null fragment. They commit with commitAllowingStateLoss, which does not
     * throw after the activity state is saved, but the change can be lost if the activity is
     * restored.
     */
    static class ActivityUtils {
        /**
         * The {@code fragment} is added to the fragment container view. The operation
         * is
         * performed by the {@code fragmentManager}.
         */
        public static void addFragmentToActivity(FragmentManager fragmentManager,
                                                 Fragment fragment) {
            if (fragment != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Add stacks the fragment over whatever the container already holds.
                transaction.add(R.id.fragment_container, fragment);
                transaction.commitAllowingStateLoss();
            }
        }

        public static void replaceFragment(FragmentManager fragmentManager, Fragment fragment) {
            if (fragment != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Replace removes every fragment in the container before adding the new one.
                transaction.replace(R.id.fragment_container, fragment);
                transaction.commitAllowingStateLoss();
            }
        }
    }
}
