/*
 * Builds and shows a CustomDialog with the about text and a single OK button.
 */
package com.valrerix.assistivetouch.helper;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.valrerix.assistivetouch.R;
import com.valrerix.assistivetouch.custorm.CustomDialog;

public final class AboutDialog {

	/**
	 * Shows the app's name and versionName; OK closes the dialog.
	 */
	public static void show(Activity activity) {
		String versionName = "";
		try {
			versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A failed lookup is only printed; the dialog still shows, without a version.
			e.printStackTrace();
		}
		CustomDialog dialog = new CustomDialog(activity);
		dialog.setMessage(activity.getString(R.string.about_dialog_message, activity.getString(R.string.app_name), versionName));
		// The dialog is its own listener, so OK simply dismisses it.
		dialog.setPositiveButton(R.string.dialog_button_ok, dialog);
		dialog.show();
	}
}
