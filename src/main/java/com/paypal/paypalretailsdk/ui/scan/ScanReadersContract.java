/*
 * Declares the two halves of the card reader scan screen. The presenter drives scanning,
 * connecting and closing the screen, and the view shows progress, the refresh control and the
 * readers found.
 */
package com.paypal.paypalretailsdk.ui.scan;

import android.graphics.drawable.Drawable;

import com.paypal.paypalretailsdk.DiscoveredCardReader;
import com.paypal.paypalretailsdk.ui.BasePresenter;
import com.paypal.paypalretailsdk.ui.BaseView;

public interface ScanReadersContract {

    interface View extends BaseView<Presenter> {
        void showScanInProgress();

        void showScanComplete();

        void showScanFailed();

        void activateRefresh();

        void deactiveRefresh();

        void onPaymentDeviceFound(DiscoveredCardReader pd);
    }

    interface Presenter extends BasePresenter {
        void scanForDevices();

        void redoScan();

        void connectToReader(DiscoveredCardReader paymentDevice);

        void dismissActivity(ScanMode scanMode);

        Drawable getDrawableForImage(String imageName);

        /**
         * Outcome codes for the scan callback; toString returns the carried string, so refresh is
         * reported as "scan" rather than as its constant name.
         */
        enum ScanMode {
            cancel("cancel"),
            done("done"),
            refresh("scan"),
            bluetoothDisabled("bluetoothDisabled");

            private final String name;

            private ScanMode(String s) {
                name = s;
            }

            /**
             * Compares against the carried string, not name(): equalsName("scan") is true for
             * refresh, while equalsName("refresh") is false.
             */
            public boolean equalsName(String otherName) {
                return name.equals(otherName);
            }

            public String toString() {
                return this.name;
            }
        }
    }
}
