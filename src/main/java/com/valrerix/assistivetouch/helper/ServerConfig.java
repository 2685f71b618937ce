/*
 * Reads the registration URL from UserConfig and turns a null value into an empty string, so
 * callers never receive null.
 */
package com.valrerix.assistivetouch.helper;

import android.content.Context;

/**
 * Where the device registration goes: the "server_url" setting.
 */
public final class ServerConfig {

	/**
	 * Empty while the setting is unset.
	 */
	public static String getUrl(Context context) {
		String url = UserConfig.getConfigValue("server_url", context);
		return url == null ? "" : url;
	}
}
