/*
 * Keeps one SDK wrapper, the app state and a logging TrackingRouter in static fields; initialize
 * must run first, because addUntrustedNetworkObserver, initializeMerchant and the getters all go
 * through the SDK object it creates, and the merchant arrives later through a JS callback built on
 * the engine's executor.
 */
package com.paypal.paypalretailsdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.eclipsesource.v8.V8Object;

import java.util.Map;

/**
 * Stand-in for the card-reader SDK's RetailSDK: the static entry point over one JS "SDK" object.
 */
public class RetailSDK {

    public interface AppState {
        Activity getCurrentActivity();

        boolean getIsTabletMode();
    }

    public interface UntrusterNetworkObserver {
        void untrustedNetwork(RetailSDKException e);
    }

    public interface MerchantInitializedCallback {
        void merchantInitialized(RetailSDKException error, Merchant merchant);
    }

    /** Receives the SDK screens' usage events; here they go to the log. */
    public static class TrackingRouter {
        public void logEvent(String event, Map<String, String> extra) {
            Log.d("RetailSDK", "event " + event + (extra == null ? "" : " " + extra));
        }
    }

    private static final TrackingRouter trackingRouter = new TrackingRouter();
    private static AppState appState;
    private static SDK sdk;

    public static void initialize(Context context, AppState state, final AppInfo appInfo) throws RetailSDKException {
        appState = state;
        sdk = new SDK();
        PayPalRetailObject.getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                sdk.impl.add("appInfo", PayPalRetailObject.getEngine().getConverter().asJs(appInfo));
            }
        });
    }

    public static void addUntrustedNetworkObserver(final UntrusterNetworkObserver observer) {
        sdk.addUntrustedNetworkObserver(new SDK.UntrustedNetworkObserver() {
            @Override
            public void untrustedNetwork(RetailSDKException err) {
                observer.untrustedNetwork(err);
            }
        });
    }

    /** Hands the credential to the JS side, which answers through the callback. */
    public static void initializeMerchant(final SdkCredential credential, final MerchantInitializedCallback callback) {
        final JsEngine engine = PayPalRetailObject.getEngine();
        engine.getExecutor().run(new Runnable() {
            @Override
            public void run() {
                V8Object jsCredential = engine.createJsObject()
                        .add("environment", credential.environment)
                        .add("repository", credential.repository)
                        .add("accessToken", credential.accessToken)
                        .add("refreshUrl", credential.refreshUrl)
                        .add("refreshToken", credential.refreshToken)
                        .add("clientId", credential.clientId)
                        .add("clientSecret", credential.clientSecret);
                sdk.impl.executeVoidFunction("initializeMerchant", engine.createJsArray().push(jsCredential).push(
                        PayPalRetailObject.jsCallback(Merchant.class, new PayPalRetailObject.JsAnswer<Merchant>() {
                            @Override
                            public void answer(RetailSDKException error, Merchant merchant) {
                                callback.merchantInitialized(error, merchant);
                            }
                        })));
            }
        });
    }

    public static Merchant getMerchant() {
        return sdk.getMerchant();
    }

    public static TransactionManager getTransactionManager() {
        return sdk.getTransactionManager();
    }

    public static DeviceManager getDeviceManager() {
        return sdk.getDeviceManager();
    }

    public static TrackingRouter getTrackingRouter() {
        return trackingRouter;
    }

    public static AppState getAppState() {
        return appState;
    }
}
