package com.valrerix.assistivetouch.service;

import java.util.TimerTask;

final class PollTask extends TimerTask {

	final FloatWindowController service;

	PollTask(FloatWindowController service) {
		this.service = service;
	}

	@Override
	public final void run() {
		// Runs on the Timer thread; the handler does the actual work.
		service.handler.sendEmptyMessage(FloatWindowController.MSG_HIDE_EXPAND_WINDOW);
	}
	
}
