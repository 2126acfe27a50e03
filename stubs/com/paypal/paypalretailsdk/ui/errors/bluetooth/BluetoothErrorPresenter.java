package com.paypal.paypalretailsdk.ui.errors.bluetooth;

import androidx.fragment.app.Fragment;

import com.paypal.paypalretailsdk.CardReaderScanAndDiscoverOptions;
import com.paypal.paypalretailsdk.ui.scan.ScanReadersPresenter;

/**
 * Stand-in for the SDK's "Bluetooth is off" screen ("BLUETOOTH_DISABLED", scan error code "6"),
 * which the stand-in reader never reports: only its factory, so DeviceConnectionActivity compiles.
 */
public class BluetoothErrorPresenter extends Fragment {

    public static BluetoothErrorPresenter newInstance(CardReaderScanAndDiscoverOptions options, ScanReadersPresenter.OnScanResult callback) {
        return new BluetoothErrorPresenter();
    }
}
