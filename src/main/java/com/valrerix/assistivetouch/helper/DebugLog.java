/*
 * Wraps Log.i, Log.e and Log.d and logs only while the private enabled flag, false at start, is
 * true; each message goes through string concatenation.
 */
package com.valrerix.assistivetouch.helper;

import android.util.Log;

public final class DebugLog {
	private static boolean enabled = false;

	public static void logInfo(String tag, Object message) {
		if (enabled)
			Log.i(tag, "" + message);
	}

	public static void logError(String tag, Object message) {
		if (enabled)
			Log.e(tag, "" + message);

	}

	public static void logDebug(String tag, Object message) {
		if (enabled)
			Log.d(tag, "" + message);

	}
}
