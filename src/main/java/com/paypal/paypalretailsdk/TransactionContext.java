package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.JavaVoidCallback;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8ResultUndefined;
import com.eclipsesource.v8.V8Value;
import com.paypal.manticore.IManticoreTypeConverter;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Defines a transaction.  A new TransactionContext instance is used for each new payment or for each
 * inventory sync. The active TransactionContext can be obtained from the POSClient instance.
 */
public class TransactionContext extends PayPalRetailObject {

    /**
     * A type that informs the caller that all handlers have been completed successfully.
     */
    public interface TransactionCompletedCallback {
        /**
         * Tells the caller that all handlers have been completed successfully.
         *
         * @param error  A {@link RetailSDKException}, if an error occurred, otherwise NULL.
         * @param transaction  A {@link TransactionRecord}, if a transaction object is available, otherwise NULL.
         */
        void transactionCompleted(RetailSDKException error, TransactionRecord transaction);
    }


    /**
     * Callback in the event Vaulting should occur
     */
    public interface VaultCompletedCallback {
        /**
         * Tells the caller that the VaultingHander should be called and any
         * vaulting actions called.
         *
         * @param error  A {@link RetailSDKException}, if an error occurred, otherwise NULL.
         * @param vaultRecord  A VaultRecord, if a vaultRecord object is available, otherwise NULL.
         */
        void vaultCompleted(RetailSDKException error, VaultRecord vaultRecord);
    }

    /**
     * Callback in the event that an offlineTransactionAddition should
     * prompt a handler function to be called.
     */
    public interface OfflineTransactionAddedCallback {
        /**
         * Tells the caller that the OfflineTransactonAddedHandler should
         * be triggered by a specific event
         *
         * @param error  A {@link RetailSDKException}, if an error occurred, otherwise NULL.
         * @param offlineTransactionRecord  offlineTransactionRecord, if a offlineTransactionRecord object is available, otherwise NULL.
         */
        void offlineTransactionAdded(RetailSDKException error, OfflineTransactionRecord offlineTransactionRecord);
    }

    /**
     * A type that informs the caller that the SDK has identified a card for the upcoming transaction.  Calling the continueWithCard function with an invoice matching the card will continue the transaction immediately.  Otherwise, if a transaction object is not specified, the card will be held for later use when the matching receipt is paid.  Calling clear or beginTransaction will clear the held card from the transaction context without paying anything.
     */
    public interface CardPresentedCallback {
        /**
         * Tells the caller that the SDK has identified a card for the upcoming transaction.
         *
         * @param card  The identified card data.
         */
        void cardPresented(Card card);
    }

    /**
     * A type that informs the caller that the  signature has been retrieved. Important for BT Shield & Chip Operations
     */
    public interface SignatureCollectorCallback {
        /**
         * Tells the caller that the signature is stored and the CaptureHandler should be called
         *
         * @param signatureReceiver  A {@link SignatureReceiver} with stored signature
         */
        void signatureCollector(SignatureReceiver signatureReceiver);
    }

    /**
     * A NFC token has expired
     */
    public interface TokenExpirationHandlerCallback {
        /**
         * Tells the caller that a token has expired
         *
         * @param tokenExpirationHandler  A {@link TokenExpirationHandler} with a Expired Token
         */
        void tokenExpirationHandler(TokenExpirationHandler tokenExpirationHandler);
    }

    /**
     * A chip Card has been removed and inserted
     */
    public interface CardInsertedHandlerCallback {
        /**
         * Tell the caller the card has been removed and re-inserted
         *
         * @param cardInsertedHandler  A {@link CardInsertedHandler}
         */
        void cardInsertedHandler(CardInsertedHandler cardInsertedHandler);
    }

    /**
     * A capture is complete
     */
    public interface OnAuthCompleteCallback {
        /**
         * Tell the caller the authorization phase is complete and can preform a capture.
         *
         * @param error  A {@link RetailSDKException}, if an error occurred, otherwise NULL.
         * @param captureHandler  A {@link CaptureHandler} if vaulting the transaction
         * @param transactionRecord  A {@link TransactionRecord}
         */
        void onAuthComplete(RetailSDKException error, CaptureHandler captureHandler, TransactionRecord transactionRecord);
    }

    /**
     * A user defined handler used in triggering additional receipt options
     */
    public interface ReceiptOptionHandlerCallback {

        /**
         * Tell the caller that an additional receipt option was selected.
         *
         * @param index  An Integer of the button ID.
         * @param displayName  A String the button Display name.
         * @param transactionRecord  A {@link TransactionRecord}
         */
        void receiptOptionHandler(Integer index, String displayName, TransactionRecord transactionRecord);
    }

    /**
     * A type that informs the caller that the Post-transaction command and inventory sync has been completed.
     */
    public interface CompleteCallback {
        /**
         * Tells the caller that the Post-transaction command and inventory sync has been completed.
         *
         * @param error  A {@link RetailSDKException}, if an error occured that resulted in not successfully completing some 
part of the operation.partial errors may occur during this function where, for instance, the operation
to drop the cache succeeded but the operation to send the post-transaction command failed.
         */
        void complete(RetailSDKException error);
    }

    TransactionContext(V8Object value) {
        super(value);
    }

    /**
     * Both a Java null and a JS undefined give null, so callers never get a wrapper around an
     * undefined value.
     */
    static TransactionContext nativeInstanceForObject(V8Object obj) {
        if (obj == null || obj.isUndefined()) {
            return null;
        } else {
            return new TransactionContext(obj);
        }
    }

    protected TransactionContext() {
    }

    /**
     * The invoice associated with the payment transaction.
     *
     *
     */
    public RetailInvoice getInvoice() {
        return getEngine().getExecutor().run(new Callable<RetailInvoice>() {
            public RetailInvoice call() {
                int _jsType = impl.getType("invoice");
                // Both undefined and null in JS map to a null invoice. The converter is only
                // called when an object is present.
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    V8Object _invoice = impl.getObject("invoice");
                    return getEngine().getConverter().asNative(_invoice, RetailInvoice.class);
                } else {
                    return null;
                }
            }
        });
    }

    /**
     * Defines the behavior of the transaction.
     *
     *
     */
    public TransactionType getType() {
        return getEngine().getExecutor().run(new Callable<TransactionType>() {
            public TransactionType call() {
            // An unset or null "type" in JS is reported as TransactionType.fromInt(0) instead of
            // null. Callers therefore always get a value and cannot detect "unset".
            int _jsType = impl.getType("type");
            if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                int _type = impl.getInteger("type");
                return TransactionType.fromInt(_type);
            } else {
                return TransactionType.fromInt(0);
            }
            }
        });
    }

    /**
     * Defines the behavior of the transaction.
     *
     *
     */
    public void setType(final TransactionType value) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                // Stores the enum's integer value, the same form getType reads back with fromInt.
                // value must not be null, since getValue() is called on it.
                impl.add("type", value.getValue());
            }
        });
    }

    /**
     * Set when a signature is required to process the transaction.  A signature wil be required if the Signature Required property is set to true in the transaction processing settings, or if the user has tapped the "sign" button at the bottom of the transaction screen.
     *
     *
     */
    public Boolean getIsSignatureRequired() {
        return getEngine().getExecutor().run(new Callable<Boolean>() {
            public Boolean call() {
                // Unlike the other getters, an unset flag yields false rather than null. The
                // method only returns null if the JS property itself holds something getBoolean
                // maps that way.
                int _jsType = impl.getType("isSignatureRequired");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    return impl.getBoolean("isSignatureRequired");
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * When set, displays additional information in place of normal footer line items (e.g. don't show the 'add a tip' option)
     *
     *
     */
    public String getTotalDisplayFooter() {
        return getEngine().getExecutor().run(new Callable<String>() {
            public String call() {
                // Unset or null in JS gives null here. Passing null to the setter stores it in JS,
                // which reads back as null.
                int _jsType = impl.getType("totalDisplayFooter");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    return impl.getString("totalDisplayFooter");
                } else {
                    return null;
                }
            }
        });
    }

    /**
     * When set, displays additional information in place of normal footer line items (e.g. don't show the 'add a tip' option)
     *
     *
     */
    public void setTotalDisplayFooter(final String value) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                // No null check is made. A null value is written straight into the JS property.
                impl.add("totalDisplayFooter", value);
            }
        });
    }

    /**
     * The current PaymentState of the TransactionContext.
     *
     *
     */
    public PaymentState getPaymentState() {
        return getEngine().getExecutor().run(new Callable<PaymentState>() {
            public PaymentState call() {
                // The JS function is expected to return an integer. An undefined result becomes a
                // null PaymentState, so callers must handle null as well as every enum value.
                V8Array args = getEngine().getEmptyArray();
                // This local shadows the field but refers to the same JS object. It exists only so
                // the call reads the same way as the other wrappers.
                V8Object impl = TransactionContext.this.impl;
                int retVal;
                try {
                retVal = impl.executeIntegerFunction(
                "getPaymentState", args);
                } catch (V8ResultUndefined undefined) {
                    return null;
                }
                return PaymentState.fromInt(retVal);
            }
        });
    }

    /**
     * The current tipping state of the current or most recent transaction.
     *
     *
     */
    public TippingState getTippingState() {
        return getEngine().getExecutor().run(new Callable<TippingState>() {
            public TippingState call() {
            // Same contract as getPaymentState. An undefined JS result gives null, and any other
            // result goes through TippingState.fromInt.
            V8Array args = getEngine().getEmptyArray();
            V8Object impl = TransactionContext.this.impl;
                int retVal;
                try {
                retVal = impl.executeIntegerFunction(
                "getTippingState", args);
                } catch (V8ResultUndefined undefined) {
                    return null;
                }
                return TippingState.fromInt(retVal);
            }
        });
    }

    /**
     * Clears the on-device tip data from the transaction.
     *
     */
    public void clearOnReaderTip() {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
            V8Array args = getEngine().getEmptyArray();
            impl.executeVoidFunction(
            "clearOnReaderTip", args);
            }
        });
    }

    /**
     * Sets the invoice and begins the transaction.  At this point the SDK will display the payment view with the payment screen visible, and payment will begin immediately.
     *
     * @return Returns a transaction context for the payment.
     */
    public TransactionContext beginPayment(final TransactionBeginOptions options) {
        return getEngine().getExecutor().run(new Callable<TransactionContext>() {
            public TransactionContext call() {
            // Options are converted to their JS form before the call. The returned context is a
            // new wrapper around whatever object JS returns, or null if JS returns undefined.
            V8Array args = getEngine().createJsArray()
            .push(getEngine().getConverter().asJs(options));
            V8Object impl = TransactionContext.this.impl;
                V8Object retVal;
                try {
                retVal = impl.executeObjectFunction(
                "beginPayment", args);
                } catch (V8ResultUndefined undefined) {
                    return null;
                }
                // asNative builds the TransactionContext for the returned JS object. It is not
                // necessarily this instance.
                return getEngine().getConverter().
                asNative(retVal, TransactionContext.class);
            }
        });
    }

    /**
     * Launches the refund view to process a refund.
     *
     * @param promptForCardOptions Whether to prompt for card options in refund view.
     * @param amount Amount to be refunded
     * @return Returns a transaction context for the refund operation.
     */
    public TransactionContext beginRefund(final Boolean promptForCardOptions, final BigDecimal amount) {
        return getEngine().getExecutor().run(new Callable<TransactionContext>() {
            public TransactionContext call() {
            // The amount goes through asJsDecimal, so the BigDecimal is not pushed as a raw
            // double.
            V8Array args = getEngine().createJsArray().push(promptForCardOptions)
            .push(getEngine().getConverter().asJsDecimal(amount));
            V8Object impl = TransactionContext.this.impl;
                V8Object retVal;
                try {
                retVal = impl.executeObjectFunction(
                "beginRefund", args);
                } catch (V8ResultUndefined undefined) {
                    return null;
                }
                return getEngine().getConverter().
                asNative(retVal, TransactionContext.class);
            }
        });
    }

    /**
     * Launches the refund view to process a refund, complete with refund tag.
     *
     * @param promptForCardOptions Whether to prompt for card options in refund view.
     * @param amount Amount to be refunded
     * @param refundTag Reason for refund
     * @return Returns a transaction context for the refund operation.
     */
    public TransactionContext beginRefund(final Boolean promptForCardOptions, final BigDecimal amount, final String refundTag) {
        return getEngine().getExecutor().run(new Callable<TransactionContext>() {
            public TransactionContext call() {
            // Calls the separate JS function "beginRefundWithTag", not "beginRefund" with an extra
            // argument. The two overloads map to different JS entry points.
            V8Array args = getEngine().createJsArray().push(promptForCardOptions)
            .push(getEngine().getConverter().asJsDecimal(amount)).push(refundTag);
            V8Object impl = TransactionContext.this.impl;
                V8Object retVal;
                try {
                retVal = impl.executeObjectFunction(
                "beginRefundWithTag", args);
                } catch (V8ResultUndefined undefined) {
                    return null;
                }
                return getEngine().getConverter().
                asNative(retVal, TransactionContext.class);
            }
        });
    }

    /**
     * Returns true if the transaction is for refund
     *
     * @return Returns true if the transaction is for refund.
     */
    public Boolean isRefund() {
        return getEngine().getExecutor().run(new Callable<Boolean>() {
            public Boolean call() {
            V8Array args = getEngine().getEmptyArray();
            V8Object impl = TransactionContext.this.impl;
                // Boolean wrapper, because an undefined JS result is returned as null. Callers
                // cannot treat the result as a primitive without a null check.
                Boolean retVal;
                try {
                retVal = impl.executeBooleanFunction(
                "isRefund", args);
                } catch (V8ResultUndefined undefined) {
                    return null;
                }
                return retVal;
            }
        });
    }

    /**
     * Deactivates form factors connected for contactless payments, which allows the SDK to re-activate them at the beginning of a transaction.
     *
     * @param formFactors The form factors to deactivate.
     * @param callback Callback invoked on completion.
     */
    public void deactivateFormFactors(final List<FormFactor> formFactors, final CompleteCallback callback) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
            V8Array args = getEngine().createJsArray()
            .push(getEngine().getConverter().toJsArray(formFactors,new IManticoreTypeConverter.JsElementConverter<FormFactor>() {
            public void push(V8Array dest, FormFactor nativeValue) {
                dest.push(nativeValue.getValue());
            }
            }))
            .push(wrapJavaFn(callback));
            impl.executeVoidFunction(
            "deactivateFormFactors", args);
            }
        });
    }

    /**
     * Drops the entire transaction cache.  This can be used to cancel a transaction in-progress.
     *
     */
    public void clear(final CompleteCallback callback) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
            // The callback goes to JS as a wrapped function. Completion and any partial error
            // arrive through CompleteCallback, not through this method's return.
            V8Array args = getEngine().createJsArray()
            .push(wrapJavaFn(callback));
            impl.executeVoidFunction(
            "clear", args);
            }
        });
    }

    /**
     * Checks if a payment was in retry process or still in progress
     *
     * @return Returns a boolean value, if retry or in progress is running return TRUE otherwise FALSE
     */
    public Boolean isPaymentInRetryOrProgress() {
        return getEngine().getExecutor().run(new Callable<Boolean>() {
            public Boolean call() {
            V8Array args = getEngine().getEmptyArray();
            V8Object impl = TransactionContext.this.impl;
                // null means JS returned undefined. It is distinct from false, which means no
                // retry or payment is in progress.
                Boolean retVal;
                try {
                retVal = impl.executeBooleanFunction(
                "isPaymentInRetryOrProgress", args);
                } catch (V8ResultUndefined undefined) {
                    return null;
                }
                return retVal;
            }
        });
    }

    /**
     * Requests cancellation of the payment in progress.
     *
     * @return Returns a boolean value, if it canceled the payment returns TRUE, otherwise FALSE
     */
    public Boolean requestPaymentCancellation() {
        return getEngine().getExecutor().run(new Callable<Boolean>() {
            public Boolean call() {
            V8Array args = getEngine().getEmptyArray();
            V8Object impl = TransactionContext.this.impl;
                // A null return means JS gave no answer. Only TRUE indicates the payment was
                // cancelled.
                Boolean retVal;
                try {
                retVal = impl.executeBooleanFunction(
                "requestPaymentCancellation", args);
                } catch (V8ResultUndefined undefined) {
                    return null;
                }
                return retVal;
            }
        });
    }

    /**
     * Remove all observers handlers added to this transaction.
     *
     */
    public void dropHandlers() {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
            V8Array args = getEngine().getEmptyArray();
            // Only the JS side clears its handlers here. The Java observer maps above are not
            // touched, so a later remove call on an observer still finds its entry.
            impl.executeVoidFunction(
            "dropHandlers", args);
            }
        });
    }

    /**
     * Discards the card data in the event that a receipt needs to be processed manually
     *
     */
    public void discardPresentedCard(final Card card) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
            // The card is converted back to its JS form. The JS side decides how to match it
            // against the card it is holding.
            V8Array args = getEngine().createJsArray()
            .push(getEngine().getConverter().asJs(card));
            impl.executeVoidFunction(
            "discardPresentedCard", args);
            }
        });
    }

    /**
     * Continues a transaction using the card data detected while the transaction context was in a presented state, and includes an order tag to encode to the card when vaulting
     *
     * @param card The encoded card data stored in a transaction token.
     * @param tag Stored in a chip and can be used to retrieve information about the item or all items bought on this card. Only used when "Vault Cards" is enabled. This tag can only be specified when executing a charge, not via the reader when swiping or dipping the card.
     */
    public void continueWithCard(final Card card, final String tag) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
            V8Array args = getEngine().createJsArray()
            .push(getEngine().getConverter().asJs(card)).push(tag);
            impl.executeVoidFunction(
            "continueWithCardAndTag", args);
            }
        });
    }

    /**
     * Continues a transaction using the card data detected while the transaction context was in a presented state
     *
     * @param card The encoded card data stored in a transaction token.
     */
    public void continueWithCard(final Card card) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
            V8Array args = getEngine().createJsArray()
            .push(getEngine().getConverter().asJs(card));
            impl.executeVoidFunction(
            "continueWithCard", args);
            }
        });
    }

    /**
     * Starts an invoice processing service that performs all pending actions to update the backend, and then syncs any unmatched invoices back to the client as they become available.
     *
     */
    public void startInvoiceSync() {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
            V8Array args = getEngine().getEmptyArray();
            impl.executeVoidFunction(
            "startInvoiceSync", args);
            }
        });
    }

    /**
     * Performs a one-time inventory refresh operation, and does not automatically sync any new invoices after the fetch.
     *
     */
    public void syncInvoiceOnce() {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
            V8Array args = getEngine().getEmptyArray();
            impl.executeVoidFunction(
            "syncInvoiceOnce", args);
            }
        });
    }

    /**
     * Continues a transaction using a cash transaction.  If a transaction is not currently in progress, starts a new transaction using the data specified within the invoice object.  Otherwise, completes the in-progress transaction using the data specified within the invoice object.
     *
     */
    public void continueWithCash() {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
            V8Array args = getEngine().getEmptyArray();
            impl.executeVoidFunction(
            "continueWithCash", args);
            }
        });
    }

    /**
     * Continues a transaction using a check transaction.  If a transaction is not currently in progress, starts a new transaction using the data specified within the invoice object.  Otherwise, completes the in-progress transaction using the data specified within the invoice object.
     *
     */
    public void continueWithCheck() {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
            V8Array args = getEngine().getEmptyArray();
            impl.executeVoidFunction(
            "continueWithCheck", args);
            }
        });
    }

    /**
     * Specifys which SignatureCollector should be used during checkout.
     *
     * @param collector A SignatureCollectorCallback with Signature Data.
     */
    public void setSignatureCollector(final SignatureCollectorCallback collector) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
            // Each setter wraps the Java callback in a fresh JS function on every call. The
            // returned handle is not stored on the Java side.
            V8Array args = getEngine().createJsArray()
            .push(wrapJavaFn(collector));
            impl.executeVoidFunction(
            "setSignatureCollector", args);
            }
        });
    }

    /**
     * Set a new Token Expiration Handler
     *
     * @param expirationHandler A TokenExpirationHandlerCallback to manage Expired Tokens.
     */
    public void setTokenExpiredHandler(final TokenExpirationHandlerCallback expirationHandler) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
            V8Array args = getEngine().createJsArray()
            .push(wrapJavaFn(expirationHandler));
            impl.executeVoidFunction(
            "setTokenExpiredHandler", args);
            }
        });
    }

    /**
     * Adds a card inserted handler to this transaction.
     *
     * @param cardInsertedHandler A function of type CardInsertedHandlerCallback, which is called when
     *  a card is inserted.
     */
    public void setCardInsertedHandler(final CardInsertedHandlerCallback cardInsertedHandler) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
            V8Array args = getEngine().createJsArray()
            .push(wrapJavaFn(cardInsertedHandler));
            impl.executeVoidFunction(
            "setCardInsertedHandler", args);
            }
        });
    }

    /**
     * Sets a completed handler object that is called when the authorization is complete. Send the transaction ID to the capture handler to capture the payment.
     *
     * @param captureHandler An OnAuthCompleteCallback that receives the CaptureHandler.
     */
    public void setCaptureHandler(final OnAuthCompleteCallback captureHandler) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
            V8Array args = getEngine().createJsArray()
            .push(wrapJavaFn(captureHandler));
            impl.executeVoidFunction(
            "setCaptureHandler", args);
            }
        });
    }

    /**
     * Sets a card entered handler object that is called when card data is entered.
     *
     * @param cardPresentedHandler A block that is called when card data is presented.
     */
    public void setCardPresentedHandler(final CardPresentedCallback cardPresentedHandler) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
            V8Array args = getEngine().createJsArray()
            .push(wrapJavaFn(cardPresentedHandler));
            impl.executeVoidFunction(
            "setCardPresentedHandler", args);
            }
        });
    }

    /**
     * Stores a completed handler delegate that is called after all operations are complete for this transaction.
     *
     * @param completedHandler An instance of a handler class that is called when a payment is complete.
     */
    public void setCompletedHandler(final TransactionCompletedCallback completedHandler) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
            V8Array args = getEngine().createJsArray()
            .push(wrapJavaFn(completedHandler));
            impl.executeVoidFunction(
            "setCompletedHandler", args);
            }
        });
    }

    /**
     * Sets a vault completed handler delegate that is called for vaulting
     *
     * @param completedHandler An instance of a handler class that is called when a payment needs to vault the payment.
     */
    public void setVaultCompletedHandler(final VaultCompletedCallback completedHandler) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
            V8Array args = getEngine().createJsArray()
            .push(wrapJavaFn(completedHandler));
            impl.executeVoidFunction(
            "setVaultCompletedHandler", args);
            }
        });
    }

    /**
     * Sets an offline transaction addition handler object that is called when transactions are added to the offline processing queue.
     *
     * @param addedHandler An instance of a handler class that is called when an offline transaction is added to the offline processing queue.
     */
    public void setOfflineTransactionAdditionHandler(final OfflineTransactionAddedCallback addedHandler) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
            V8Array args = getEngine().createJsArray()
            .push(wrapJavaFn(addedHandler));
            impl.executeVoidFunction(
            "setOfflineTransactionAdditionHandler", args);
            }
        });
    }

    /**
    * Sets an array of button names to display under the receipt, and sets a
    * handler object that is called when one of those buttons is selected.
    * @param additionalReceiptOptions The array of button names to display.
    * @param receiptHandler An instance of a handler that accepts a string
    */
    public void setAdditionalReceiptOptions(final List<String> additionalReceiptOptions, final ReceiptOptionHandlerCallback receiptHandler) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
            // Button names are pushed in list order. The index later passed to
            // ReceiptOptionHandlerCallback comes from JS, and a missing index arrives as 0.
            V8Array args = getEngine().createJsArray()
            .push(getEngine().getConverter().toJsArray(additionalReceiptOptions,new IManticoreTypeConverter.JsElementConverter<String>() {
            public void push(V8Array dest, String nativeValue) {
                dest.push(nativeValue);
            }
            }))
            .push(wrapJavaFn(receiptHandler));
            impl.executeVoidFunction(
            "setAdditionalReceiptOptions", args);
            }
        });
    }

    @Override
    public String toString() {
        return getEngine().getExecutor().run(new Callable<String>() {
            public String call() {
                // Serializes the underlying JS object with the engine's global JSON.stringify. The
                // output reflects only the JS state that JSON can represent, not the Java wrapper.
                V8Object objectToExecuteOn = getEngine().getJsObject("JSON");
                V8Object objectStringify = impl;
                V8Array args = getEngine()
                .createJsArray().push(objectStringify);
                return objectToExecuteOn.executeStringFunction(
                "stringify",
                args);
            }
        });
    }

    /**
     * Maps each registered Java observer to the JS function that wraps it. It is created lazily,
     * so it stays null until the first add. The same wrapped V8Object must be kept here because
     * "removeListener" only detaches the exact function object that was passed to "on".
     */
    private Map<ContactlessReaderDeactivatedObserver,V8Object> contactlessReaderDeactivatedHandlers;

    /**
     * Adds an contactless reader deactivated observer.
     *
     * @see #removeContactlessReaderDeactivatedObserver
     *
     * @param observer A ContactlessReaderDeactivatedObserver that triggers whenever a contactless reader is deactivated for any reason.
     */
    public void addContactlessReaderDeactivatedObserver(ContactlessReaderDeactivatedObserver observer) {
        // The map is created on the first add. A repeated add of an observer already in the map
        // goes through the remove path first, so the JS emitter never holds two wrappers for one
        // Java observer and a later remove detaches the only one.
        if (null == contactlessReaderDeactivatedHandlers) {
            contactlessReaderDeactivatedHandlers = new HashMap<ContactlessReaderDeactivatedObserver,V8Object>();
        } else if (contactlessReaderDeactivatedHandlers.containsKey(observer)) {
            // Detaches and releases the old wrapper before a fresh one is made below. Skipping
            // this would leave the earlier listener attached in JS and firing twice, with its
            // handle lost once put() overwrites the map entry.
            removeContactlessReaderDeactivatedObserver(observer);
        }
        // The wrapper is built before the executor block, so the registration below can capture
        // it. The same object is stored in the map, which lets removal find the identical JS
        // function later.
        final V8Object wrapped = wrapJavaFn(observer);
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                impl.executeVoidFunction("on", getEngine().createJsArray()
                .push("contactlessReaderDeactivated")
                .push(wrapped));
            }
        });
        // The entry is recorded only after "on" has run on the executor. If that call throws, the
        // map keeps no stale entry for a listener that was never attached.
        contactlessReaderDeactivatedHandlers.put(observer,wrapped);
    }

    /**
     * Removes an contactless reader deactivated observer.
     *
     * @param observer A ContactlessReaderDeactivatedObserver that triggers whenever a contactless reader is deactivated for any reason.
     */
    public void removeContactlessReaderDeactivatedObserver(ContactlessReaderDeactivatedObserver observer) {
        // Both checks are needed. The map is null until the first add, and an observer that was
        // never added, or was already removed, is a silent no-op.
        if (null != contactlessReaderDeactivatedHandlers && contactlessReaderDeactivatedHandlers.containsKey(observer)) {
            final V8Object wrappedHandler = contactlessReaderDeactivatedHandlers.get(observer);
            getEngine().getExecutor().run(new Runnable() {
                public void run() {
                    // The handle passed here must be the one given to "on". A newly wrapped
                    // function for the same observer would not match, and the listener would stay
                    // attached.
                    impl.executeVoidFunction("removeListener", getEngine().createJsArray()
                    .push("contactlessReaderDeactivated")
                    .push(wrappedHandler));
                    // Released only after removeListener has used it. Releasing first would hand
                    // the emitter a dead handle, and the listener would not be found.
                    wrappedHandler.release();
                }
            });
            // The map entry is dropped only after the JS side has been detached, so a later add of
            // the same observer starts from a clean state.
            contactlessReaderDeactivatedHandlers.remove(observer);
        }
    }

    private Map<ContactlessReaderActivatedObserver,V8Object> contactlessReaderActivatedHandlers;

    /**
     * Adds an contactless reader activated observer.
     *
     * @see #removeContactlessReaderActivatedObserver
     *
     * @param observer A ContactlessReaderActivatedObserver that triggers whenever a contactless reader is activated for any reason.
     */
    public void addContactlessReaderActivatedObserver(ContactlessReaderActivatedObserver observer) {
        // Same lazy-create and replace-on-re-add rule as the deactivated observer map. The wrapper
        // for "contactlessReaderActivated" is built before registration and stored afterwards.
        if (null == contactlessReaderActivatedHandlers) {
            contactlessReaderActivatedHandlers = new HashMap<ContactlessReaderActivatedObserver,V8Object>();
        } else if (contactlessReaderActivatedHandlers.containsKey(observer)) {
            removeContactlessReaderActivatedObserver(observer);
        }
        final V8Object wrapped = wrapJavaFn(observer);
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                impl.executeVoidFunction("on", getEngine().createJsArray()
                .push("contactlessReaderActivated")
                .push(wrapped));
            }
        });
        contactlessReaderActivatedHandlers.put(observer,wrapped);
    }

    /**
     * Removes an contactless reader activated observer.
     *
     * @param observer A ContactlessReaderActivatedObserver that triggers whenever a contactless reader is activated for any reason.
     */
    public void removeContactlessReaderActivatedObserver(ContactlessReaderActivatedObserver observer) {
        // No-op when the map was never created or the observer is not in it. Otherwise the stored
        // wrapper is detached, then released, then the entry is removed, in that order.
        if (null != contactlessReaderActivatedHandlers && contactlessReaderActivatedHandlers.containsKey(observer)) {
            final V8Object wrappedHandler = contactlessReaderActivatedHandlers.get(observer);
            getEngine().getExecutor().run(new Runnable() {
                public void run() {
                    impl.executeVoidFunction("removeListener", getEngine().createJsArray()
                    .push("contactlessReaderActivated")
                    .push(wrappedHandler));
                    wrappedHandler.release();
                }
            });
            contactlessReaderActivatedHandlers.remove(observer);
        }
    }

    private Map<PinEntryObserver,V8Object> pinEntryHandlers;

    /**
     * Adds an EMV pin entry observer.
     *
     * @see #removePinEntryObserver
     *
     * @param observer A PinEntryObserver that triggers whenever a pinEntry needs to happen
     */
    public void addPinEntryObserver(PinEntryObserver observer) {
        // Same lazy-create and replace-on-re-add rule. Re-adding a PinEntryObserver detaches its
        // earlier "pinEntry" listener first.
        if (null == pinEntryHandlers) {
            pinEntryHandlers = new HashMap<PinEntryObserver,V8Object>();
        } else if (pinEntryHandlers.containsKey(observer)) {
            removePinEntryObserver(observer);
        }
        final V8Object wrapped = wrapJavaFn(observer);
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                impl.executeVoidFunction("on", getEngine().createJsArray()
                .push("pinEntry")
                .push(wrapped));
            }
        });
        pinEntryHandlers.put(observer,wrapped);
    }

    /**
     * Removes an pinEntry observer.
     *
     * @param observer A pinEntry to remove that triggers whenever a pin entry is needed by the user
     */
    public void removePinEntryObserver(PinEntryObserver observer) {
        // The stored wrapper is detached from "pinEntry" before it is released, and the map entry
        // goes last.
        if (null != pinEntryHandlers && pinEntryHandlers.containsKey(observer)) {
            final V8Object wrappedHandler = pinEntryHandlers.get(observer);
            getEngine().getExecutor().run(new Runnable() {
                public void run() {
                    impl.executeVoidFunction("removeListener", getEngine().createJsArray()
                    .push("pinEntry")
                    .push(wrappedHandler));
                    wrappedHandler.release();
                }
            });
            pinEntryHandlers.remove(observer);
        }
    }

    private Map<WillPresentSignatureObserver,V8Object> willPresentSignatureHandlers;

    /**
     * Adds a willPresentSignature observer.
     *
     * @see #removeWillPresentSignatureObserver
     *
     * @param observer A WillPresentSignatureObserver that triggers when a signature is next required to be collected.
     */
    public void addWillPresentSignatureObserver(WillPresentSignatureObserver observer) {
        // Same lazy-create and replace-on-re-add rule, here for "willPresentSignature".
        if (null == willPresentSignatureHandlers) {
            willPresentSignatureHandlers = new HashMap<WillPresentSignatureObserver,V8Object>();
        } else if (willPresentSignatureHandlers.containsKey(observer)) {
            removeWillPresentSignatureObserver(observer);
        }
        final V8Object wrapped = wrapJavaFn(observer);
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                impl.executeVoidFunction("on", getEngine().createJsArray()
                .push("willPresentSignature")
                .push(wrapped));
            }
        });
        willPresentSignatureHandlers.put(observer,wrapped);
    }

    /**
     * Removes an willPresentSignature observer.
     *
     * @param observer A willPresentSignature to remove that triggers when a signature is next required to be collected.
     */
    public void removeWillPresentSignatureObserver(WillPresentSignatureObserver observer) {
        // The stored wrapper is detached from "willPresentSignature", then released, then removed
        // from the map.
        if (null != willPresentSignatureHandlers && willPresentSignatureHandlers.containsKey(observer)) {
            final V8Object wrappedHandler = willPresentSignatureHandlers.get(observer);
            getEngine().getExecutor().run(new Runnable() {
                public void run() {
                    impl.executeVoidFunction("removeListener", getEngine().createJsArray()
                    .push("willPresentSignature")
                    .push(wrappedHandler));
                    wrappedHandler.release();
                }
            });
            willPresentSignatureHandlers.remove(observer);
        }
    }

    private Map<ReaderTippingCompletedObserver,V8Object> readerTippingCompletedHandlers;

    /**
     * Adds a readerTippingCompleted observer.
     *
     * @see #removeReaderTippingCompletedObserver
     *
     * @param observer A ReaderTippingCompletedObserver that triggers when an on-reader
     *  tipping flow has been completed.
     */
    public void addReaderTippingCompletedObserver(ReaderTippingCompletedObserver observer) {
        // Same lazy-create and replace-on-re-add rule, here for "readerTippingCompleted".
        if (null == readerTippingCompletedHandlers) {
            readerTippingCompletedHandlers = new HashMap<ReaderTippingCompletedObserver,V8Object>();
        } else if (readerTippingCompletedHandlers.containsKey(observer)) {
            removeReaderTippingCompletedObserver(observer);
        }
        final V8Object wrapped = wrapJavaFn(observer);
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                impl.executeVoidFunction("on", getEngine().createJsArray()
                    .push("readerTippingCompleted")
                    .push(wrapped));
            }
        });
        readerTippingCompletedHandlers.put(observer,wrapped);
    }

    /**
     * Removes an readerTippingCompleted observer.
     *
     * @param observer A readerTippingCompleted to remove that triggers when an on-reader
     *  tipping flow has been completed.
     */
    public void removeReaderTippingCompletedObserver(ReaderTippingCompletedObserver observer) {
        // The stored wrapper is detached from "readerTippingCompleted", then released, then
        // removed from the map.
        if (null != readerTippingCompletedHandlers && readerTippingCompletedHandlers.containsKey(observer)) {
            final V8Object wrappedHandler = readerTippingCompletedHandlers.get(observer);
            getEngine().getExecutor().run(new Runnable() {
                public void run() {
                    impl.executeVoidFunction("removeListener", getEngine().createJsArray()
                        .push("readerTippingCompleted")
                        .push(wrappedHandler));
                    wrappedHandler.release();
                }
            });
            readerTippingCompletedHandlers.remove(observer);
        }
    }

    private Map<DidCompleteSignatureObserver,V8Object> didCompleteSignatureHandlers;

    /**
     * Adds a didCompleteSignature observer.
     *
     * @see #removeDidCompleteSignatureObserver
     *
     * @param observer A DidCompleteSignatureObserver that triggers after process of collecting a
     *  signature has completed.
     */
    public void addDidCompleteSignatureObserver(DidCompleteSignatureObserver observer) {
        // Same lazy-create and replace-on-re-add rule, here for "didCompleteSignature".
        if (null == didCompleteSignatureHandlers) {
            didCompleteSignatureHandlers = new HashMap<DidCompleteSignatureObserver,V8Object>();
        } else if (didCompleteSignatureHandlers.containsKey(observer)) {
            removeDidCompleteSignatureObserver(observer);
        }
        final V8Object wrapped = wrapJavaFn(observer);
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                impl.executeVoidFunction("on", getEngine().createJsArray()
                    .push("didCompleteSignature")
                    .push(wrapped));
            }
        });
        didCompleteSignatureHandlers.put(observer,wrapped);
    }

    /**
     * Removes an didCompleteSignature observer.
     *
     * @param observer A didCompleteSignature to remove that triggers after process of collecting a
     *  signature has completed.
     */
    public void removeDidCompleteSignatureObserver(DidCompleteSignatureObserver observer) {
        // The stored wrapper is detached from "didCompleteSignature", then released, then removed
        // from the map.
        if (null != didCompleteSignatureHandlers && didCompleteSignatureHandlers.containsKey(observer)) {
            final V8Object wrappedHandler = didCompleteSignatureHandlers.get(observer);
            getEngine().getExecutor().run(new Runnable() {
                public void run() {
                    impl.executeVoidFunction("removeListener", getEngine().createJsArray()
                        .push("didCompleteSignature")
                        .push(wrappedHandler));
                    wrappedHandler.release();
                }
            });
            didCompleteSignatureHandlers.remove(observer);
        }
    }

    /**
     * Wraps the callback in a JS function "_" that converts the JS arguments before calling it.
     */
    private static V8Object wrapJavaFn(final TransactionCompletedCallback javaInterface) {
        // Builds a JS function that calls back into Java. The function is registered on a
        // throwaway holder object under the name "_", read back, and then the holder is released.
        // The returned function handle belongs to the caller, who passes it to JS. The observer
        // paths release it on removal.
        return getEngine().getExecutor().run(new Callable<V8Object>() {
            public V8Object call() throws Exception {
                // All V8 objects here are created inside the executor, because every V8 access in
                // this class goes through getEngine().getExecutor().
                V8Object _object = getEngine().createJsObject();
                _object.registerJavaMethod(new JavaVoidCallback() {
                    public void invoke(V8Object jsThis, V8Array args) {
                        RetailSDKException _error = null;
                        // Only a missing or undefined argument is treated as absent and gives
                        // null. Any other value is passed to the converter, so the JS side must
                        // send an object here or leave it out.
                        if (args.length() > 0 && args.getType(0) != V8Value.UNDEFINED) {
                            V8Object jserror = args.getObject(0);
                            _error = getEngine().getConverter().asNative(jserror, RetailSDKException.class);
                        }
                        // Argument 1 is read independently of argument 0. An error and a record
                        // can both arrive, or neither, and the callback receives whatever was
                        // present.
                        TransactionRecord _record = null;
                        if (args.length() > 1 && args.getType(1) != V8Value.UNDEFINED) {
                            V8Object jsrecord = args.getObject(1);
                            _record = getEngine().getConverter().asNative(jsrecord, TransactionRecord.class);
                        }
                        // Runs synchronously inside the JS call that fired it. Whatever this
                        // callback does runs before control returns to the JS code that invoked
                        // it.
                        javaInterface.transactionCompleted(_error, _record);
                    }
                }, "_");
                // Reading "_" back gives the function object itself. This is what gets handed to
                // JS, while the holder object is no longer needed.
                V8Object fn = _object.getObject("_");
                // Only the holder's handle is released. The function handle obtained just above
                // stays valid and is returned to the caller.
                _object.release();
                return fn;
            }
        });
    }

    /**
     * Same wrapping pattern as the TransactionCompletedCallback version. Argument 0 becomes the
     * error and argument 1 the VaultRecord, and either may be null.
     */
    private static V8Object wrapJavaFn(final VaultCompletedCallback javaInterface) {
        return getEngine().getExecutor().run(new Callable<V8Object>() {
            public V8Object call() throws Exception {
                V8Object _object = getEngine().createJsObject();
                _object.registerJavaMethod(new JavaVoidCallback() {
                    public void invoke(V8Object jsThis, V8Array args) {
                        RetailSDKException _error = null;
                        if (args.length() > 0 && args.getType(0) != V8Value.UNDEFINED) {
                            V8Object jserror = args.getObject(0);
                            _error = getEngine().getConverter().asNative(jserror, RetailSDKException.class);
                        }
                        VaultRecord _record = null;
                        if (args.length() > 1 && args.getType(1) != V8Value.UNDEFINED) {
                            V8Object jsrecord = args.getObject(1);
                            _record = getEngine().getConverter().asNative(jsrecord, VaultRecord.class);
                        }
                        javaInterface.vaultCompleted(_error, _record);
                    }
                }, "_");
                V8Object fn = _object.getObject("_");
                _object.release();
                return fn;
            }
        });
    }

    /**
     * Same wrapping pattern. Argument 0 becomes the error and argument 1 the
     * OfflineTransactionRecord, and each is null when missing or undefined.
     */
    private static V8Object wrapJavaFn(final OfflineTransactionAddedCallback javaInterface) {
        return getEngine().getExecutor().run(new Callable<V8Object>() {
            public V8Object call() throws Exception {
                V8Object _object = getEngine().createJsObject();
                _object.registerJavaMethod(new JavaVoidCallback() {
                    public void invoke(V8Object jsThis, V8Array args) {
                        RetailSDKException _error = null;
                        if (args.length() > 0 && args.getType(0) != V8Value.UNDEFINED) {
                            V8Object jserror = args.getObject(0);
                            _error = getEngine().getConverter().asNative(jserror, RetailSDKException.class);
                        }
                        OfflineTransactionRecord _record = null;
                        if (args.length() > 1 && args.getType(1) != V8Value.UNDEFINED) {
                            V8Object jsrecord = args.getObject(1);
                            _record = getEngine().getConverter().asNative(jsrecord, OfflineTransactionRecord.class);
                        }
                        javaInterface.offlineTransactionAdded(_error, _record);
                    }
                }, "_");
                V8Object fn = _object.getObject("_");
                _object.release();
                return fn;
            }
        });
    }

    /**
     * Wraps a CardPresentedCallback. A missing or undefined first argument reaches cardPresented
     * as a null Card.
     */
    private static V8Object wrapJavaFn(final CardPresentedCallback javaInterface) {
        return getEngine().getExecutor().run(new Callable<V8Object>() {
            public V8Object call() throws Exception {
                V8Object _object = getEngine().createJsObject();
                _object.registerJavaMethod(new JavaVoidCallback() {
                    public void invoke(V8Object jsThis, V8Array args) {
                        Card _card = null;
                        if (args.length() > 0 && args.getType(0) != V8Value.UNDEFINED) {
                            V8Object jscard = args.getObject(0);
                            _card = getEngine().getConverter().asNative(jscard, Card.class);
                        }
                        javaInterface.cardPresented(_card);
                    }
                }, "_");
                V8Object fn = _object.getObject("_");
                _object.release();
                return fn;
            }
        });
    }

    /**
     * Wraps a SignatureCollectorCallback. The receiver is null when JS passes nothing or
     * undefined.
     */
    private static V8Object wrapJavaFn(final SignatureCollectorCallback javaInterface) {
        return getEngine().getExecutor().run(new Callable<V8Object>() {
            public V8Object call() throws Exception {
                V8Object _object = getEngine().createJsObject();
                _object.registerJavaMethod(new JavaVoidCallback() {
                    public void invoke(V8Object jsThis, V8Array args) {
                        SignatureReceiver _signatureReceiver = null;
                        if (args.length() > 0 && args.getType(0) != V8Value.UNDEFINED) {
                            V8Object jssignatureReceiver = args.getObject(0);
                            _signatureReceiver = getEngine().getConverter().asNative(jssignatureReceiver, SignatureReceiver.class);
                        }
                        javaInterface.signatureCollector(_signatureReceiver);
                    }
                }, "_");
                V8Object fn = _object.getObject("_");
                _object.release();
                return fn;
            }
        });
    }

    /**
     * Wraps a TokenExpirationHandlerCallback. The handler argument is null when JS passes nothing
     * or undefined.
     */
    private static V8Object wrapJavaFn(final TokenExpirationHandlerCallback javaInterface) {
        return getEngine().getExecutor().run(new Callable<V8Object>() {
            public V8Object call() throws Exception {
                V8Object _object = getEngine().createJsObject();
                _object.registerJavaMethod(new JavaVoidCallback() {
                    public void invoke(V8Object jsThis, V8Array args) {
                        TokenExpirationHandler _tokenExpirationHandler = null;
                        if (args.length() > 0 && args.getType(0) != V8Value.UNDEFINED) {
                            V8Object jstokenExpirationHandler = args.getObject(0);
                            _tokenExpirationHandler = getEngine().getConverter().asNative(jstokenExpirationHandler, TokenExpirationHandler.class);
                        }
                        javaInterface.tokenExpirationHandler(_tokenExpirationHandler);
                    }
                }, "_");
                V8Object fn = _object.getObject("_");
                _object.release();
                return fn;
            }
        });
    }

    /**
     * Wraps a CardInsertedHandlerCallback. The handler argument is null when JS passes nothing or
     * undefined.
     */
    private static V8Object wrapJavaFn(final CardInsertedHandlerCallback javaInterface) {
        return getEngine().getExecutor().run(new Callable<V8Object>() {
            public V8Object call() throws Exception {
                V8Object _object = getEngine().createJsObject();
                _object.registerJavaMethod(new JavaVoidCallback() {
                    public void invoke(V8Object jsThis, V8Array args) {
                        CardInsertedHandler _cardInsertedHandler = null;
                        if (args.length() > 0 && args.getType(0) != V8Value.UNDEFINED) {
                            V8Object jscardInsertedHandler = args.getObject(0);
                            _cardInsertedHandler = getEngine().getConverter().asNative(jscardInsertedHandler, CardInsertedHandler.class);
                        }
                        javaInterface.cardInsertedHandler(_cardInsertedHandler);
                    }
                }, "_");
                V8Object fn = _object.getObject("_");
                _object.release();
                return fn;
            }
        });
    }

    /**
     * Three positional arguments: error, capture handler and transaction record. Each one is null
     * on its own when it is absent or undefined.
     */
    private static V8Object wrapJavaFn(final OnAuthCompleteCallback javaInterface) {
        return getEngine().getExecutor().run(new Callable<V8Object>() {
            public V8Object call() throws Exception {
                V8Object _object = getEngine().createJsObject();
                _object.registerJavaMethod(new JavaVoidCallback() {
                    public void invoke(V8Object jsThis, V8Array args) {
                        RetailSDKException _error = null;
                        if (args.length() > 0 && args.getType(0) != V8Value.UNDEFINED) {
                            V8Object jsError = args.getObject(0);
                            _error = getEngine().getConverter().asNative(jsError, RetailSDKException.class);
                        }
                        CaptureHandler _captureHandler = null;
                        if (args.length() > 1 && args.getType(1) != V8Value.UNDEFINED) {
                            V8Object jscaptureHandler = args.getObject(1);
                            _captureHandler = getEngine().getConverter().asNative(jscaptureHandler, CaptureHandler.class);
                        }
                        TransactionRecord _record = null;
                        if (args.length() > 2 && args.getType(2) != V8Value.UNDEFINED) {
                            V8Object jsrecord = args.getObject(2);
                            _record = getEngine().getConverter().asNative(jsrecord, TransactionRecord.class);
                        }
                        javaInterface.onAuthComplete(_error, _captureHandler, _record);
                    }
                }, "_");
                V8Object fn = _object.getObject("_");
                _object.release();
                return fn;
            }
        });
    }

    /**
     * Unlike the object arguments, a missing index defaults to 0 rather than null. A missing index
     * is therefore indistinguishable from the first button. The display name and the record still
     * default to null.
     */
    private static V8Object wrapJavaFn(final ReceiptOptionHandlerCallback javaInterface) {
        return getEngine().getExecutor().run(new Callable<V8Object>() {
            public V8Object call() throws Exception {
                V8Object _object = getEngine().createJsObject();
                _object.registerJavaMethod(new JavaVoidCallback() {
                    public void invoke(V8Object jsThis, V8Array args) {
                        Integer _index = 0;
                        if (args.length() > 0 && args.getType(0) != V8Value.UNDEFINED) {
                            // Read as a JS integer with no conversion. A non-integer value in this
                            // slot is not handled here.
                            _index = args.getInteger(0);
                        }
                        String _name = null;
                        if (args.length() > 1 && args.getType(1) != V8Value.UNDEFINED) {
                            _name = args.getString(1);
                        }
                        TransactionRecord _record = null;
                        if (args.length() > 2 && args.getType(2) != V8Value.UNDEFINED) {
                            V8Object jsrecord = args.getObject(2);
                            _record = getEngine().getConverter().asNative(jsrecord, TransactionRecord.class);
                        }
                        javaInterface.receiptOptionHandler(_index, _name, _record);
                    }
                }, "_");
                V8Object fn = _object.getObject("_");
                _object.release();
                return fn;
            }
        });
    }

    /**
     * Wraps a CompleteCallback. complete() always receives exactly one value, which is null when
     * no error was passed.
     */
    private static V8Object wrapJavaFn(final CompleteCallback javaInterface) {
        return getEngine().getExecutor().run(new Callable<V8Object>() {
            public V8Object call() throws Exception {
                V8Object _object = getEngine().createJsObject();
                _object.registerJavaMethod(new JavaVoidCallback() {
                    public void invoke(V8Object jsThis, V8Array args) {
                        RetailSDKException _error = null;
                        if (args.length() > 0 && args.getType(0) != V8Value.UNDEFINED) {
                            V8Object jserror = args.getObject(0);
                            _error = getEngine().getConverter().asNative(jserror, RetailSDKException.class);
                        }
                        javaInterface.complete(_error);
                    }
                }, "_");
                V8Object fn = _object.getObject("_");
                _object.release();
                return fn;
            }
        });
    }

    /**
     * Observer takes no arguments, so any arguments JS passes are ignored.
     */
    private static V8Object wrapJavaFn(final ContactlessReaderDeactivatedObserver javaInterface) {
        return getEngine().getExecutor().run(new Callable<V8Object>() {
            public V8Object call() throws Exception {
                V8Object _object = getEngine().createJsObject();
                _object.registerJavaMethod(new JavaVoidCallback() {
                    public void invoke(V8Object jsThis, V8Array args) {
                        javaInterface.contactlessReaderDeactivated();
                    }
                }, "_");
                V8Object fn = _object.getObject("_");
                _object.release();
                return fn;
            }
        });
    }

    private static V8Object wrapJavaFn(final ContactlessReaderActivatedObserver javaInterface) {
        return getEngine().getExecutor().run(new Callable<V8Object>() {
            public V8Object call() throws Exception {
                V8Object _object = getEngine().createJsObject();
                _object.registerJavaMethod(new JavaVoidCallback() {
                    public void invoke(V8Object jsThis, V8Array args) {
                        javaInterface.contactlessReaderActivated();
                    }
                }, "_");
                V8Object fn = _object.getObject("_");
                _object.release();
                return fn;
            }
        });
    }

    /**
     * Missing PIN arguments fall back to false, false, 0 and false. A listener cannot tell "not
     * sent" apart from an explicit false or 0. For example, a call with only (true) arrives as
     * pinEntry(true, false, 0, false).
     */
    private static V8Object wrapJavaFn(final PinEntryObserver javaInterface) {
        return getEngine().getExecutor().run(new Callable<V8Object>() {
            public V8Object call() throws Exception {
                V8Object _object = getEngine().createJsObject();
                _object.registerJavaMethod(new JavaVoidCallback() {
                    public void invoke(V8Object jsThis, V8Array args) {
                        Boolean _complete = false;
                        if (args.length() > 0 && args.getType(0) != V8Value.UNDEFINED) {
                            _complete = args.getBoolean(0);
                        }
                        Boolean _correct = false;
                        if (args.length() > 1 && args.getType(1) != V8Value.UNDEFINED) {
                            _correct = args.getBoolean(1);
                        }
                        Integer _pinDigits = 0;
                        if (args.length() > 2 && args.getType(2) != V8Value.UNDEFINED) {
                            _pinDigits = args.getInteger(2);
                        }
                        Boolean _lastAttempt = false;
                        if (args.length() > 3 && args.getType(3) != V8Value.UNDEFINED) {
                            _lastAttempt = args.getBoolean(3);
                        }
                        javaInterface.pinEntry(_complete, _correct, _pinDigits, _lastAttempt);
                    }
                }, "_");
                V8Object fn = _object.getObject("_");
                _object.release();
                return fn;
            }
        });
    }

    private static V8Object wrapJavaFn(final WillPresentSignatureObserver javaInterface) {
        return getEngine().getExecutor().run(new Callable<V8Object>() {
            public V8Object call() throws Exception {
                V8Object _object = getEngine().createJsObject();
                _object.registerJavaMethod(new JavaVoidCallback() {
                    public void invoke(V8Object jsThis, V8Array args) {
                        javaInterface.willPresentSignature();
                    }
                }, "_");
                V8Object fn = _object.getObject("_");
                _object.release();
                return fn;
            }
        });
    }

    /**
     * The tip amount is converted from a JS object through asNativeDecimal rather than read as a
     * number. A missing or undefined tip becomes null, not zero.
     */
    private static V8Object wrapJavaFn(final ReaderTippingCompletedObserver javaInterface) {
        return getEngine().getExecutor().run(new Callable<V8Object>() {
            public V8Object call() throws Exception {
                V8Object _object = getEngine().createJsObject();
                _object.registerJavaMethod(new JavaVoidCallback() {
                    public void invoke(V8Object jsThis, V8Array args) {
                        BigDecimal _tipAmount = null;
                        if (args.length() > 0 && args.getType(0) != V8Value.UNDEFINED) {
                            V8Object jstipAmount = args.getObject(0);
                            _tipAmount = getEngine().getConverter().asNativeDecimal(jstipAmount);
                        }
                        javaInterface.readerTippingCompleted(_tipAmount);
                    }
                }, "_");
                V8Object fn = _object.getObject("_");
                _object.release();
                return fn;
            }
        });
    }

    /**
     * Wraps a DidCompleteSignatureObserver. A missing or undefined error becomes null, which is
     * how success is reported.
     */
    private static V8Object wrapJavaFn(final DidCompleteSignatureObserver javaInterface) {
        return getEngine().getExecutor().run(new Callable<V8Object>() {
            public V8Object call() throws Exception {
                V8Object _object = getEngine().createJsObject();
                _object.registerJavaMethod(new JavaVoidCallback() {
                    public void invoke(V8Object jsThis, V8Array args) {
                        RetailSDKException _error = null;
                        if (args.length() > 0 && args.getType(0) != V8Value.UNDEFINED) {
                            V8Object jserror = args.getObject(0);
                            _error = getEngine().getConverter().asNative(jserror, RetailSDKException.class);
                        }
                        javaInterface.didCompleteSignature(_error);
                    }
                }, "_");
                V8Object fn = _object.getObject("_");
                _object.release();
                return fn;
            }
        });
    }

    /**
     * Handler that is called when a pending on-reader tip is taken
     */
    public interface ReaderTippingCompletedObserver {
        /**
         * 
         * @param tipAmount Amount of the pending tip.
         */
        void readerTippingCompleted(BigDecimal tipAmount);
    }

    /**
     * Handler interface that reports when the contactless reader has been activated.
     */
    public interface ContactlessReaderActivatedObserver {
        void contactlessReaderActivated();
    }

    /**
     * Handler interface that reports when the contactless reader has been deactivated.
     */
    public interface ContactlessReaderDeactivatedObserver {
        void contactlessReaderDeactivated();
    }
    

    /**
     * Handler that is called on PIN entry events.
     */
    public interface PinEntryObserver {
        /**
         * 
         * @param complete Whether the PIN entry is complete.
         * @param correct Whether the entered PIN is correct.
         * @param pinDigits Number of PIN digits entered.
         * @param lastAttempt Whether this is the last PIN attempt.
         */
        void pinEntry(Boolean complete, Boolean correct, Integer pinDigits, Boolean lastAttempt);
    }

    /**
     * Handler that is called when a signature is next required to be collected.
     */
    public interface WillPresentSignatureObserver {
        void willPresentSignature();
    }

    /**
     * Handler that is called after process of collecting a signature has completed.
     */
    public interface DidCompleteSignatureObserver {
        /**
        * @param error A {@link RetailSDKException}, if an error occurred, otherwise NULL.
        */
        void didCompleteSignature(RetailSDKException error);
    }
}
