/*
 * Runnable that runs "kill" with the stored process id through RootShell;
 * DeviceController.killProcess starts it on a new thread.
 */
package com.valrerix.assistivetouch.helper;

final class KillTask implements Runnable {
	private final int process;
	KillTask(int process) {
		this.process = process;
	}
	@Override
	public final void run() {
		RootShell.execute(StringConcat.concat("kill ", this.process));
	}
}
