package com.valnetia.roamreaderunifiedapi.utils;

import android.util.Log;

/**
 * Stands in for the reader library's log helper: writes to the Android log.
 */
public final class LogUtils {

	private LogUtils() {
	}

	public static void write(String tag, String msg) {
		Log.d(tag, msg);
	}
}
