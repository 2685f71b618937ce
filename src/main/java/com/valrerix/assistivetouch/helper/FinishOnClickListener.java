/*
 * Click listener that closes the activity it was given, whichever view is clicked.
 */
package com.valrerix.assistivetouch.helper;

import android.app.Activity;
import android.view.View;

final class FinishOnClickListener implements View.OnClickListener{

	private final Activity activity;
	
	FinishOnClickListener(Activity a){
		activity = a;
	}
	
	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
