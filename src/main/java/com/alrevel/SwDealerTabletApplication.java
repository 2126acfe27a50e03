/*
 * Application subclass that adds nothing to the default startup.
 */
package com.alrevel;

import android.app.Application;

public class SwDealerTabletApplication extends Application{
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
