/*
 * Runnable that issues a plain reboot through RootShell and posts the returned integer to the
 * controller's handler as a reboot-result message.
 */
package com.valrerix.assistivetouch.service;

import com.valrerix.assistivetouch.helper.RootShell;

final class RebootTask implements Runnable {
	final FloatWindowController controller;
	RebootTask(FloatWindowController controller) {
		this.controller = controller;
	}

	@Override
	public final void run() {
		int code = RootShell.runCommand("reboot\n");
		controller.handler.sendMessage(controller.handler.obtainMessage(FloatWindowController.MSG_REBOOT_RESULT, code));
	}
}
