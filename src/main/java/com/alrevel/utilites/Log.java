package com.alrevel.utilites;

/**
 * Wraps android.util.Log so that one flag can silence every log call and stack trace.
 */
public final class Log {
	/**
	 * This variable is used to control the logs<br>
	 * If value is true, entire log statements are disabled.
	 * If value is false, log statements are enabled.
	 */
	private static boolean isReleasedVersion = false;

	/**
	 * Send a {@link android.util.Log#DEBUG} log message.
	 *  @param TAG Used to identify the source of a log message.
	 *  It usually identifies the class or activity where the log call occurs.
	 *  @param string The message you would like logged.
	 */
	public static void d(String TAG,String string){
		// Nothing in this class ever sets the flag to true, so every call here is logged.
		if(!isReleasedVersion)
			android.util.Log.d(TAG, string);
	}

	/**
	 * Send an {@link android.util.Log#INFO} log message.
	 * @param TAG Used to identify the source of a log message.
	 * It usually identifies the class or activity where the log call occurs.
	 *  @param string The message you would like logged.
	 */
	public static void i(String TAG,String string){
		if(!isReleasedVersion)
			android.util.Log.i(TAG, string);
	}

	/**
	 * Send an {@link android.util.Log#ERROR} log message.
	 * @param TAG Used to identify the source of a log message.
	 * It usually identifies the class or activity where the log call occurs.
	 *  @param string The message you would like logged.
	 */
	public static void e(String TAG,String string){
		if(!isReleasedVersion)
			android.util.Log.e(TAG, string);
	}

	/**
	 * Send a printStackTrace() method.
	 * @param exception It will pass the exception object.
	 */
	public static void stacktrace(Exception exception){
		// Prints to standard error rather than through android.util.Log, but the same flag still
		// gates it.
		if(!isReleasedVersion)
			exception.printStackTrace();
	}
}
