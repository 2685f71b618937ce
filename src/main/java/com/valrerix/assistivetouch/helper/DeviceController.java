/*
 * Device toggles and queries. Root-shell key events and process kills run on fresh threads, volume
 * and ringer go through AudioManager, and airplane mode and installed packages are read from
 * system settings and PackageManager. The flashlight is driven through the hardware service found
 * by reflection, plus the camera opened in the constructor. The "led" preference records the state
 * toggleFlashlight last set and feeds isFlashlightOn.
 */
package com.valrerix.assistivetouch.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.IHardwareService;
import android.preference.PreferenceManager;
import android.provider.Settings;

public final class DeviceController {
	/**
	 * Opened once in the constructor; it is null if opening failed or after the flashlight was
	 * turned off, and toggleFlashlight then uses only the hardware service.
	 */
	private Camera camera;

	public DeviceController() {
		try {
			this.camera = Camera.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns at once; the root command runs on a new thread and no result comes back.
	 */
	public static void sendKeyEvent(int action) {
		new Thread(new KeyEventTask(action)).start();
	}

	/**
	 * Shows the system volume panel as it sets the volume.
	 */
	public static void setMediaVolume(Context context, int currentVolume) {
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(
				AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_SHOW_UI);
	}

	/**
	 * A missing setting counts as 0, so it reads as off.
	 */
	public static boolean isAirplaneModeOn(Context context) {
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) == 1;
	}

	/**
	 * NameNotFoundException is printed and yields false.
	 */
	public static boolean isPackageInstalled(Context context,
			String packageName) {
		PackageInfo packageInfo = null;
		PackageManager packageManager = context.getPackageManager();
		try {
			packageInfo = packageManager.getPackageInfo(
					packageName, 0);
		} catch (PackageManager.NameNotFoundException ex) {
			ex.printStackTrace();
		}
		return packageInfo != null;
	}

	public static void killProcess(int process) {
		new Thread(new KillTask(process)).start();
	}

	public static boolean isSilentMode(Context context) {
		AudioManager audioManager = ((AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE));
		return audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
	}

	/**
	 * Any failure finding or calling the hardware service returns false, even when "led" is stored
	 * true.
	 */
	public static boolean isFlashlightOn(Context context) {
		boolean enabled = false;
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		try {
			IHardwareService hardwareService = IHardwareService.Stub
					.asInterface((IBinder) Class
							.forName("android.os.ServiceManager")
							.getMethod("getService", String.class)
							.invoke(null, "hardware"));

			// the stored state is the fallback when the service reports the light off
			enabled = hardwareService.getFlashlightEnabled()
					|| preferences.getBoolean("led", false);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return enabled;
	}

	/**
	 * Picks the direction from isFlashlightOn, then sets the hardware flashlight, the camera torch
	 * mode when a camera is held, and commits "led" to the new state.
	 */
	public final void toggleFlashlight(Context context) {
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(context);
		try {
			IHardwareService hardwareService = IHardwareService.Stub
					.asInterface((IBinder) Class
							.forName("android.os.ServiceManager")
							.getMethod("getService", String.class)
							.invoke(null, "hardware"));
			if (this.camera != null) {
				Camera.Parameters paramsCamera = this.camera.getParameters();
				if (isFlashlightOn(context)) {
					hardwareService.setFlashlightEnabled(false);
					paramsCamera.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					if (this.camera != null) {
						this.camera.setParameters(paramsCamera);
						// Turning off releases the camera and drops the reference, so later
						// toggles on this instance take the branch without a camera.
						this.camera.release();
						this.camera = null;
					}
					SharedPreferences.Editor sharedEditor = sharedPref.edit();

					sharedEditor.putBoolean("led", false);
					sharedEditor.commit();
					return;
				} else {
					hardwareService.setFlashlightEnabled(true);
					paramsCamera.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					if (this.camera != null) {
						this.camera.setParameters(paramsCamera);
					}
					SharedPreferences.Editor sharedEditor = sharedPref.edit();
					sharedEditor.putBoolean("led", true);
					sharedEditor.commit();
					return;
				}
			} else {
				if (isFlashlightOn(context)) {
					hardwareService.setFlashlightEnabled(false);
					SharedPreferences.Editor sharedEditor = sharedPref.edit();
					sharedEditor.putBoolean("led", false);
					sharedEditor.commit();
					return;
				} else {
					hardwareService.setFlashlightEnabled(true);
					SharedPreferences.Editor sharedEditor = sharedPref.edit();
					sharedEditor.putBoolean("led", true);
					sharedEditor.commit();
					return;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
