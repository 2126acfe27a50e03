package com.paypal.paypalretailsdk.ui;

/** Stand-in for the presenter contract of RetailSDKBaseActivity. */
public interface RetailSDKBasePresenter {
    void onLayoutInitialized(RetailSDKBaseActivity activity);
}
