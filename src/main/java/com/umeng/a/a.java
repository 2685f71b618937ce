package com.umeng.a;

import android.content.Context;

/**
 * Static facade that delegates every call to a shared instance.
 */

public final class a {
	/**
	 * One instance, created at class load, backs every static method.
	 */
	private static final e a = new e();
	
	public static void a(Context context) {
		a.a(context);
	}

	public static void a(Context context , String name) {
		a.a(context, name);
	}

	public static void b(Context context) {
		a.b(context);
	}

	public static void c(Context context) {
	    a.c(context);
	}
}
