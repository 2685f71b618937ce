/*
 * Click handler that only dismisses the CustomDialog it was built with; the stored settings
 * activity is not used when the button is clicked.
 */
package com.valrerix.assistivetouch.activity;

import android.view.View;

import com.valrerix.assistivetouch.custorm.CustomDialog;

final class DialogCloseClickListener implements View.OnClickListener{

	final ScreenShotSettingActivity activity;
	private final CustomDialog customDialog;
	
	DialogCloseClickListener(ScreenShotSettingActivity activity, CustomDialog dialog) {
		this.activity = activity;
		this.customDialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		customDialog.dismiss();
	}

}
