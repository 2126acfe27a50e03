package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.JavaCallback;
import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the card-reader SDK's JavaScript bundle: the JS-side objects the wrappers create
 * and call ("SDK" with its transaction and device managers, "Invoice", the transaction context,
 * "CardReaderScanAndDiscoverOptions", "JSON"), written as Java functions on the in-memory object
 * model. The reader is StandInCardReader; approval is decided here from the card read (Luhn check
 * and expiry). Reader and network answers arrive later on the engine's event loop.
 */
final class JsCore {
    static final long MERCHANT_MS = 50, SCAN_MS = 150, CONNECT_MS = 200, UPDATE_MS = 100, READ_MS = 300;
    static final int VAULT_PAY_ONLY = 0;

    private final JsEngine engine;
    private final V8Object deviceManager = new V8Object();
    private V8Object merchant;
    private int transactionCount;

    JsCore(JsEngine engine) {
        this.engine = engine;
        engine.constructors.put("SDK", (self, args) -> newSdk());
        engine.constructors.put("Invoice", (self, args) -> newInvoice(args.getString(0)));
        engine.constructors.put("CardReaderScanAndDiscoverOptions", (self, args) -> newScanOptions());
        engine.global.add("JSON", fn(new V8Object(), "stringify", (self, args) -> stringify(args.get(0))));
        fn(deviceManager, "getActiveReader", (self, args) -> deviceManager.get("activeReader"));
        fn(deviceManager, "searchAndConnectWithoutCallback", (self, args) -> {
            engine.later(CONNECT_MS, () -> {
                if (StandInCardReader.acceptConnection()) {
                    deviceManager.add("activeReader", newPaymentDevice());
                }
            });
            return null;
        });
    }

    private V8Object newSdk() {
        V8Object sdk = new V8Object();
        new Emitter(sdk); // "untrustedNetwork" is never emitted: no network is involved here
        sdk.add("deviceManager", deviceManager);
        sdk.add("transactionManager", fn(new V8Object(), "createTransaction", (self, args) -> {
            V8Object invoice = args.getObject(0);
            V8Object done = args.getObject(1);
            engine.later(0, () -> {
                if (merchant == null) {
                    call(done, error("Transaction", "7", "Merchant not initialized", "Call initializeMerchant before createTransaction"));
                } else {
                    call(done, V8.getUndefined(), newTransactionContext(invoice));
                }
            });
            return null;
        }));
        fn(sdk, "getMerchant", (self, args) -> merchant);
        fn(sdk, "initializeMerchant", (self, args) -> {
            V8Object credential = args.getObject(0);
            V8Object done = args.getObject(1);
            engine.later(MERCHANT_MS, () -> initializeMerchant(credential, done));
            return null;
        });
        return sdk;
    }

    private void initializeMerchant(V8Object credential, V8Object done) {
        if (credential.getType("accessToken") != V8Value.STRING || credential.getString("accessToken").isEmpty()) {
            call(done, error("Merchant", "401", "Merchant initialization failed", "The credential has no access token"));
            return;
        }
        Locale locale = Locale.getDefault().getCountry().isEmpty() ? Locale.US : Locale.getDefault();
        merchant = new V8Object()
                .add("environment", credential.getString("environment"))
                .add("repository", credential.getString("repository"))
                .add("currency", Currency.getInstance(locale).getCurrencyCode());
        call(done, V8.getUndefined(), merchant);
    }

    private V8Object newInvoice(String currency) {
        V8Object invoice = new V8Object()
                .add("_native", "Invoice")
                .add("currency", currency)
                .add("items", new V8Array())
                .add("itemCount", 0)
                .add("subTotal", decimal(BigDecimal.ZERO))
                .add("total", decimal(BigDecimal.ZERO));
        fn(invoice, "addItem", (self, args) -> {
            BigDecimal quantity = amount(args.getObject(1));
            BigDecimal unitPrice = amount(args.getObject(2));
            BigDecimal itemTotal = quantity.multiply(unitPrice);
            V8Object item = new V8Object()
                    .add("name", args.getString(0))
                    .add("quantity", decimal(quantity))
                    .add("unitPrice", decimal(unitPrice))
                    .add("total", decimal(itemTotal));
            if (args.getType(3) == V8Value.INTEGER) {
                item.add("itemId", args.getInteger(3));
            }
            invoice.getArray("items").push(item);
            BigDecimal subTotal = amount(invoice.getObject("subTotal")).add(itemTotal);
            invoice.add("itemCount", invoice.getInteger("itemCount") + 1)
                    .add("subTotal", decimal(subTotal))
                    .add("total", decimal(subTotal));
            return item;
        });
        return invoice;
    }

    private V8Object newScanOptions() {
        V8Object options = new V8Object();
        Emitter events = new Emitter(options);
        fn(options, "onAddedObserver", (self, args) -> {
            engine.later(SCAN_MS, () -> {
                if (StandInCardReader.isInRange()) {
                    events.emit("onCardReaderDiscovered", discoveredReader());
                    events.emit("onScanComplete", V8.getUndefined());
                } else {
                    events.emit("onScanComplete", error("ReaderDiscovery", "2", "No card reader found", "No reader answered the scan"));
                }
            });
            return null;
        });
        fn(options, "connectToCardReader", (self, args) -> {
            String readerId = args.getString(0);
            engine.later(CONNECT_MS, () -> {
                if (StandInCardReader.READER_ID.equals(readerId) && StandInCardReader.acceptConnection()) {
                    deviceManager.add("activeReader", newPaymentDevice());
                    events.emit("onConnectionStatus", V8.getUndefined(), discoveredReader());
                } else {
                    deviceManager.add("activeReader", V8.getUndefined());
                    events.emit("onConnectionStatus", error("ReaderConnection", "3", "Could not connect to " + readerId, "The reader did not accept the connection"), discoveredReader());
                }
            });
            return null;
        });
        return options;
    }

    private V8Object discoveredReader() {
        V8Object active = (V8Object) deviceManager.get("activeReader");
        return new V8Object()
                .add("readerId", StandInCardReader.READER_ID)
                .add("readerDescription", StandInCardReader.READER_DESCRIPTION)
                .add("readerImgId", StandInCardReader.READER_IMAGE)
                .add("isConnected", !active.isUndefined());
    }

    private V8Object newPaymentDevice() {
        V8Object device = new V8Object().add("id", StandInCardReader.READER_ID);
        if (!StandInCardReader.isUpdatePending()) {
            return device.add("pendingUpdate", (V8Value) null);
        }
        V8Object update = new V8Object().add("isRequired", true).add("wasInstalled", false);
        fn(update, "offer", (self, args) -> {
            V8Object done = args.getObject(0);
            engine.later(UPDATE_MS, () -> {
                StandInCardReader.installUpdate();
                update.add("wasInstalled", true);
                call(done, V8.getUndefined(), true);
            });
            return null;
        });
        return device.add("pendingUpdate", update);
    }

    private V8Object newTransactionContext(V8Object invoice) {
        V8Object context = new V8Object().add("invoice", invoice.add("_native", "RetailInvoice"));
        Map<String, V8Object> handlers = new HashMap<>();
        for (String setter : new String[] {"setCompletedHandler", "setVaultCompletedHandler", "setTokenExpiredHandler"}) {
            fn(context, setter, (self, args) -> {
                handlers.put(setter, args.getObject(0));
                return null;
            });
        }
        fn(context, "beginPayment", (self, args) -> {
            V8Object options = args.getObject(0);
            engine.later(READ_MS, () -> takePayment(invoice, options, handlers));
            return context;
        });
        return context;
    }

    /** The active reader reads its card; the card is approved when valid and not expired. */
    private void takePayment(V8Object invoice, V8Object options, Map<String, V8Object> handlers) {
        V8Object completed = handlers.get("setCompletedHandler");
        if (((V8Object) deviceManager.get("activeReader")).isUndefined()) {
            call(completed, error("PaymentDevice", "4", "No card reader connected", "Connect a reader before beginPayment"));
            return;
        }
        String[] card = StandInCardReader.readCard();
        String number = card[0], expiry = card[1], holder = card[2];
        String declined = !passesLuhn(number) ? "invalid card number"
                : YearMonth.of(2000 + Integer.parseInt(expiry.substring(2, 4)), Integer.parseInt(expiry.substring(0, 2))).isBefore(YearMonth.now()) ? "card expired"
                : null;
        if (declined != null) {
            call(completed, error("PaymentDeclined", "5", "Card declined: " + declined, "The issuer declined card ending " + number.substring(number.length() - 4)));
            return;
        }
        BigDecimal total = amount(invoice.getObject("total"));
        String transactionNumber = Long.toString(System.currentTimeMillis(), 36).toUpperCase() + "-" + (++transactionCount);
        String authCode = String.format("%06d", Math.floorMod((number + total + transactionNumber).hashCode(), 1000000));
        V8Object jsCard = new V8Object()
                .add("_native", "MagneticCard")
                .add("firstFourDigits", number.substring(0, 4))
                .add("lastFourDigits", number.substring(number.length() - 4))
                .add("cardholderName", holder)
                .add("timestamp", Instant.now().toString());
        V8Object record = new V8Object()
                .add("transactionNumber", transactionNumber)
                .add("authCode", authCode)
                .add("responseCode", "00")
                .add("card", jsCard);
        invoice.add("paidAmount", decimal(total)).add("hasBeenPaid", true);
        if (options.getType("vaultType") == V8Value.INTEGER && options.getInteger("vaultType") != VAULT_PAY_ONLY) {
            String customerId = options.getType("vaultCustomerId") == V8Value.STRING ? options.getString("vaultCustomerId") : "";
            String vaultId = Long.toString(Math.floorMod((customerId + number).hashCode(), 1L << 31), 36);
            call(handlers.get("setVaultCompletedHandler"), V8.getUndefined(), new V8Object().add("vaultId", vaultId).add("customerId", customerId));
        }
        call(completed, V8.getUndefined(), record);
    }

    static boolean passesLuhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (digit < 0 || digit > 9) {
                return false;
            }
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return number.length() >= 12 && sum % 10 == 0;
    }

    private V8Object decimal(BigDecimal value) {
        return engine.getConverter().asJsDecimal(value);
    }

    private BigDecimal amount(V8Object value) {
        return engine.getConverter().asNativeDecimal(value);
    }

    private static V8Object error(String domain, String code, String message, String developerMessage) {
        return new V8Object().add("domain", domain).add("code", code).add("message", message).add("developerMessage", developerMessage);
    }

    private static V8Object fn(V8Object target, String name, JavaCallback body) {
        return target.add(name, new V8Function(body));
    }

    private static void call(V8Object function, Object... args) {
        V8Array jsArgs = new V8Array();
        for (Object arg : args) {
            jsArgs.push(arg);
        }
        ((V8Function) function).call(null, jsArgs);
    }

    /** JSON.stringify: functions and undefined are left out, money objects show as {"value":..}. */
    static String stringify(Object value) {
        // A top-level undefined gives the string "null" here, whereas JSON.stringify(undefined)
        // returns undefined rather than a string.
        if (value == null || (value instanceof V8Value && ((V8Value) value).isUndefined())) {
            return "null";
        }
        if (value instanceof String) {
            // Only backslash, quote and newline are escaped; JSON.stringify also escapes the other
            // control characters, such as tab and carriage return.
            return "\"" + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
        }
        if (value instanceof V8Array) {
            V8Array array = (V8Array) value;
            List<String> parts = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                parts.add(stringify(array.get(i)));
            }
            return "[" + String.join(",", parts) + "]";
        }
        if (value instanceof V8Object) {
            V8Object object = (V8Object) value;
            List<String> parts = new ArrayList<>();
            for (String key : object.getKeys()) {
                int type = object.getType(key);
                if (type != V8Value.V8_FUNCTION && type != V8Value.UNDEFINED) {
                    parts.add(stringify(key) + ":" + stringify(object.get(key)));
                }
            }
            return "{" + String.join(",", parts) + "}";
        }
        // Numbers use Java's toString, so a double 2.0 prints as 2.0 where JSON.stringify gives 2,
        // and NaN or Infinity print as such instead of null.
        return value.toString();
    }

    /** Node-style emitter: "on" and "removeListener" with the identical function handle. */
    private static final class Emitter {
        private final Map<String, List<V8Object>> listeners = new HashMap<>();

        Emitter(V8Object target) {
            fn(target, "on", (self, args) -> {
                listeners.computeIfAbsent(args.getString(0), event -> new ArrayList<>()).add(args.getObject(1));
                return null;
            });
            fn(target, "removeListener", (self, args) -> {
                List<V8Object> list = listeners.get(args.getString(0));
                if (list != null) {
                    list.remove(args.getObject(1));
                }
                return null;
            });
        }

        void emit(String event, Object... args) {
            for (V8Object listener : new ArrayList<>(listeners.getOrDefault(event, new ArrayList<>()))) {
                call(listener, args);
            }
        }
    }
}
