package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;

/** Stand-in for the SDK's SimulationManager wrapper; the app only passes it through as a type. */
public class SimulationManager extends PayPalRetailObject {
    SimulationManager(V8Object jsValue) {
        super(jsValue);
    }
}
