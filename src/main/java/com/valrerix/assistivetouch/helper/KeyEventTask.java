/*
 * Runnable that runs "input keyevent" with the stored code through RootShell;
 * DeviceController.sendKeyEvent starts it on a new thread.
 */
package com.valrerix.assistivetouch.helper;

final class KeyEventTask implements Runnable {
	private final int keycode;
	KeyEventTask(int code) {
		this.keycode = code;
	}
	@Override
	public final void run() {
		RootShell.execute(StringConcat.concat("input ", "keyevent ", this.keycode));
	}
}
