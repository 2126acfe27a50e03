package com.paypal.paypalretailsdk.ui.errors.connectafterscan;

import android.graphics.drawable.Drawable;

import com.paypal.paypalretailsdk.ui.BasePresenter;
import com.paypal.paypalretailsdk.ui.BaseView;

/** Stand-in for the SDK's contract of the "could not connect to the chosen reader" screen. */
public interface ScanConnectErrorContract {

    interface View extends BaseView<Presenter> {
        void setCardReaderId(String cardReaderId);

        void setCardReaderName(String cardReaderName);

        void setCardReaderImage(Drawable drawable);
    }

    interface Presenter extends BasePresenter {
        void dismissActivity();

        void cancelClicked();

        void retryConnection();
    }
}
