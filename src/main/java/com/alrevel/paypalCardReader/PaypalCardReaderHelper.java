/*
 * Runs one card-reader sale through the PayPal Retail SDK and then posts the result to the app's
 * server. The steps are chained through SDK callbacks. SDK init leads to merchant init. A ready
 * merchant leads to the reader scan screen. A finished scan leads to the invoice, the transaction,
 * any required reader update, and then the payment. The completion and vault callbacks store their
 * records in fields, and submitDataToServer later reads both to build the request it places in
 * Session. The PaypalSdkInterface and the amount must be set before the chain starts, because the
 * callbacks use both directly.
 */
package com.alrevel.paypalCardReader;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.paypal.paypalretailsdk.AppInfo;
import com.paypal.paypalretailsdk.CardReaderScanAndDiscoverOptions;
import com.paypal.paypalretailsdk.DeviceUpdate;
import com.paypal.paypalretailsdk.Invoice;
import com.paypal.paypalretailsdk.Merchant;
import com.paypal.paypalretailsdk.PaymentDevice;
import com.paypal.paypalretailsdk.RetailSDK;
import com.paypal.paypalretailsdk.RetailSDKException;
import com.paypal.paypalretailsdk.SdkCredential;
import com.paypal.paypalretailsdk.TokenExpirationHandler;
import com.paypal.paypalretailsdk.TransactionBeginOptions;
import com.paypal.paypalretailsdk.TransactionBeginOptionsVaultProvider;
import com.paypal.paypalretailsdk.TransactionBeginOptionsVaultType;
import com.paypal.paypalretailsdk.TransactionContext;
import com.paypal.paypalretailsdk.TransactionManager;
import com.paypal.paypalretailsdk.TransactionRecord;
import com.paypal.paypalretailsdk.VaultRecord;
import com.paypal.paypalretailsdk.ui.DeviceConnectionActivity;
import com.paypal.paypalretailsdk.ui.DeviceConnectionProxy;
import com.paypal.paypalretailsdk.ui.scan.ScanReadersPresenter;
import com.alrevel.data.Session;
import com.alrevel.data.json.PaymentTransaction;
import com.alrevel.data.json.SubmitPaymentRequestObject;
import com.alrevel.data.json.SwipedCreditCardPaymentAuthorization;
import com.alrevel.data.json.SwipedPaymentCard;
import com.alrevel.utilites.ConstantsApp;
import com.alrevel.utilites.PreferenceUtils;
import com.alrevel.utilites.Utils;
import com.alrevel.web.HttpTaskListener;
import com.alrevel.web.WebServicesClient;

import java.math.BigDecimal;
import java.util.Locale;

public class PaypalCardReaderHelper {

    /**
     * Shared instance from getInstance. Each call hands it the Activity passed in.
     */
    private static PaypalCardReaderHelper instance = null;
    private static final String LOG_TAG = "PaypalcardHelper";
    /**
     * Listener handed to WebServicesClient.SubmitRoamPayment when the payment request is sent.
     */
    private HttpTaskListener mAppAdvantageListener;
    private Context context;
    private Activity activity;
    /**
     * Sale amount. It becomes the invoice total and, later, the amount in the server request.
     */
    private BigDecimal mAmount;
    /**
     * Set only when a transaction completes without error. submitDataToServer does nothing while
     * it is null.
     */
    private TransactionRecord record;
    /**
     * Receives every screen-facing event from this class, so it must be set before
     * initPayPalCardReaderSDK is called.
     */
    private PaypalSdkInterface paypalSdkInterface;
    /**
     * Set by the createTransaction callback. beginPayment registers its handlers on it and
     * transactionsCompleted reads its invoice.
     */
    TransactionContext currentTransaction;
    Invoice currentInvoice;
    /**
     * Invoice of the last transaction that completed without error.
     */
    Invoice invoiceForRefund;
    /**
     * Set by the vault callback, and set to null on a vault error. submitDataToServer refuses to
     * send while it is null.
     */
    private VaultRecord vaultRecord;

    public PaypalCardReaderHelper(Activity activity) {
        this.activity = activity;
    }

    public void setAmount(BigDecimal amount) {
        mAmount = amount;
    }

    public void setAppAdvantageListener(HttpTaskListener listener) {
        this.mAppAdvantageListener = listener;
    }

    /**
     * An SDK init failure is only printed. Merchant init still runs afterwards.
     */
    public void initPayPalCardReaderSDK() {
        try {
            String versionName = "3.3.9";
            int versionCode = 90;
            AppInfo appInfo = new AppInfo("Adv4Dealers", versionName, String.valueOf(versionCode));
            // getCurrentActivity reads the activity field each time it is called, so after
            // getInstance swaps the Activity, the SDK receives the newer one.
            RetailSDK.initialize(activity.getApplicationContext(), new RetailSDK.AppState() {
                @Override
                public Activity getCurrentActivity() {
                    return activity;
                }

                @Override
                public boolean getIsTabletMode() {
                    // Always reports phone mode to the SDK.
                    return false;
                }
            }, appInfo);

            RetailSDK.addUntrustedNetworkObserver(new RetailSDK.UntrusterNetworkObserver() {
                @Override
                public void untrustedNetwork(RetailSDKException e) {
                    paypalSdkInterface.showAlertDialog("Error", "Insecure network. Please join a secure network and open the app again");
                }
            });

        } catch (RetailSDKException e) {
            e.printStackTrace();
        }
        // Runs even when RetailSDK.initialize threw above.
        onInitMerchantClicked();
    }

    public void onInitMerchantClicked() {
        // Mode, access token and token refresh URL all come from
        // Session.Config.paymentIntegrationConfig.
        SdkCredential sdkCredential = new SdkCredential(Session.Config.paymentIntegrationConfig.mode);

        sdkCredential.setThirdPartyCredentials(Session.Config.paymentIntegrationConfig.accessToken);
        sdkCredential.setTokenRefreshUrl(Session.Config.paymentIntegrationConfig.accessTokenRefreshUrl);

        initializeMerchant(sdkCredential);
    }

    private void initializeMerchant(SdkCredential sdkCredential) {
        try {
            // The outcome is forwarded to merchantReady, which either continues to the reader scan
            // or shows an alert.
            RetailSDK.initializeMerchant(sdkCredential, new RetailSDK.MerchantInitializedCallback() {
                @Override
                public void merchantInitialized(RetailSDKException e, Merchant merchant) {
                    merchantReady(e, merchant);
                }
            });
        } catch (Exception e) {
            try {
                Log.e(LOG_TAG, "exception: " + e.toString());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            e.printStackTrace();
            // The alert is posted to the UI thread because the exception's message is shown
            // through the screen interface.
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    paypalSdkInterface.showAlertDialog("Error", "RetailSDK initialize error:" + e.toString());
                }
            });
        }
    }

    /**
     * On success, notifies the screen and starts the reader scan. On error, only an alert is shown
     * and the sale goes no further.
     */
    void merchantReady(RetailSDKException e, Merchant merchant) {
        if (e == null) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    paypalSdkInterface.onMerchantReady();
                    Log.d("merchant info: ", RetailSDK.getMerchant().getCurrency());
                }
            });
            // The scan starts from the callback's own thread, not from inside the runnable posted
            // above.
            onFindAndConnectClicked();
        } else {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    paypalSdkInterface.showAlertDialog("Error", "RetailSDK initialize error:" + e.toString());
                }
            });

        }
    }

    public void onFindAndConnectClicked() {
        // The SDK's scan screen lists the readers and connects the one chosen: "done" goes on with
        // the sale, "scan" (refresh) scans again, "cancel" ends it with nothing submitted.
        DeviceConnectionActivity.setScanJsInterfaces(new CardReaderScanAndDiscoverOptions(), new ScanReadersPresenter.OnScanResult() {
            @Override
            public void doAction(String scanMode) {
                if (scanMode.equals("done")) {
                    // The reader chosen on the scan screen is taken from the device manager as the
                    // active reader.
                    onReaderConnected(RetailSDK.getDeviceManager().getActiveReader());
                } else if (scanMode.equals("scan")) {
                    // A refresh registers the same listener again and launches a new scan screen.
                    onFindAndConnectClicked();
                }
            }
        });
        // The listener is registered above before the scan screen opens, so its results reach this
        // object.
        activity.startActivity(DeviceConnectionProxy.getInstance().createGenericIntent().putExtra("PRESENTER_TO_OPEN", "SCAN"));
    }

    private void onReaderConnected(PaymentDevice paymentDevice) {
        paypalSdkInterface.readerConnected(paymentDevice);
        // mAmount must already be set. For example, 12.5 becomes the string "12.5" here.
        onCreateInvoiceClicked(mAmount.toString());
    }

    /**
     * A null or empty amount does nothing.
     */
    public void onCreateInvoiceClicked(String amount) {
        if (amount == null || amount.length() <= 0) {
            BigDecimal total = BigDecimal.ZERO;
        } else {
            // The amount is normalised to two decimals in US format, for example "12.5" becomes
            // "12.50". A non-numeric string throws NumberFormatException to the caller.
            amount = String.format(Locale.US, "%.2f", Double.parseDouble(amount));
            BigDecimal total = new BigDecimal(amount);

            // A zero total stops silently, with no invoice and no transaction.
            if (total.compareTo(BigDecimal.ZERO) == 0) {
                return;
            }

            // The invoice uses the merchant's currency and holds a single line named "Item" with
            // quantity 1 priced at the total.
            currentInvoice = new Invoice(RetailSDK.getMerchant().getCurrency());
            BigDecimal qty = new BigDecimal(1);
            currentInvoice.addItem("Item", qty, total, 1, null);

            onCreateTransactionClicked();
        }
    }

    public void onCreateTransactionClicked() {
        // On error, the SDK's developer message is shown and the chain stops. On success, the
        // context is stored before the payment is accepted, because beginPayment reads it.
        RetailSDK.getTransactionManager().createTransaction(currentInvoice, new TransactionManager.TransactionCallback() {
            @Override
            public void transaction(RetailSDKException e, TransactionContext transactionContext) {
                if (e != null) {
                    e.toString();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            paypalSdkInterface.showAlertDialog("Error", e.getDeveloperMessage());
                            Log.e("ErrorMessage", e.getDeveloperMessage());
                        }
                    });// Display error

                } else {
                    currentTransaction = transactionContext;
                    onAcceptTransactionClicked();
                }
            }
        });
    }

    public void onAcceptTransactionClicked() {
        // The reader picked on the scan screen is used, since the scan's "done" result set it
        // active.
        PaymentDevice reader = RetailSDK.getDeviceManager().getActiveReader();
        DeviceUpdate deviceUpdate = reader.getPendingUpdate();

        // An update is offered only if it is required and not yet installed. Optional updates are
        // never offered.
        if (deviceUpdate != null && (deviceUpdate.getIsRequired() && !deviceUpdate.getWasInstalled())) {
            deviceUpdate.offer(new DeviceUpdate.CompletedCallback() {
                @Override
                public void completed(RetailSDKException e, Boolean installed) {
                    // Payment begins after the offer whatever its outcome, because both the error
                    // and the installed flag are ignored.
                    beginPayment();
                }
            });
        } else {
            beginPayment();
        }
    }

    /**
     * The handlers are attached before beginPayment so that completion, vault and token events all
     * reach this object.
     */
    private void beginPayment() {
        currentTransaction.setCompletedHandler(new TransactionContext.TransactionCompletedCallback() {
            @Override
            public void transactionCompleted(RetailSDKException e, TransactionRecord transactionRecord) {
                transactionsCompleted(e, transactionRecord);
            }
        });

        currentTransaction.setVaultCompletedHandler(new TransactionContext.VaultCompletedCallback() {
            @Override
            public void vaultCompleted(RetailSDKException e, VaultRecord vaultRecord) {
                if (e == null) {
                    // Kept for submitDataToServer, which sends its vault id as the card token.
                    PaypalCardReaderHelper.this.vaultRecord = vaultRecord;
                } else {
                    // An earlier sale's record must not be sent for this one.
                    PaypalCardReaderHelper.this.vaultRecord = null;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            paypalSdkInterface.showAlertDialog("Error on vault", "Error: " + e.toString());
                        }
                    });
                }
            }
        });

        currentTransaction.setTokenExpiredHandler(new TransactionContext.TokenExpirationHandlerCallback() {
            @Override
            public void tokenExpirationHandler(TokenExpirationHandler tokenExpirationHandler) {
            }
        });

        TransactionBeginOptions beginOptions = new TransactionBeginOptions();
        // tippingOnReader drives auth-capture, amount-based tipping and reader tipping alike.
        Boolean tippingOnReader = true;
        // The payment prompt is shown both on the reader and in the app.
        beginOptions.setShowPromptInCardReader(true);
        beginOptions.setShowPromptInApp(true);
        beginOptions.setIsAuthCapture(tippingOnReader);
        beginOptions.setAmountBasedTipping(tippingOnReader);
        beginOptions.setQuickChipEnabled(true);
        beginOptions.setTippingOnReaderEnabled(tippingOnReader);
        // The card is charged and vaulted with Braintree under the customer id held in Session.
        beginOptions.setVaultProvider(TransactionBeginOptionsVaultProvider.Braintree);
        beginOptions.setVaultCustomerId(Session.PaymentGatewayCustomerReferenceSourceId);
        beginOptions.setVaultType(TransactionBeginOptionsVaultType.PayAndVault);

        // Starts the payment. The result arrives through the completed handler at
        // transactionsCompleted.
        currentTransaction.beginPayment(beginOptions);
    }


    /**
     * On error, only an alert is shown and record keeps its previous value. On success, the
     * invoice and record are stored first, then the screen is told on the UI thread.
     */
    void transactionsCompleted(RetailSDKException e, TransactionRecord transactionRecord) {
        if (e != null) {
            // Captured as a final String so the runnable can use it.
            final String errorTxt = e.toString();
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    paypalSdkInterface.showAlertDialog("Error", errorTxt);
                }
            });
        } else {
            invoiceForRefund = currentTransaction.getInvoice();
            transactionRecord.getTransactionNumber();
            this.record = transactionRecord;

            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    paypalSdkInterface.transcationCompleted(transactionRecord);
                }
            });
        }
    }


    /**
     * Does nothing until a transaction has completed. Otherwise it builds a swiped-card
     * authorization from the stored TransactionRecord and VaultRecord and sends it.
     */
    public void submitDataToServer() {
        if (this.record != null) {


            String mExpDate = "";
            String gatewayId = "",
                    authCode = "",
                    cardType = "",
                    cardNumber = "";

            SubmitPaymentRequestObject<SwipedCreditCardPaymentAuthorization> paymentRequest;

            paymentRequest = new SubmitPaymentRequestObject<>();
            paymentRequest.submitPaymentAuthorizationRequest.paymentAuthorization = new SwipedCreditCardPaymentAuthorization();
            paymentRequest.submitPaymentAuthorizationRequest.paymentAuthorization.paymentTransaction = new PaymentTransaction();
            // The currency comes from the app's preferences, not from the invoice.
            paymentRequest.submitPaymentAuthorizationRequest.paymentAuthorization.currencyLiteral = PreferenceUtils.getInstance().getCurrency();
            paymentRequest.submitPaymentAuthorizationRequest.paymentAuthorization.paymentCard = new SwipedPaymentCard();

            if (this.record != null) {
                // The transaction number becomes the sourceId, the auth code becomes the
                // approvalCode, the last four digits become the accountNumber, and the first four
                // digits give the card type.
                gatewayId = this.record.getTransactionNumber();
                authCode = this.record.getAuthCode();
                String firstFourDigits = this.record.getCard().getFirstFourDigits();
                cardNumber = this.record.getCard().getLastFourDigits();
                cardType = getCardType(firstFourDigits);
            }

            try {


                if (!TextUtils.isEmpty(mExpDate)) {
                    String month = mExpDate.substring(0, 2);
                    String year = mExpDate.substring(2, 4);
                }

                // Without a vault record, nothing is sent and the user is asked to try again.
                if (vaultRecord == null) {
                    paypalSdkInterface.showAlertDialog("Error", "Unable to add card in vault please try again");
                    return;
                }
                // The vault id stands in for the card number as the card token.
                paymentRequest.submitPaymentAuthorizationRequest.paymentAuthorization.paymentCard.token = vaultRecord.getVaultId();

                // A missing response code is sent as 9999. A non-numeric code throws into the
                // catch below, which alerts the user, and nothing is sent.
                if (this.record.getResponseCode() != null) {
                    paymentRequest.submitPaymentAuthorizationRequest.paymentAuthorization.paymentTransaction.responseCode = Integer.parseInt(this.record.getResponseCode());
                } else {
                    paymentRequest.submitPaymentAuthorizationRequest.paymentAuthorization.paymentTransaction.responseCode = 9999;
                }

                // The amount is sent as a double taken from mAmount, not from the invoice.
                paymentRequest.submitPaymentAuthorizationRequest.paymentAuthorization.amount = mAmount.doubleValue();

                paymentRequest.submitPaymentAuthorizationRequest.paymentAuthorization.type = "PaymentCard";
                // The transaction id is always sent as the string "-1".
                paymentRequest.submitPaymentAuthorizationRequest.paymentAuthorization.paymentTransaction.id = Long.valueOf(-1).toString();

                // Empty values from the record are sent as null rather than as empty strings.
                if (!TextUtils.isEmpty(gatewayId)) {
                    paymentRequest.submitPaymentAuthorizationRequest.paymentAuthorization.paymentTransaction.sourceId = gatewayId;
                } else {
                    paymentRequest.submitPaymentAuthorizationRequest.paymentAuthorization.paymentTransaction.sourceId = null;
                }

                if (!TextUtils.isEmpty(authCode)) {
                    paymentRequest.submitPaymentAuthorizationRequest.paymentAuthorization.paymentTransaction.approvalCode = authCode;
                } else {
                    paymentRequest.submitPaymentAuthorizationRequest.paymentAuthorization.paymentTransaction.approvalCode = null;
                }

                if (!TextUtils.isEmpty(cardNumber)) {
                    paymentRequest.submitPaymentAuthorizationRequest.paymentAuthorization.paymentCard.accountNumber = cardNumber;
                } else {
                    paymentRequest.submitPaymentAuthorizationRequest.paymentAuthorization.paymentCard.accountNumber = null;
                }

                paymentRequest.submitPaymentAuthorizationRequest.paymentAuthorization.paymentCard.cardholderName = this.record.getCard().getCardholderName();

                //-- Set card type
                if (!TextUtils.isEmpty(cardType)) {
                    paymentRequest.submitPaymentAuthorizationRequest.paymentAuthorization.paymentCard.type = cardType;

                    // The names from getCardType are mapped to the server's names. For example, an
                    // "AmericanExpress" result is sent as "Amex", while DinersClub and JCB are
                    // sent as "NotAccepted".
                    if (cardType.equalsIgnoreCase("MC")) {
                        paymentRequest.submitPaymentAuthorizationRequest.paymentAuthorization.paymentCard.type = "MasterCard";
                    } else if (cardType.equalsIgnoreCase("AmericanExpress")) {
                        paymentRequest.submitPaymentAuthorizationRequest.paymentAuthorization.paymentCard.type = "Amex";
                    } else if (cardType.equalsIgnoreCase("DinersClub")
                            || cardType.equalsIgnoreCase("DINERS")
                            || cardType.equalsIgnoreCase("enRoute")
                            || cardType.equalsIgnoreCase("JCB")) {
                        paymentRequest.submitPaymentAuthorizationRequest.paymentAuthorization.paymentCard.type = "NotAccepted";
                    } else if (cardType.equalsIgnoreCase("MasterCard")
                            || cardType.equalsIgnoreCase("VISA")
                            || cardType.equalsIgnoreCase("Amex")
                            || cardType.equalsIgnoreCase("Discover")) {
                        paymentRequest.submitPaymentAuthorizationRequest.paymentAuthorization.paymentCard.type = cardType;
                    } else {
                        // Any other name, including getCardType's own "Unknown", is sent as
                        // "Unknown".
                        paymentRequest.submitPaymentAuthorizationRequest.paymentAuthorization.paymentCard.type = "Unknown";
                    }
                } else {
                    paymentRequest.submitPaymentAuthorizationRequest.paymentAuthorization.paymentCard.type = "Unknown";
                }

                paymentRequest.submitPaymentAuthorizationRequest.isRecurring = false;
                // The payment is tied to the record of sale currently held in Session.
                paymentRequest.submitPaymentAuthorizationRequest.recordOfSaleId = Session.RecordOfSale;

                // The request is placed in Session.PaymentRequest before SubmitRoamPayment is
                // called with the listener.
                Session.PaymentRequest = paymentRequest;
                WebServicesClient.SubmitRoamPayment(activity, mAppAdvantageListener);

            } catch (Exception e) {
                // Any exception while building the request, such as a non-numeric response code,
                // is shown as an alert and nothing is sent.
                paypalSdkInterface.showAlertDialog("Error", e.toString());
            }
        }
    }

    /**
     * The prefix lists are checked in this order and the first match wins. No match leaves the
     * result "Unknown".
     */
    private String getCardType(String firstDigits) {

        String cardType = "Unknown";

        if(Utils.hasAnyPrefix(firstDigits, ConstantsApp.PREFIXES_AMERICAN_EXPRESS)) {
            cardType = "AmericanExpress";
        } else if(Utils.hasAnyPrefix(firstDigits, ConstantsApp.PREFIXES_DISCOVER)) {
            cardType = "Discover";
        } else if(Utils.hasAnyPrefix(firstDigits, ConstantsApp.PREFIXES_JCB)) {
            cardType = "JCB";
        } else if(Utils.hasAnyPrefix(firstDigits, ConstantsApp.PREFIXES_DINERS_CLUB)) {
            cardType = "DinersClub";
        } else if(Utils.hasAnyPrefix(firstDigits, ConstantsApp.PREFIXES_VISA)) {
            cardType = "VISA";
        } else if(Utils.hasAnyPrefix(firstDigits, ConstantsApp.PREFIXES_MASTERCARD)) {
            cardType = "MasterCard";
        }

        return cardType;
    }

    /**
     * Later calls return the first instance, now using the Activity passed in.
     */
    public static PaypalCardReaderHelper getInstance(Activity activity) {
        // The first call creates the shared instance. Its fields, including the stored records,
        // carry over between later callers.
        if (instance != null) {
            // Replacing the Activity changes where runOnUiThread, startActivity and the SDK's
            // getCurrentActivity all go.
            instance.activity = activity;
            return instance;
        } else {
            instance = new PaypalCardReaderHelper(activity);
        }
        return instance;
    }

    /**
     * Because the instance is shared, the last screen to call this receives all events.
     */
    public void setPaypalSdkInterface(PaypalSdkInterface paypalSdkInterface) {
        this.paypalSdkInterface = paypalSdkInterface;
    }
}
