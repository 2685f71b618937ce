/*
 * Runnable that picks a shell script by the device code from DeviceInfo, runs it through
 * RootShell, and posts the integer result to the controller's handler as a reboot-result message.
 * Some branches write a marker file or partition before a plain reboot. Others call "reboot
 * recovery" directly.
 */
package com.valrerix.assistivetouch.service;

import com.valrerix.assistivetouch.helper.DeviceInfo;
import com.valrerix.assistivetouch.helper.RootShell;

final class RebootRecoveryTask implements Runnable {
	final FloatWindowController controller;
	RebootRecoveryTask(FloatWindowController controller) {
		this.controller = controller;
	}

	@Override
	public final void run() {
		// Device-specific commands for booting into recovery
		String cmds;
		// Each branch ends its script with a newline-terminated reboot command.
		long code = DeviceInfo.getDeviceCode(controller.context);
		if (code == 305) {
			cmds = "";
			cmds += "echo '518 R 1' > /sys/kernel/kobject_lge_nvdata/dynamic_nvdata_raw_write\n";
			cmds += "reboot\n";
		} else if (code == 1113) {
			cmds = "";
			cmds += "echo 'boot-recovery' | dd of=/dev/block/mmcblk0p5;\n";
			cmds += "reboot\n";
		} else if (code == 642) {
			cmds = "";
			cmds += "echo 'boot-recovery' | dd of=/dev/block/mmcblk0p3 seek=6144 bs=1;\n";
			cmds += "reboot\n";
		} else if (code == 645 
				|| code == 331 
				|| code == 133 
				|| code == 369 
				|| code == 445) {
			cmds = "reboot recovery\n";
		} else if (code == 44) {
			cmds = "";
			cmds += "echo 'recovery' > /cache/recovery/boot\n";
			cmds += "reboot recovery\n";
		} else if (code == 499 
				|| code == 349 
				|| code == 446 
				|| code == 436 
				|| code == 315 
				|| code == 314 
				|| code == 358 
				|| code == 360) {
			// Same script as the branch for code 44.
			cmds = "";
			cmds += "echo 'recovery' > /cache/recovery/boot\n";
			cmds += "reboot recovery\n";
		}
		else if (code == 806 ) {
			cmds = "reboot recovery\n";
		}
		else if (code == 702) {
			cmds = "reboot\n";
		} else if (code == 342 || code == 525 || code == 338 || code == 333) {
			cmds = "";
			cmds += "echo 1 > /data/.recovery_mode\n";
			cmds += "reboot\n";
		} else {
			// Any code that no branch matches gets a direct recovery reboot.
			cmds = "reboot recovery\n";
		}
		int result = RootShell.runCommand(cmds);
		// The int result is autoboxed into the message's obj field.
		controller.handler.sendMessage(controller.handler.obtainMessage(FloatWindowController.MSG_REBOOT_RESULT, result));
	}
}
