/*
 * Overlay toast. show inflates the float_toast layout, fills in the icon or a spinner and the
 * text, and adds the view to the WindowManager as a centred window. It then schedules this object
 * on the handler for the given duration. run fires after that delay and calls hide, which cancels
 * any pending run, removes the view and forgets it. show always hides first, so only one overlay
 * stays attached and an old delay cannot close a newer toast early.
 */
package com.valrerix.assistivetouch.custorm;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrerix.assistivetouch.R;

/**
 * Toast drawn as a small overlay window, so it shows from the service above every app. One shows
 * at a time; a new one replaces it, and it goes after its duration.
 */
public final class FloatToast implements Runnable {

	/** Shows the app's icon beside the text. */
	public static final Integer DEFAULT_ICON = R.drawable.ic_launcher;
	/** Shows a progress spinner in place of the icon. */
	public static final Integer LOADING_ICON = -1;

	private final Context context;
	private final WindowManager windowManager;
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the FloatToast, so
	 * that thread must have one.
	 */
	private final Handler handler = new Handler();
	private View toastView;

	public FloatToast(Context context, WindowManager windowManager) {
		this.context = context;
		this.windowManager = windowManager;
	}

	public final void show(Integer icon, String message, long duration) {
		hide();
		toastView = View.inflate(context, R.layout.float_toast, null);
		ImageView iconView = (ImageView) toastView.findViewById(R.id.float_toast_icon_imageview);
		// LOADING_ICON (-1) is not a resource, so it replaces the image with the progress bar; any
		// other value must be a drawable id.
		if (LOADING_ICON.equals(icon)) {
			iconView.setVisibility(View.GONE);
			toastView.findViewById(R.id.float_toast_progressbar).setVisibility(View.VISIBLE);
		} else {
			iconView.setImageResource(icon);
		}
		((TextView) toastView.findViewById(R.id.float_toast_message_textview)).setText(message);

		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
		// Not focusable and not touchable, so keys and taps pass to the windows underneath.
		layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		windowManager.addView(toastView, layoutParams);
		handler.postDelayed(this, duration);
	}

	public final void hide() {
		handler.removeCallbacks(this);
		// removeView throws for a view that isn't attached, so it is called only for a view that
		// is shown.
		if (toastView != null && toastView.isShown()) {
			windowManager.removeView(toastView);
		}
		toastView = null;
	}

	@Override
	public final void run() {
		hide();
	}
}
