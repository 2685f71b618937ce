/*
 * Reads and toggles mobile data. Above API level 8 it reads through ConnectivityManager and
 * switches with TelephonyManager.setDataEnabled. At 8 or below it reads the data state from
 * TelephonyManager and saves it in the GPRS_APN_STATE preference. It switches there by calling
 * ITelephony methods through reflection on the default APN and on data connectivity. Each toggle
 * reads the current state and sets the opposite.
 */
package com.valrerix.assistivetouch.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class MobileDataController {
	private Context context;

	public MobileDataController(Context context) {
		this.context = context;
	}
	/**
	 * Looks the method up on ITelephony by name; a null parameterType picks the no-argument form
	 * and parameterValue is then ignored. Lookup and call failures go to the caller.
	 */
	@SuppressWarnings("rawtypes")
	private static void invokeTelephonyMethod(Object targetObject,
			String methodName, Class parameterType,
			Object parameterValue) throws ClassNotFoundException,
			IllegalAccessException, NoSuchMethodException,
			InvocationTargetException {
		Class telephonyClass = Class.forName("com.android.internal.telephony.ITelephony");
		if (parameterType != null) {
			Method method = telephonyClass.getDeclaredMethod(methodName, parameterType);
			method.invoke(targetObject, parameterValue);
		} else {
			Method method = telephonyClass.getDeclaredMethod(methodName);
			method.invoke(targetObject);
		}
	}

	/**
	 * 启用或者停用GPRS APN 通道
	 * 
	 * @param enable
	 */
	private void setApnDataEnabled(boolean enable) {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) this.context
					.getSystemService(Context.TELEPHONY_SERVICE);
			Method getITelephonyMethod = Class.forName(
					telephonyManager.getClass().getName()).getDeclaredMethod(
					"getITelephony");
			// getITelephony is reached with getDeclaredMethod and forced accessible before it is
			// invoked.
			getITelephonyMethod.setAccessible(true);
			Object iTelephony = getITelephonyMethod.invoke(telephonyManager);
			// Enabling turns the default APN type on before data connectivity, and disabling turns
			// the same two off in that order; any failure is printed and swallowed.
			if (enable) {
				invokeTelephonyMethod(iTelephony, "enableApnType",
						String.class, "default");
				invokeTelephonyMethod(iTelephony, "enableDataConnectivity",
						null, null);
				return;
			}
			invokeTelephonyMethod(iTelephony, "disableApnType", String.class,
					"default");
			invokeTelephonyMethod(iTelephony, "disableDataConnectivity", null,
					null);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * 开关数据网络操作
	 * 
	 * @param enable
	 */
	private void setMobileDataEnabled(boolean enable) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		tm.setDataEnabled(enable);
	}

	/**
	 * 读取数据状态
	 * 
	 * @return Boolean
	 */
	private boolean readGprsState() {
		// The stored value is only a starting default; the live data state below always overwrites
		// it, and the result is saved back.
		boolean isEnable = PreferenceManager.getDefaultSharedPreferences(
				context).getBoolean("GPRS_APN_STATE", true);
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		int i = telephonyManager.getDataState();
		// Only a connecting or connected data state counts as on.
		if (TelephonyManager.DATA_CONNECTING == i || TelephonyManager.DATA_CONNECTED == i)
			isEnable = true;
		else {
			isEnable = false;
		}
		// 存入SharePreference
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		editor.putBoolean("GPRS_APN_STATE", isEnable);
		editor.commit();
		return isEnable;

	}

	private boolean isMobileDataEnabled() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getMobileDataEnabled();
	}

	public final boolean isMobileDataOn() {
		int systemVersion = Build.VERSION.SDK_INT;
		// Example: SDK_INT 8 takes readGprsState, while 9 or later asks ConnectivityManager.
		if (systemVersion > 8) {
			return this.isMobileDataEnabled();
		}
		return this.readGprsState();
	}

	public final void toggleMobileData() {
		int systemVersion = Build.VERSION.SDK_INT;

		if (systemVersion > 8) {
			if (this.isMobileDataEnabled()) {
				this.setMobileDataEnabled(false);
			} else {
				this.setMobileDataEnabled(true);
			}
		} else if (this.readGprsState()) {
			this.setApnDataEnabled(false);
		} else {
			this.setApnDataEnabled(true);
		}
	}
}
