/*
 * Wraps a JavaScript options object for scanning and discovering card readers, and bridges three
 * JS events ("onCardReaderDiscovered", "onScanComplete", "onConnectionStatus") to Java observer
 * interfaces. Each add method turns the observer into a JS function with a wrapJavaFn overload and
 * registers it through the object's "on" method. It also stores that function in a per-event map
 * keyed by the observer. The matching remove method later passes the same stored function to
 * "removeListener" and then releases it. Every JS call, including creating the function, is run as
 * a task through the engine's executor.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.JavaVoidCallback;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class CardReaderScanAndDiscoverOptions extends PayPalRetailObject {

    /**
     * Holds the JS function created for each registered observer, keyed by observer equality, so
     * that removal can hand the same function back to JS. It stays null until the first add, and
     * the two maps below follow the same rule for their events.
     */
    private Map<OnCardReaderDiscoveredObserver, V8Object> onCardReaderDiscoveredHandlers;
    
    private Map<OnScanCompleteObserver, V8Object> onScanCompleteHandlers;
    
    private Map<OnConnectionStatusObserver, V8Object> onConnectionStatusHandlers;
    
    CardReaderScanAndDiscoverOptions(V8Object jsValue) {
        super(jsValue);
    }

    /**
     * Gives callers null rather than a wrapper when the JS value is null or undefined.
     */
    static CardReaderScanAndDiscoverOptions nativeInstanceForObject(V8Object jsValue) {
        if (jsValue != null && !jsValue.isUndefined()) {
            return new CardReaderScanAndDiscoverOptions(jsValue);
        }
        return null;
    }

    /**
     * Creates a new JS "CardReaderScanAndDiscoverOptions" object with no constructor arguments,
     * and assigns impl inside the executor task.
     */
    public CardReaderScanAndDiscoverOptions() {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl = getEngine().createJsObject("CardReaderScanAndDiscoverOptions", null);
            }
        });
    }

    /**
     * Forwards the id unchanged as the only argument to the JS connectToCardReader method and
     * returns nothing.
     */
    public void connectToCardReader(final String id) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                V8Array args = getEngine().createJsArray()
                .push(id);
                impl.executeVoidFunction("connectToCardReader", args);
            }
        });
    }

    public void onAddedObserver() {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // The engine's empty array is used, so onAddedObserver is called with no
                // arguments.
                V8Array args = getEngine().getEmptyArray();
                impl.executeVoidFunction("onAddedObserver", args);
            }
        });
    }

    @Override
    public String toString() {
        // The text comes from JSON.stringify of the wrapped JS object, so it shows JS-side fields
        // and not Java fields.
        return getEngine().getExecutor().run(new Callable<String>() {
            public String call() {
                V8Object objectToExecuteOn = getEngine().getJsObject("JSON");
                V8Object objectStringify = impl;
                V8Array args = getEngine().createJsArray().push(objectStringify);

                return objectToExecuteOn.executeStringFunction("stringify", args);
            }
        });
    }

    public void addOnCardReaderDiscoveredObserver(final OnCardReaderDiscoveredObserver observer) {

        // If the same observer is added again, its earlier JS listener is detached and released
        // first. As a result, one observer holds at most one listener for this event.
        if (onCardReaderDiscoveredHandlers == null) {
            onCardReaderDiscoveredHandlers = new HashMap<>();
        } else if (onCardReaderDiscoveredHandlers.containsKey(observer)) {
            removeOnCardReaderDiscoveredObserver(observer);
        }

        // A new JS function is built on every add, so registrations never share a function handle.
        final V8Object wrapped = wrapJavaFn(observer);

        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.executeVoidFunction("on", getEngine().createJsArray()
                        .push("onCardReaderDiscovered")
                    .push(wrapped)
                );
            }
        });

        // The map entry is written only after "on" has been queued with the same function. That
        // function is what removeOnCardReaderDiscoveredObserver later passes to "removeListener".
        onCardReaderDiscoveredHandlers.put(observer, wrapped);
    }

    public void removeOnCardReaderDiscoveredObserver(final OnCardReaderDiscoveredObserver observer) {
        // An observer that was never added, or was already removed, is ignored, as is any call
        // made before the map exists.
        if (onCardReaderDiscoveredHandlers != null && onCardReaderDiscoveredHandlers.containsKey(observer)) {
            final V8Object handler = onCardReaderDiscoveredHandlers.get(observer);
            getEngine().getExecutor().run(new Runnable() {
                @Override
                public void run() {
                    impl.executeVoidFunction("removeListener",
                            getEngine().createJsArray()
                            .push("onCardReaderDiscovered")
                        .push(handler));

                    // The handle is released only after "removeListener" runs within the same
                    // task, so JS detaches the function before its Java handle is freed.
                    handler.release();
                }
            });

            onCardReaderDiscoveredHandlers.remove(observer);
        }

    }

    /**
     * Uses the same register, replace and store sequence as the card-reader observer, but for the
     * "onScanComplete" event and its own map.
     */
    public void addOnScanCompleteObserver(final OnScanCompleteObserver observer) {

        if (onScanCompleteHandlers == null) {
            onScanCompleteHandlers = new HashMap<>();
        } else if (onScanCompleteHandlers.containsKey(observer)) {
            removeOnScanCompleteObserver(observer);
        }

        final V8Object wrapped = wrapJavaFn(observer);

        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.executeVoidFunction("on", getEngine().createJsArray()
                        .push("onScanComplete")
                    .push(wrapped)
                );
            }
        });

        onScanCompleteHandlers.put(observer, wrapped);
    }

    /**
     * Ignores unknown observers and otherwise detaches, releases and forgets the stored
     * "onScanComplete" function.
     */
    public void removeOnScanCompleteObserver(final OnScanCompleteObserver observer) {
        if (onScanCompleteHandlers != null && onScanCompleteHandlers.containsKey(observer)) {
            final V8Object handler = onScanCompleteHandlers.get(observer);
            getEngine().getExecutor().run(new Runnable() {
                @Override
                public void run() {
                    impl.executeVoidFunction("removeListener",
                            getEngine().createJsArray()
                            .push("onScanComplete")
                        .push(handler));

                    handler.release();
                }
            });

            onScanCompleteHandlers.remove(observer);
        }

    }

    /**
     * Uses the same pattern for the "onConnectionStatus" event, and re-adding an observer replaces
     * its earlier listener.
     */
    public void addOnConnectionStatusObserver(final OnConnectionStatusObserver observer) {

        if (onConnectionStatusHandlers == null) {
            onConnectionStatusHandlers = new HashMap<>();
        } else if (onConnectionStatusHandlers.containsKey(observer)) {
            removeOnConnectionStatusObserver(observer);
        }

        final V8Object wrapped = wrapJavaFn(observer);

        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.executeVoidFunction("on", getEngine().createJsArray()
                        .push("onConnectionStatus")
                    .push(wrapped)
                );
            }
        });

        onConnectionStatusHandlers.put(observer, wrapped);
    }

    /**
     * The map entry is removed after the detach-and-release task has been handed to the executor.
     */
    public void removeOnConnectionStatusObserver(final OnConnectionStatusObserver observer) {
        if (onConnectionStatusHandlers != null && onConnectionStatusHandlers.containsKey(observer)) {
            final V8Object handler = onConnectionStatusHandlers.get(observer);
            getEngine().getExecutor().run(new Runnable() {
                @Override
                public void run() {
                    impl.executeVoidFunction("removeListener",
                            getEngine().createJsArray()
                            .push("onConnectionStatus")
                        .push(handler));

                    handler.release();
                }
            });

            onConnectionStatusHandlers.remove(observer);
        }

    }

    public interface OnCardReaderDiscoveredObserver {
        void onCardReaderDiscovered(DiscoveredCardReader device);
    }

    /**
     * Builds the bridge by registering a Java callback as method "_" on a temporary JS object and
     * reading that function back. It then releases the temporary object and returns only the
     * function handle.
     */
    private static V8Object wrapJavaFn(final OnCardReaderDiscoveredObserver javaInterface) {
        return getEngine().getExecutor().run(new Callable<V8Object>() {
            @Override
            public V8Object call() throws Exception {
                final V8Object jsObject = getEngine().createJsObject();
                jsObject.registerJavaMethod(new JavaVoidCallback() {
                    @Override
                    public void invoke(V8Object jsThis, V8Array args) {
                        DiscoveredCardReader device = null;
                        // An argument that is absent or undefined gives the observer a null
                        // device. For example, a JS call with no arguments reaches
                        // onCardReaderDiscovered(null).
                        if (args.length()>0 && args.getType(0) != V8Value.UNDEFINED) {
                            V8Object jsdevice = args.getObject(0);
                            device = getEngine().getConverter().asNative(jsdevice, DiscoveredCardReader.class);
                        }
                        javaInterface.onCardReaderDiscovered(device);
                    }
                }, "_");

                V8Object fn = jsObject.getObject("_");
                jsObject.release();
                return fn;
            }
        });
    }

    public interface OnScanCompleteObserver {
        void onScanComplete(RetailSDKException error);
    }

    /**
     * Same bridge shape as above, except the first JS argument is converted to a
     * RetailSDKException, or stays null when it is absent or undefined.
     */
    private static V8Object wrapJavaFn(final OnScanCompleteObserver javaInterface) {
        return getEngine().getExecutor().run(new Callable<V8Object>() {
            @Override
            public V8Object call() throws Exception {
                final V8Object jsObject = getEngine().createJsObject();
                jsObject.registerJavaMethod(new JavaVoidCallback() {
                    @Override
                    public void invoke(V8Object jsThis, V8Array args) {
                        RetailSDKException error = null;
                        if (args.length()>0 && args.getType(0) != V8Value.UNDEFINED) {
                            V8Object jserror = args.getObject(0);
                            error = getEngine().getConverter().asNative(jserror, RetailSDKException.class);
                        }
                        javaInterface.onScanComplete(error);
                    }
                }, "_");

                V8Object fn = jsObject.getObject("_");
                jsObject.release();
                return fn;
            }
        });
    }

    public interface OnConnectionStatusObserver {
        void onConnectionStatus(RetailSDKException error, DiscoveredCardReader device);
    }

    /**
     * Reads two positions independently: the error from index 0 and the device from index 1. For
     * example, a JS call with (undefined, reader) gives the observer a null error and a converted
     * device, and a call with only an error gives a null device.
     */
    private static V8Object wrapJavaFn(final OnConnectionStatusObserver javaInterface) {
        return getEngine().getExecutor().run(new Callable<V8Object>() {
            @Override
            public V8Object call() throws Exception {
                final V8Object jsObject = getEngine().createJsObject();
                jsObject.registerJavaMethod(new JavaVoidCallback() {
                    @Override
                    public void invoke(V8Object jsThis, V8Array args) {
                        RetailSDKException error = null;
                        if (args.length()>0 && args.getType(0) != V8Value.UNDEFINED) {
                            V8Object jserror = args.getObject(0);
                            error = getEngine().getConverter().asNative(jserror, RetailSDKException.class);
                        }
                        DiscoveredCardReader device = null;
                        if (args.length()>1 && args.getType(1) != V8Value.UNDEFINED) {
                            V8Object jsdevice = args.getObject(1);
                            device = getEngine().getConverter().asNative(jsdevice, DiscoveredCardReader.class);
                        }
                        javaInterface.onConnectionStatus(error, device);
                    }
                }, "_");

                V8Object fn = jsObject.getObject("_");
                jsObject.release();
                return fn;
            }
        });
    }

}
