/*
 * Builds the registration request JSON and stores the ids the server sends back. buildRequest
 * reads did_key from default preferences and parseResponse writes did_key and deviceid_key there,
 * so a successful parse changes what the next request carries; getCode returns the code from the
 * last parse.
 */
package com.valrerix.assistivetouch.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.ConnectException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationClient {
	private int respCode;
	protected Context context;
	
	public RegistrationClient(Context context){
		
		this.context = context;
	}
	
	public final JSONObject buildRequest() throws ConnectException {

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// This is -1 when nothing is stored; any value at or below 0 makes the request name the
		// device by imei and wifimac instead of did.
		long did = sp.getLong("did_key", -1l);
		long dvid = DeviceInfoUtils.getDeviceId(context);
		JSONObject json = new JSONObject();
		try {
			if (dvid > 0) {
				json.put("devices_id", dvid);
			}

			if ((did <= 0)) {
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				json.put("imei", tm.getDeviceId());
				WifiManager wifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				// JSONObject.put with a null value removes the key, so the isNull checks put empty
				// strings in to keep both keys present.
				json.put("wifimac", wifiInfo.getMacAddress());
				if (json.isNull("imei")) {
					json.put("imei", "");
				}
				if (json.isNull("wifimac")) {
					json.put("wifimac", "");
				}
			} else {
				json.put("did", did);
			}

			JSONObject jsonInfo = new JSONObject();
			jsonInfo.put("info", DeviceInfoUtils.getDeviceInfo(context));
			json.put("device", jsonInfo);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		// The URL check comes after the JSON is built; an empty or null URL throws
		// ConnectException and the JSON is dropped.
		String url = ServerConfig.getUrl(context);
		if (TextUtils.isEmpty(url)) { 
			throw new ConnectException();
		}
		return json;
	}
	
	public final void parseResponse(String respBody) throws JSONException {
			JSONObject json = new JSONObject(respBody);

			respCode = json.optInt("code");
			int did = json.optInt("did");
			int deviceId = -1;

			JSONObject devicesJson = null;
			if ((devicesJson = json.optJSONObject("devices")) != null) {
				deviceId = devicesJson.optInt("devices_id");
				// optInt gives 0 when devices_id is absent, so a devices object without it still
				// stores 0.
				if (deviceId >= 0) {
					SharedPreferences sp = PreferenceManager
							.getDefaultSharedPreferences(context);
					Editor editor = sp.edit();
					editor.putLong("deviceid_key", deviceId);
					editor.commit();
				}
			}

			// Example: {"code":0,"did":42} stores did_key 42, so the next buildRequest sends
			// "did":42.
			if (did > 0) {
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(context);
				Editor editor = sp.edit();
				editor.putLong("did_key", did);
				editor.commit();
			}

	}
	
	public final int getCode() {
		return respCode;
	}
}
