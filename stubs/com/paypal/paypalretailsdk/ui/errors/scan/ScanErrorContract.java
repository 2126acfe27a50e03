package com.paypal.paypalretailsdk.ui.errors.scan;

import com.paypal.paypalretailsdk.ui.BasePresenter;
import com.paypal.paypalretailsdk.ui.BaseView;

/** Stand-in for the SDK's contract of the "no reader found" screen. */
public interface ScanErrorContract {

    interface View extends BaseView<Presenter> {
    }

    interface Presenter extends BasePresenter {
        void cancelClicked();

        void scanForMoreReaders();

        void dismissActivity();
    }
}
