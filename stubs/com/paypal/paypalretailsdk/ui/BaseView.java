package com.paypal.paypalretailsdk.ui;

/** Stand-in for the SDK screens' view contract. */
public interface BaseView<P> {
    void setPresenter(P presenter);
}
