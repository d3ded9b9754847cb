package com.honeywell.misc;

import android.util.Log;

/**
 * Logging for the library. trace() runs several times per preview frame, so it only logs when the
 * "HSMLog" tag is enabled for VERBOSE.
 */
public final class HSMLog {
	private static final String TAG = "HSMLog";

	public static void trace() {
		if (Log.isLoggable(TAG, Log.VERBOSE)) {
			StackTraceElement caller = new Throwable().getStackTrace()[1];
			Log.v(TAG, caller.getClassName() + "." + caller.getMethodName());
		}
	}

	public static void e(Exception e) {
		Log.e(TAG, String.valueOf(e), e);
	}

	public static void e(String message) {
		Log.e(TAG, String.valueOf(message));
	}

	public static void d(String message) {
		Log.d(TAG, String.valueOf(message));
	}

	public static void d(String tag, String message) {
		Log.d(tag, String.valueOf(message));
	}
}
