/*
 * Gives Java callers a typed facade over a JavaScript SDK object held in impl, and sends every
 * property read, function call and listener change on impl through the engine's executor. Getters
 * check the JS property type first, turning undefined or null into null or a default, and convert
 * objects to Java wrappers with the engine converter. Function calls catch V8ResultUndefined and
 * return null. The network interceptor and the observers are wrapped as JS functions by the
 * private wrapJavaFn overloads, which turn JS arguments back into Java types before calling the
 * Java side. Each observer kind keeps a map from observer to its wrapped function, so removal can
 * hand that same function to removeListener and then release it.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.JavaVoidCallback;
import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8ResultUndefined;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Wraps one JS SDK instance, which comes either from the public constructor (a new JS "SDK"
 * object) or from an existing object passed to the package-private constructor.
 */
class SDK extends PayPalRetailObject {



    public interface DeviceDiscoveredObserver {
        void deviceDiscovered(PaymentDevice device);
    }
    public interface InterceptCallback {
        void intercept(NetworkRequest request);
    }
    public interface PageViewedObserver {
        void pageViewed(RetailSDKException err, Page page);
    }
    public interface UntrustedNetworkObserver {
        void untrustedNetwork(RetailSDKException err);
    }

    /**
     * Maps each registered observer to the JS function given to "on", so removal can pass the
     * identical function to "removeListener". It stays null until the first add of that kind.
     */
    private Map<DeviceDiscoveredObserver, V8Object> deviceDiscoveredHandlers;
    private Map<PageViewedObserver, V8Object> pageViewedHandlers;
    private Map<UntrustedNetworkObserver, V8Object> untrustedNetworkHandlers;


    /**
     * Adopts an existing JS object as impl without creating a new one.
     */
    SDK(V8Object jsValue) {
        super(jsValue);
    }

    // Create SDK object instance from a given JS object
    static SDK nativeInstanceForObject(V8Object jsObject) {
        // A null or undefined JS value yields null rather than a wrapper around nothing. For
        // example, a missing manager property on the JS side reaches Java as null.
        return (jsObject == null || jsObject.isUndefined()) ? null : new SDK(jsObject);
    }


    public SDK() {

        // Builds a fresh JS "SDK" object with no constructor arguments, through the executor like
        // every other impl access.
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                impl = getEngine().createJsObject("SDK", null);
            }
        });
    }


    public ReceiptScreenOrientation getReceiptScreenOrientation() {
        return getEngine().getExecutor().run(new Callable<ReceiptScreenOrientation>() {
            @Override
            public ReceiptScreenOrientation call() {
                // An unset property reads as ReceiptScreenOrientation.fromInt(0), never null. This
                // differs from the manager getters, which return null in the same case.
                int _jsType = impl.getType("receiptScreenOrientation");
                if (_jsType == V8.UNDEFINED || _jsType == V8.NULL) {
                    return ReceiptScreenOrientation.fromInt(0);
                }
                int _receiptScreenOrientation = impl.getInteger("receiptScreenOrientation");
                return ReceiptScreenOrientation.fromInt(_receiptScreenOrientation);
            }
        });
    }
    public void setReceiptScreenOrientation(final ReceiptScreenOrientation value){
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                // The enum is stored as its integer value. A null value throws
                // NullPointerException at getValue() before anything reaches JS.
                impl.add("receiptScreenOrientation", value.getValue());
            }
        });
    }


    public BraintreeManager getBraintreeManager() {
        return getEngine().getExecutor().run(new Callable<BraintreeManager>() {
            @Override
            public BraintreeManager call() {
                // Uses the same undefined/null guard as the other manager getters, then converts
                // the JS object to its Java wrapper. The getters below repeat this pattern for
                // their own property names.
                int _jsType = impl.getType("braintreeManager");
                if (_jsType == V8.UNDEFINED || _jsType == V8.NULL) {
                    return null;
                }
                V8Object _braintreeManager = impl.getObject("braintreeManager");
                return getEngine().getConverter().asNative(_braintreeManager, BraintreeManager.class);
            }
        });
    }


    public SimulationManager getSimulationManager() {
        return getEngine().getExecutor().run(new Callable<SimulationManager>() {
            @Override
            public SimulationManager call() {
                int _jsType = impl.getType("simulationManager");
                if (_jsType == V8.UNDEFINED || _jsType == V8.NULL) {
                    return null;
                }
                V8Object _simulationManager = impl.getObject("simulationManager");
                return getEngine().getConverter().asNative(_simulationManager, SimulationManager.class);
            }
        });
    }


    public TransactionManager getTransactionManager() {
        return getEngine().getExecutor().run(new Callable<TransactionManager>() {
            @Override
            public TransactionManager call() {
                int _jsType = impl.getType("transactionManager");
                if (_jsType == V8.UNDEFINED || _jsType == V8.NULL) {
                    return null;
                }
                V8Object _transactionManager = impl.getObject("transactionManager");
                return getEngine().getConverter().asNative(_transactionManager, TransactionManager.class);
            }
        });
    }


    public MerchantManager getMerchantManager() {
        return getEngine().getExecutor().run(new Callable<MerchantManager>() {
            @Override
            public MerchantManager call() {
                int _jsType = impl.getType("merchantManager");
                if (_jsType == V8.UNDEFINED || _jsType == V8.NULL) {
                    return null;
                }
                V8Object _merchantManager = impl.getObject("merchantManager");
                return getEngine().getConverter().asNative(_merchantManager, MerchantManager.class);
            }
        });
    }


    public DeviceManager getDeviceManager() {
        return getEngine().getExecutor().run(new Callable<DeviceManager>() {
            @Override
            public DeviceManager call() {
                int _jsType = impl.getType("deviceManager");
                if (_jsType == V8.UNDEFINED || _jsType == V8.NULL) {
                    return null;
                }
                V8Object _deviceManager = impl.getObject("deviceManager");
                return getEngine().getConverter().asNative(_deviceManager, DeviceManager.class);
            }
        });
    }


    public Merchant getMerchant() {
        return getEngine().getExecutor().run(new Callable<Merchant>() {
            @Override
            public Merchant call() {
                // Uses the engine's shared empty argument array because getMerchant takes no
                // arguments.
                V8Array args = getEngine().getEmptyArray();
                V8Object retVal;
                try {
                    retVal = impl.executeObjectFunction("getMerchant", args);
                } catch (V8ResultUndefined ex) {
                    return null;
                }
                return getEngine().getConverter().asNative(retVal, Merchant.class);
            }
        });
    }


    public TransactionContext createTransaction(final Invoice invoice) {
        return getEngine().getExecutor().run(new Callable<TransactionContext>() {
            @Override
            public TransactionContext call() {
                // The invoice is converted to its JS form before being passed as the only
                // argument.
                V8Array args = getEngine().createJsArray()
                        .push(getEngine().getConverter().asJs(invoice));
                V8Object retVal;
                try {
                    retVal = impl.executeObjectFunction("createTransaction", args);
                } catch (V8ResultUndefined ex) {
                    return null;
                }
                return getEngine().getConverter().asNative(retVal, TransactionContext.class);
            }
        });
    }


    public void logViaJs(final String level, final String component, final String message, final Map<String, ? super Object> extra) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // Arguments are pushed in the order the JS function expects: level, component,
                // message, then the extra map converted to a plain JS object.
                V8Array args = getEngine().createJsArray()
                        .push(level)
                        .push(component)
                        .push(message)
                        .push(getEngine().getConverter().asJsObject(extra));
                impl.executeVoidFunction("logViaJs", args);
            }
        });
    }


    public void setUITheme(final UITheme theme) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // Only the theme's integer value crosses to JS, so theme must not be null.
                V8Array args = getEngine().createJsArray()
                        .push(theme.getValue());
                impl.executeVoidFunction("setUITheme", args);
            }
        });
    }


    public UITheme getUITheme() {
        return getEngine().getExecutor().run(new Callable<UITheme>() {
            @Override
            public UITheme call() {
                V8Array args = getEngine().getEmptyArray();
                int retVal;
                try {
                    retVal = impl.executeIntegerFunction("getUITheme", args);
                } catch (V8ResultUndefined ex) {
                    return null;
                }
                // The integer comes back through fromInt; for example, a JS result of 1 becomes
                // UITheme.fromInt(1).
                return UITheme.fromInt(retVal);
            }
        });
    }


    public void setExecutingEnvironment(final SdkEnvironmentInfo sdkEnvInfo) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                V8Array args = getEngine().createJsArray()
                        .push(getEngine().getConverter().asJs(sdkEnvInfo));
                impl.executeVoidFunction("setExecutingEnvironment", args);
            }
        });
    }


    public String getSdkVersion() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                V8Array args = getEngine().getEmptyArray();
                String retVal;
                try {
                    retVal = impl.executeStringFunction("getSdkVersion", args);
                } catch (V8ResultUndefined ex) {
                    return null;
                }
                return retVal;
            }
        });
    }


    public void discoveredPaymentDevice(final PaymentDevice pd) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // Hands a device found on the Java side to the JS SDK, converted to its JS form
                // first.
                V8Array args = getEngine().createJsArray()
                        .push(getEngine().getConverter().asJs(pd));
                impl.executeVoidFunction("discoveredPaymentDevice", args);
            }
        });
    }


    public void logout() {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                V8Array args = getEngine().getEmptyArray();
                impl.executeVoidFunction("logout", args);
            }
        });
    }


    public void setLogLevel(final logLevel level) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                V8Array args = getEngine().createJsArray()
                        .push(level.getValue());
                impl.executeVoidFunction("setLogLevel", args);
            }
        });
    }


    public void refreshLogglyLogLevel() {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                V8Array args = getEngine().getEmptyArray();
                impl.executeVoidFunction("refreshLogglyLogLevel", args);
            }
        });
    }


    public void setNetworkInterceptor(final InterceptCallback interceptor) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // Each call wraps the interceptor afresh. Unlike the observers, this wrapper is
                // not kept in a map.
                V8Array args = getEngine().createJsArray()
                        .push(wrapJavaFn(interceptor));
                impl.executeVoidFunction("setNetworkInterceptor", args);
            }
        });
    }


    public void enableFakeResponse() {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                V8Array args = getEngine().getEmptyArray();
                impl.executeVoidFunction("enableFakeResponse", args);
            }
        });
    }


    public void simulateDevice(final DeviceSimulatorType devices, final SimulatorUseCase usecase, final String jsonResponseData) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // Both enums are sent as their integer values, followed by the raw JSON string, in
                // that order.
                V8Array args = getEngine().createJsArray()
                        .push(devices.getValue())
                        .push(usecase.getValue())
                        .push(jsonResponseData);
                impl.executeVoidFunction("simulateDevice", args);
            }
        });
    }


    @Override
    public String toString() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                // Serialises impl by calling the JS global JSON.stringify on it, so the output
                // reflects the JS object's enumerable state rather than any Java fields.
                V8Object objectToExecuteOn = getEngine().getJsObject("JSON");

                V8Object objectStringify = impl;
                V8Array args = getEngine().createJsArray()
                        .push(objectStringify);
                return objectToExecuteOn.executeStringFunction("stringify", args);
            }
        });

    }


    public void addDeviceDiscoveredObserver(final DeviceDiscoveredObserver observer) {
        // The map is created lazily. Only an existing map can already hold the observer, so
        // re-adding the same observer first unregisters its old wrapper and JS never holds two
        // functions for one observer.
        if (deviceDiscoveredHandlers == null) {
            deviceDiscoveredHandlers = new HashMap<>();
        }
        else if (deviceDiscoveredHandlers.containsKey(observer)) {
            removeDeviceDiscoveredObserver(observer);
        }

        // Wrapping happens outside the runnable below; wrapJavaFn uses the executor itself.
        final V8Object wrapped = wrapJavaFn(observer);
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.executeVoidFunction("on", getEngine().createJsArray()
                        .push("deviceDiscovered")
                        .push(wrapped)
                );
            }
        });
        // The map entry is written only after the JS "on" call has run, so a failure there leaves
        // no stale entry.
        deviceDiscoveredHandlers.put(observer, wrapped);
    }
    public void removeDeviceDiscoveredObserver(final DeviceDiscoveredObserver observer) {
        if (deviceDiscoveredHandlers != null) {
            if (deviceDiscoveredHandlers.containsKey(observer)) {
                final V8Object handler = deviceDiscoveredHandlers.get(observer);
                getEngine().getExecutor().run(new Runnable() {
                    @Override
                    public void run() {
                        // Must pass the exact wrapper given to "on"; a newly wrapped function
                        // would not match and the listener would stay attached.
                        impl.executeVoidFunction("removeListener", getEngine().createJsArray()
                                .push("deviceDiscovered")
                                .push(handler));
                        // The handle is released only after removeListener, so JS no longer refers
                        // to the function when it is freed.
                        handler.release();
                    }
                });
                // Removing the entry lets a later add start from a clean state; an observer that
                // was never added is a no-op.
                deviceDiscoveredHandlers.remove(observer);
            }
        }
    }


    public void addPageViewedObserver(final PageViewedObserver observer) {
        if (pageViewedHandlers == null) {
            pageViewedHandlers = new HashMap<>();
        }
        else if (pageViewedHandlers.containsKey(observer)) {
            // Re-registration replaces the previous wrapper, mirroring the device-discovered
            // observer.
            removePageViewedObserver(observer);
        }

        final V8Object wrapped = wrapJavaFn(observer);
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.executeVoidFunction("on", getEngine().createJsArray()
                        .push("pageViewed")
                        .push(wrapped)
                );
            }
        });
        // Recorded after the JS registration, as for the other observer kinds.
        pageViewedHandlers.put(observer, wrapped);
    }
    public void removePageViewedObserver(final PageViewedObserver observer) {
        if (pageViewedHandlers != null) {
            if (pageViewedHandlers.containsKey(observer)) {
                final V8Object handler = pageViewedHandlers.get(observer);
                getEngine().getExecutor().run(new Runnable() {
                    @Override
                    public void run() {
                        // Detaches and then frees the stored wrapper under the "pageViewed" event
                        // name.
                        impl.executeVoidFunction("removeListener", getEngine().createJsArray()
                                .push("pageViewed")
                                .push(handler));
                        handler.release();
                    }
                });
                pageViewedHandlers.remove(observer);
            }
        }
    }


    public void addUntrustedNetworkObserver(final UntrustedNetworkObserver observer) {
        if (untrustedNetworkHandlers == null) {
            untrustedNetworkHandlers = new HashMap<>();
        }
        else if (untrustedNetworkHandlers.containsKey(observer)) {
            // Drops the earlier registration before adding the new one.
            removeUntrustedNetworkObserver(observer);
        }

        final V8Object wrapped = wrapJavaFn(observer);
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.executeVoidFunction("on", getEngine().createJsArray()
                        .push("untrustedNetwork")
                        .push(wrapped)
                );
            }
        });
        untrustedNetworkHandlers.put(observer, wrapped);
    }
    public void removeUntrustedNetworkObserver(final UntrustedNetworkObserver observer) {
        if (untrustedNetworkHandlers != null) {
            if (untrustedNetworkHandlers.containsKey(observer)) {
                final V8Object handler = untrustedNetworkHandlers.get(observer);
                getEngine().getExecutor().run(new Runnable() {
                    @Override
                    public void run() {
                        // Detaches and then frees the stored wrapper under the "untrustedNetwork"
                        // event name.
                        impl.executeVoidFunction("removeListener", getEngine().createJsArray()
                                .push("untrustedNetwork")
                                .push(handler));
                        handler.release();
                    }
                });
                untrustedNetworkHandlers.remove(observer);
            }
        }
    }





    /**
     * Turns a Java interface into a standalone JS function. It registers a Java callback under "_"
     * on a temporary object, reads that property back as its own handle, then releases the
     * temporary object. The caller owns the returned function and is responsible for releasing it.
     */
    private static V8Object wrapJavaFn(final InterceptCallback javaInterface) {
        return getEngine().getExecutor().run(new Callable<V8Object>() {
            @Override
            public V8Object call() throws Exception {
                V8Object _object = getEngine().createJsObject();
                _object.registerJavaMethod(new JavaVoidCallback() {
                    @Override
                    public void invoke(V8Object jsThis, V8Array args) {

                        NetworkRequest _request = null;
                        // A missing or undefined first argument reaches the interceptor as null
                        // rather than failing the conversion.
                        if (args.length() > 0 && args.getType(0) != V8.UNDEFINED) {
                            V8Object jsrequest = args.getObject(0);
                            _request = getEngine().getConverter().asNative(jsrequest, NetworkRequest.class);
                        }

                        javaInterface.intercept(_request);
                    }
                }, "_");

                // fn is a separate handle from _object, so releasing the holder leaves the
                // function usable.
                V8Object fn = _object.getObject("_");
                _object.release();
                return fn;
            }
        });
    }

    private static V8Object wrapJavaFn(final DeviceDiscoveredObserver javaInterface) {
        return getEngine().getExecutor().run(new Callable<V8Object>() {
            @Override
            public V8Object call() throws Exception {
                V8Object _object = getEngine().createJsObject();
                _object.registerJavaMethod(new JavaVoidCallback() {
                    @Override
                    public void invoke(V8Object jsThis, V8Array args) {

                        PaymentDevice _device = null;
                        // A missing or undefined argument becomes a null device for the observer.
                        if (args.length() > 0 && args.getType(0) != V8.UNDEFINED) {
                            V8Object jsdevice = args.getObject(0);
                            _device = getEngine().getConverter().asNative(jsdevice, PaymentDevice.class);
                        }

                        javaInterface.deviceDiscovered(_device);
                    }
                }, "_");

                V8Object fn = _object.getObject("_");
                _object.release();
                return fn;
            }
        });
    }

    private static V8Object wrapJavaFn(final PageViewedObserver javaInterface) {
        return getEngine().getExecutor().run(new Callable<V8Object>() {
            @Override
            public V8Object call() throws Exception {
                V8Object _object = getEngine().createJsObject();
                _object.registerJavaMethod(new JavaVoidCallback() {
                    @Override
                    public void invoke(V8Object jsThis, V8Array args) {

                        RetailSDKException _error = null;
                        // The error comes first and the page second. Each is checked on its own,
                        // so an event with only an error gives a null page.
                        if (args.length() > 0 && args.getType(0) != V8.UNDEFINED) {
                            V8Object jserror = args.getObject(0);
                            _error = getEngine().getConverter().asNative(jserror, RetailSDKException.class);
                        }

                        Page _page = null;
                        // The length must exceed 1 before index 1 is read; for example, a call
                        // with one argument skips this and passes page as null.
                        if (args.length() > 1 && args.getType(1) != V8.UNDEFINED) {
                            V8Object jspage = args.getObject(1);
                            _page = getEngine().getConverter().asNative(jspage, Page.class);
                        }

                        // Either argument may be null depending on what JS supplied.
                        javaInterface.pageViewed(_error, _page);
                    }
                }, "_");

                V8Object fn = _object.getObject("_");
                _object.release();
                return fn;
            }
        });
    }

    private static V8Object wrapJavaFn(final UntrustedNetworkObserver javaInterface) {
        return getEngine().getExecutor().run(new Callable<V8Object>() {
            @Override
            public V8Object call() throws Exception {
                V8Object _object = getEngine().createJsObject();
                _object.registerJavaMethod(new JavaVoidCallback() {
                    @Override
                    public void invoke(V8Object jsThis, V8Array args) {

                        RetailSDKException _error = null;
                        // A missing or undefined error argument is delivered as null.
                        if (args.length() > 0 && args.getType(0) != V8.UNDEFINED) {
                            V8Object jserror = args.getObject(0);
                            _error = getEngine().getConverter().asNative(jserror, RetailSDKException.class);
                        }

                        javaInterface.untrustedNetwork(_error);
                    }
                }, "_");

                V8Object fn = _object.getObject("_");
                _object.release();
                return fn;
            }
        });
    }

}
