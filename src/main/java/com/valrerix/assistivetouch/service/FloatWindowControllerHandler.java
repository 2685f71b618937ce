/*
 * Receives FloatWindowController's messages and acts on them through the controller's fields. It
 * shows result toasts for memory freeing, trash cleaning and reboot, closes the expand window in
 * two steps, and starts a screenshot. MSG_HIDE_EXPAND_WINDOW plays the closing animation and
 * queues MSG_CLOSE_EXPAND_WINDOW, and only that second message removes the window.
 */
package com.valrerix.assistivetouch.service;

import android.os.Handler;
import android.os.Message;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.RelativeLayout;

import com.valrerix.assistivetouch.R;
import com.valrerix.assistivetouch.helper.ScreenshotTask;

/**
 * Main-thread side of FloatWindowController: shows task results and runs the delayed close and
 * screenshot steps.
 */
final class FloatWindowControllerHandler extends Handler {
    final FloatWindowController window;

    FloatWindowControllerHandler(FloatWindowController floatWindowController) {
        window = floatWindowController;
    }

    @Override
    public final void dispatchMessage(Message message) {
        switch (message.what) {
        case FloatWindowController.MSG_FREE_MEMORY_DONE:
            // obj carries the finished message text, shown for 1000 ms.
            String toast = (String) message.obj;
            window.showToast(R.drawable.ic_toast_ok, toast, 1000);
            break;
        case FloatWindowController.MSG_CLEAN_TRASH_DONE:
            String msg = (String) message.obj;
            window.showToast(R.drawable.ic_toast_ok, msg, 1000);
            break;
        // Disables the view and plays the reverse animation. The close is posted regardless of
        // whether a view exists.
        case FloatWindowController.MSG_HIDE_EXPAND_WINDOW:
            if (window.expandView != null) {
                window.expandView.setEnabled(false);
                LayoutAnimationController anim = AnimationUtils.loadLayoutAnimation(window.context,
                        R.anim.layout_animation_converse_alpha_scale);
                // The cast requires expandView to be a RelativeLayout, since a layout animation is
                // set on a ViewGroup.
                RelativeLayout layout = (RelativeLayout) window.expandView;
                layout.setLayoutAnimation(anim);
                window.expandView.invalidate();
            }
            // 200 ms lets the closing animation play before the window is removed.
            window.handler.sendEmptyMessageDelayed(FloatWindowController.MSG_CLOSE_EXPAND_WINDOW, 200);
            break;
        case FloatWindowController.MSG_CLOSE_EXPAND_WINDOW:
            window.hideExpandWindow();
            break;
        case FloatWindowController.MSG_SHOT_THE_SCREEN:
        	// A new task is created for each message, and it is given the controller along with
        	// the context and window manager.
        	new ScreenshotTask(window.context, window.windowManager, window).execute();
            break;
        // obj is an Integer result; 0 means success and shows nothing.
        case FloatWindowController.MSG_REBOOT_RESULT:
            // obj must be set, since a null value throws when it is unboxed.
            if ((Integer) message.obj != 0) 
            	window.showToast(R.drawable.ic_toast_error, window.context.getString(R.string.reboot_error), 1000);
            break;
        }
    }
}
