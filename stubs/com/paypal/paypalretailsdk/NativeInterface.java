package com.paypal.paypalretailsdk;

/**
 * Stand-in for the SDK's NativeInterface: switches the JS side asks of the native screens. Nothing
 * in the app asks for the light theme, so the screens keep their own colours.
 */
public class NativeInterface {
    public static boolean getSwitchToLightTheme() {
        return false;
    }
}
