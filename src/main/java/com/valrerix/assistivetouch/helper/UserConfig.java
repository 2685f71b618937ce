/*
 * Stores string settings in the private "user_config" preferences; commit writes them
 * synchronously.
 */
package com.valrerix.assistivetouch.helper;

import android.content.Context;
import android.content.SharedPreferences;

public final class UserConfig {

	public static String getConfigValue(String key, Context context) {
		SharedPreferences sp = context.getSharedPreferences("user_config",
				Context.MODE_PRIVATE);
		// The null default for unset keys is what lets callers' "on".equals checks treat a missing
		// setting as off.
		return sp.getString(key, null);
	}

	public static void saveConfigValue(String key, String value,
			Context context) {
		SharedPreferences sp = context.getSharedPreferences("user_config",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}
}
