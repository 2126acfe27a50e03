/*
 * Provides a base for SDK activities. It may apply a light theme overlay, lets the subclass build
 * its components, then passes the activity to the subclass's presenter.
 */
package com.paypal.paypalretailsdk.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.paypal.paypalretailsdk.NativeInterface;
import com.paypal.paypalretailsdk.R;

public abstract class RetailSDKBaseActivity extends Activity {
    protected abstract RetailSDKBasePresenter getPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The overlay is applied before initComponents, so views inflated afterwards use it.
        if (NativeInterface.getSwitchToLightTheme())
            getTheme().applyStyle(R.style.OverlayPrimaryColors, true);

        initComponents(savedInstanceState);
        // The presenter is called only after the subclass has built its components.
        getPresenter().onLayoutInitialized(this);
    }

    /**
     * Initialize the components in the derived classes
     */
    public abstract void initComponents(Bundle savedInstanceState);

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
