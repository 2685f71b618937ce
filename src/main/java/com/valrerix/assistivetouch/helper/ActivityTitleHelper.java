/*
 * Static helpers for the shared title bar. Both find their views by id in the activity's content,
 * so setContentView must have run first.
 */
package com.valrerix.assistivetouch.helper;

import android.app.Activity;
import android.widget.TextView;

import com.valrerix.assistivetouch.R;

/**
 * Sets up the title bar that the activity layouts include.
 */
public final class ActivityTitleHelper {

	/**
	 * The title bar's back control finishes the activity.
	 */
	public static void setupTitleBar(Activity activity) {
		activity.findViewById(R.id.title_bar_back_button).setOnClickListener(new FinishOnClickListener(activity));
	}

	/**
	 * Sets only the title text; the back control is wired by the one-argument overload.
	 */
	public static void setupTitleBar(Activity activity, String title) {
		((TextView) activity.findViewById(R.id.title_bar_title_textview)).setText(title);
	}
}
