package com.paypal.paypalretailsdk.ui.errors.connect;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.paypal.paypalretailsdk.DeviceConnectorOptions;
import com.paypal.paypalretailsdk.ui.connection.ConnectReaderPresenter;

/**
 * Stand-in for the SDK's connect error screen ("CONNECTION_ERROR"), which nothing requests: only
 * its factory, so DeviceConnectionActivity compiles.
 */
public class ConnectErrorPresenter extends Fragment {

    public static ConnectErrorPresenter newInstance(DeviceConnectorOptions options, ConnectReaderPresenter.OnActivityResult callback, Bundle arguments) {
        ConnectErrorPresenter presenter = new ConnectErrorPresenter();
        presenter.setArguments(arguments);
        return presenter;
    }
}
