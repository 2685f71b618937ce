/*
 * Static readers for the stored devices_id and for a device description built from Build fields.
 */
package com.valrerix.assistivetouch.helper;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;

public final class DeviceInfoUtils {

	/**
	 * The devices_id the registration server gave, or -1 before it gave one.
	 */
	public static long getDeviceId(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getLong("deviceid_key", -1l);
	}

	/**
	 * Names the device: manufacturer, model, release and SDK level.
	 */
	public static String getDeviceInfo(Context context) {
		// SDK_INT is passed as an int, alongside the three string fields, with spaces between all
		// four.
		return StringConcat.concat(Build.MANUFACTURER, " ", Build.MODEL, " ", Build.VERSION.RELEASE, " ",
				Build.VERSION.SDK_INT);
	}
}
