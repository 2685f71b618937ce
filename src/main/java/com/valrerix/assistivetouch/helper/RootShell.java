/*
 * Runs root commands. runCommand starts su, writes the command and then exit to its stdin, and
 * blocks until the shell ends; execute and log are thin wrappers around it.
 */
package com.valrerix.assistivetouch.helper;

import java.io.DataOutputStream;

/**
 * Runs commands through the root shell.
 */
public final class RootShell {

	/**
	 * Writes the command and "exit" to su and waits. Returns the shell's exit code, or -1 when su
	 * can't run.
	 */
	public static int runCommand(String command) {
		Process process = null;
		try {
			process = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(process.getOutputStream());
			os.writeBytes(command + "\n");
			// Without exit the shell would keep waiting for input and waitFor would not return.
			os.writeBytes("exit\n");
			os.flush();
			return process.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			// Runs whenever su was started, including when waitFor is interrupted.
			if (process != null) process.destroy();
		}
	}

	public static void execute(String command) {
		runCommand(command);
	}

	public static void log(String message) {
		DebugLog.logInfo("RootShell", message);
	}
}
