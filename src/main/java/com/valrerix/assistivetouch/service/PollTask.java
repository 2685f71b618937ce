/*
 * TimerTask that asks the controller's handler to hide the expanded window on each tick.
 */
package com.valrerix.assistivetouch.service;

import java.util.TimerTask;

final class PollTask extends TimerTask {

	final FloatWindowController controller;

	PollTask(FloatWindowController controller) {
		this.controller = controller;
	}

	@Override
	public final void run() {
		// The message hands the work to the handler's thread.
		controller.handler.sendEmptyMessage(FloatWindowController.MSG_HIDE_EXPAND_WINDOW);
	}
	
}
