/*
 * Handles device registration. load writes the first-launch time to the default shared preferences
 * and then calls update. update posts RegistrationClient's request to the URL from ServerConfig
 * and passes the reply to the client's parser. The static getters read stored values back from the
 * same preferences, each returning -1 when unset. update performs network I/O on the calling
 * thread.
 */
package com.valrerix.assistivetouch.helper;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Registers the device with the server that ServerConfig names and keeps the first-launch time.
 */
public final class DeviceInfo {

	private final Context context;

	public DeviceInfo(Context context) {
		this.context = context;
	}

	/**
	 * Stores the first-launch time, then registers.
	 */
	public final void load() {
		// commit writes synchronously; each call overwrites the time, so it stays the first launch
		// only if load runs once.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putLong("first_launch_key", System.currentTimeMillis()).commit();
		update();
	}

	/**
	 * Posts the registration request and stores the ids of the reply. No URL or an I/O error
	 * stores nothing.
	 */
	public final void update() {
		RegistrationClient client = new RegistrationClient(context);
		HttpURLConnection connection = null;
		try {
			byte[] body = client.buildRequest().toString().getBytes("UTF-8");
			connection = (HttpURLConnection) new URL(ServerConfig.getUrl(context)).openConnection();
			// A 10 s limit for connecting and for each read keeps an unreachable server from
			// blocking indefinitely.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json");
			// doOutput enables the request body; the bytes written to getOutputStream are sent as
			// the POST body.
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();

			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder reply = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				reply.append(line);
			}
			reader.close();
			// Line breaks are dropped while joining; the whole reply then goes to parseResponse.
			client.parseResponse(reply.toString());
		} catch (Exception e) {
			DebugLog.logError("DeviceInfo", e);
		} finally {
			// Runs on both success and failure, once a connection has been opened.
			if (connection != null) connection.disconnect();
		}
	}

	/**
	 * -1 before load ran.
	 */
	public static long getFirstLaunchTime(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getLong("first_launch_key", -1l);
	}

	/**
	 * The did the server gave, -1 before registration.
	 */
	public static long getDid(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getLong("did_key", -1l);
	}

	public static long getDeviceCode(Context context) {
		return DeviceInfoUtils.getDeviceId(context);
	}
}
