/*
 * Declares the contract for the screen that connects to a reader picked after a scan. The view
 * shows the reader's id, image and name, the presenter closes the screen with a dismiss mode, and
 * the controller swaps presenters by tag.
 */
package com.paypal.paypalretailsdk.ui.connection.retryAfterScan;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.paypal.paypalretailsdk.ui.BasePresenter;
import com.paypal.paypalretailsdk.ui.BaseView;

public interface ConnectRetryReaderContract {

    interface Presenter extends BasePresenter {

        /**
         * Each constant carries its lowercase label, which toString returns and which the
         * presenter passes on to its scan callback.
         */
        enum DismissMode {
            cancel("cancel"),
            done("done");

            private final String name;

            DismissMode(String s) {
                this.name = s;
            }

            public boolean equalsName(String otherName) {
                return name.equals(otherName);
            }

            public String toString() {
                return this.name;
            }
        }

        void dismissActivity(DismissMode mode);
    }

    interface View extends BaseView<Presenter> {

        void setCardReaderId(String cardReaderId);

        void setCardReaderImage(Drawable drawable);

        void setCardReaderName(String cardReaderName);


    }

    interface Controller {
        void replacePresenter(String presetenterTag, Bundle bundle);

        void cleanUp();
    }

}
