package com.paypal.paypalretailsdk.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

/** Stand-in for the SDK screens' controller contract, implemented by DeviceConnectionActivity. */
public interface BaseController {
    void replacePresenter(String presenterTag, Bundle bundle);

    Drawable getDrawableFromText(String imageName);

    void cleanUp();
}
