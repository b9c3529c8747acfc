/*
 * Each method forwards tag and message unchanged to the android.util.Log call of its level; debug
 * and logDebug both write at debug level, and log writes at verbose.
 */
package com.easy.other;

import android.util.Log;

/**
 * The SDK's log lines, over android.util.Log.
 */
public class Logger {

	public static void log(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void logDebug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void logError(String tag, String msg) {
		Log.e(tag, msg);
	}
}
