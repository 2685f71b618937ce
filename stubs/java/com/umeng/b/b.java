// Stand-in for the Umeng update check: logs the request and finds no update (nothing is sent).
package com.umeng.b;

import android.content.Context;
import android.util.Log;

public final class b {
	private static final String TAG = "UpdateCheck";

	public static void a() {
		Log.i(TAG, "a: update check set up; no update");
	}

	public static void a(Context context) {
		Log.i(TAG, "a: update check for " + (context == null ? "null" : context.getPackageName()) + "; no update");
	}
}
