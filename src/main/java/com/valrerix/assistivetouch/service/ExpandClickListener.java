/*
 * Click listener for the expanded panel's root view. A click there posts MSG_HIDE_EXPAND_WINDOW to
 * the controller's handler instead of acting directly.
 */
package com.valrerix.assistivetouch.service;

import android.view.View;

final class ExpandClickListener implements View.OnClickListener {
    final FloatWindowController window;

    ExpandClickListener(FloatWindowController floatWindowController) {
        window = floatWindowController;
    }

    @Override
    public final void onClick(View v) {
        window.handler.sendEmptyMessage(FloatWindowController.MSG_HIDE_EXPAND_WINDOW);
    }
}
