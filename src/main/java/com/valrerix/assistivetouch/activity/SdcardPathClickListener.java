package com.valrerix.assistivetouch.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.valrerix.assistivetouch.R;
import com.valrerix.assistivetouch.custorm.CustomDialog;
import com.valrerix.assistivetouch.helper.StringConcat;
import com.valrerix.assistivetouch.helper.UserConfig;

import java.io.File;

/**
 * Confirm handler for the screenshot folder dialog. It appends the typed relative folder to the
 * activity's storage root, saves the result under "screen_shot_sdcard_path" in UserConfig, creates
 * the folder if it is missing and shows the new path in the activity's label. An empty entry keeps
 * the dialog open and shows a toast instead.
 */
final class SdcardPathClickListener implements View.OnClickListener {

	final ScreenShotSettingActivity activity;
	private final EditText editText;
	private final CustomDialog customDialog;
	
	SdcardPathClickListener(ScreenShotSettingActivity settingActivity, EditText pathEditText, CustomDialog dialog) {
		super();
		this.activity = settingActivity;
		this.editText = pathEditText;
		this.customDialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		String sdcardPath = editText.getText().toString();
		if (!TextUtils.isEmpty(sdcardPath)) {
			customDialog.dismiss();
			// Ensures a trailing slash, e.g. "Pictures" becomes "Pictures/", so the saved value
			// reads as root + "/Pictures/".
			if (!sdcardPath.endsWith("/")) {
				sdcardPath = sdcardPath + "/";
			}
			File file = new File(StringConcat.concat(activity.sdcardPath, "/", sdcardPath));
			UserConfig.saveConfigValue("screen_shot_sdcard_path", StringConcat.concat(activity.sdcardPath, "/", sdcardPath ), activity);
			if (!file.exists()) {
				// mkdir creates only the last folder in the path, and its result is not checked.
				file.mkdir();
			}
			String pathString = UserConfig.getConfigValue("screen_shot_sdcard_path", activity);
			// The stored value is read back and a leading "/mnt" is cut for display only, e.g.
			// "/mnt/sdcard/Pictures/" shows as "/sdcard/Pictures/"; the saved value keeps the
			// prefix.
			if(pathString.startsWith("/mnt")) {
				pathString = pathString.substring(4, pathString.length());
			}
			String fillInDirString = activity.getResources().getString(R.string.screen_shot_setting_sdcard_path_string, pathString);
			activity.sdcardPathView.setText(fillInDirString);
			Toast.makeText(activity, activity.getString(R.string.update_successed_string), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity, activity.getString(R.string.update_canbe_null), Toast.LENGTH_SHORT).show();
		}
	}
}
