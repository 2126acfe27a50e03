package com.paypal.paypalretailsdk.ui.connection;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.paypal.paypalretailsdk.DeviceConnectorOptions;

/**
 * Stand-in for the SDK's "connect this reader?" screen ("CONNECT_READER"), which the app never
 * opens: only its factory, so DeviceConnectionActivity compiles.
 */
public class ConnectReaderPresenter extends Fragment {

    public interface OnActivityResult {
    }

    public static ConnectReaderPresenter newInstance(DeviceConnectorOptions options, OnActivityResult callback, Bundle arguments) {
        ConnectReaderPresenter presenter = new ConnectReaderPresenter();
        presenter.setArguments(arguments);
        return presenter;
    }
}
