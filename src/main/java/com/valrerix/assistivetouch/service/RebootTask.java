package com.valrerix.assistivetouch.service;

import com.valrerix.assistivetouch.helper.RootShell;

final class RebootTask implements Runnable {
	final FloatWindowController service;
	RebootTask(FloatWindowController service) {
		this.service = service;
	}

	@Override
	public final void run() {
		// The return code from the command is posted to the handler.
		int code = RootShell.runCommand("reboot\n");
		service.handler.sendMessage(service.handler.obtainMessage(FloatWindowController.MSG_REBOOT_RESULT, code));
	}
}
