/*
 * Callbacks that report reader connection, completed sales, merchant readiness and error alerts
 * from the card-reader helper to the screen.
 */
package com.alrevel.paypalCardReader;

import com.paypal.paypalretailsdk.PaymentDevice;
import com.paypal.paypalretailsdk.TransactionRecord;

public interface PaypalSdkInterface {

    void readerConnected(PaymentDevice paymentDevice);

    void transcationCompleted(TransactionRecord record);

    void onMerchantReady();

    void showAlertDialog(String title,String message);
}
