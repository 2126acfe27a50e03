package com.paypal.paypalretailsdk.ui;

/** Stand-in for the SDK screens' presenter contract (a marker). */
public interface BasePresenter {
}
