package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;

/** Stand-in for the SDK's Card wrapper, base of MagneticCard and ManuallyEnteredCard. */
public class Card extends PayPalRetailObject {
    Card(V8Object jsValue) {
        super(jsValue);
    }

    Card() {
    }

    /** Picks the subclass named by the JS property "_native". */
    static Card nativeInstanceForObject(V8Object jsValue) {
        if (jsValue == null || jsValue.isUndefined()) {
            return null;
        }
        Object nativeClass = jsValue.get("_native");
        if ("MagneticCard".equals(nativeClass)) {
            return new MagneticCard(jsValue);
        }
        if ("ManuallyEnteredCard".equals(nativeClass)) {
            return new ManuallyEnteredCard(jsValue);
        }
        return new Card(jsValue);
    }

    public String getFirstFourDigits() {
        return getJsString("firstFourDigits");
    }

    public String getLastFourDigits() {
        return getJsString("lastFourDigits");
    }

    public String getCardholderName() {
        return getJsString("cardholderName");
    }

    /** When the card was read, as an ISO-8601 instant. */
    public String getTimestamp() {
        return getJsString("timestamp");
    }
}
