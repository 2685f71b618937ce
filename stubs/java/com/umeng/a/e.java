// Stand-in for the Umeng analytics implementation behind the facade com.umeng.a.a: each call
// only writes one log line naming the call and the event; nothing is collected or sent.
package com.umeng.a;

import android.content.Context;
import android.util.Log;

final class e {
	private static final String TAG = "Analytics";

	private static String name(Context context) {
		return context == null ? "null" : context.getClass().getName();
	}

	/** Called from onPause. */
	void a(Context context) {
		Log.i(TAG, "a: pause " + name(context));
	}

	/** Called with a named event, e.g. a menu action. */
	void a(Context context, String event) {
		Log.i(TAG, "a: event " + event + " from " + name(context));
	}

	/** Called from onResume. */
	void b(Context context) {
		Log.i(TAG, "b: resume " + name(context));
	}

	/** Called once from the launcher's onCreate. */
	void c(Context context) {
		Log.i(TAG, "c: start " + name(context));
	}
}
