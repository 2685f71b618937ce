/*
 * Title-less dialog whose body comes from the custom_dialog layout. The constructor inflates that
 * body once and keeps its message view, content frame and two buttons, which the setters then
 * fill. A button stays hidden until a setter gives it text and a listener, and reset returns the
 * body to the root prompt. The dialog itself is an OnClickListener that dismisses, so passing it
 * as a button's listener makes that button close it, as AboutDialog does.
 */
package com.valrerix.assistivetouch.custorm;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valrerix.assistivetouch.R;

/**
 * Dialog with the app's own body: a message, a place for a view, and a positive and a negative
 * button that show once set. A click on a view it is given as listener closes it.
 */
public class CustomDialog extends Dialog implements View.OnClickListener {

	private final TextView messageView;
	private final FrameLayout contentLayout;
	private final Button positiveButton;
	private final Button negativeButton;

	public CustomDialog(Context context) {
		super(context);
		// requestWindowFeature has to come before setContentView; the platform throws if a feature
		// is requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View body = View.inflate(context, R.layout.custom_dialog, null);
		messageView = (TextView) body.findViewById(R.id.custom_dialog_message_textview);
		contentLayout = (FrameLayout) body.findViewById(R.id.custom_dialog_content_layout);
		positiveButton = (Button) body.findViewById(R.id.custom_dialog_positive_button);
		negativeButton = (Button) body.findViewById(R.id.custom_dialog_negative_button);
		setContentView(body);
	}

	/**
	 * The default body of the root prompts: the root message, no view and no buttons.
	 */
	public void reset() {
		messageView.setText(R.string.root_dialog_message);
		contentLayout.removeAllViews();
		positiveButton.setVisibility(View.GONE);
		negativeButton.setVisibility(View.GONE);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	public void setView(View view) {
		// Clearing first keeps at most one view in the frame, so repeated calls replace the view
		// instead of stacking views.
		contentLayout.removeAllViews();
		contentLayout.addView(view);
	}

	/**
	 * Resolves the string resource and delegates, so both overloads behave the same.
	 */
	public void setPositiveButton(int textId, View.OnClickListener listener) {
		setPositiveButton(getContext().getString(textId), listener);
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		showButton(positiveButton, text, listener);
	}

	public void setNegativeButton(int textId, View.OnClickListener listener) {
		setNegativeButton(getContext().getString(textId), listener);
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		showButton(negativeButton, text, listener);
	}

	private static void showButton(Button button, String text, View.OnClickListener listener) {
		button.setText(text);
		button.setOnClickListener(listener);
		// The button is made visible last, only after its text and listener are in place.
		button.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
