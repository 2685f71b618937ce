package com.valrerix.assistivetouch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.valrerix.assistivetouch.service.FloatWindow;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * What a phone has before a test: storage mounted, adb_enabled set, a rooted su with an empty
 * command log, and no floating button left from an earlier test.
 */
public final class Device {

	/**
	 * new File throws NullPointerException on a null path, so these variables must be set or the
	 * class fails to load.
	 */
	public static final File SU_LOG = new File(System.getenv("SU_LOG"));
	public static final File SU_DENY = new File(System.getenv("SU_DENY"));
	public static final File SU_FAIL = new File(System.getenv("SU_FAIL"));

	public static Application phone() {
		// A root check an earlier test's screen started must not reach this test's su.
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			// Threads are found by the text of their stack, so only those inside
			// RootUtils.remountSystem are joined, each for at most 10 s.
			if (!Arrays.toString(thread.getValue()).contains("RootUtils.remountSystem")) continue;
			try {
				thread.getKey().join(10000);
			} catch (InterruptedException e) {
				// An interrupted wait fails the test instead of letting it run on with a root
				// check still live.
				throw new AssertionError(e);
			}
		}
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Settings.Global.putInt(app.getContentResolver(), "adb_enabled", 1);
		Settings.Secure.putInt(app.getContentResolver(), "adb_enabled", 1);
		// Deleting a file that does not exist just returns false, so a fresh run needs no special
		// case.
		SU_LOG.delete();
		SU_DENY.delete();
		SU_FAIL.delete();
		// These static fields outlive a single test, so a button or a stopped state from an
		// earlier test would otherwise carry over.
		FloatWindow.floatView = null;
		FloatWindow.keepAlive = true;
		// Mobile data is read through the default data subscription's TelephonyManager.
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), telephony);
		return app;
	}

	/**
	 * Matched as a whole line of suLog, so it must equal the command the root check sends
	 * character for character.
	 */
	static final String REMOUNT = "mount -o remount,rw -t ext4 /dev/block/mmcblk0p9 /system";

	/** Waits for a screen's root check (a remount through su) to end, so it can't reach the next test. */
	static void rootCheckDone() throws Exception {
		// A denied su logs no remount, so waiting here would only time out.
		if (!SU_DENY.exists()) idleUntil(() -> suLog().contains(REMOUNT));
	}

	/** Makes su answer as a phone without root. */
	public static void denyRoot() throws Exception {
		SU_DENY.createNewFile();
	}

	/** Makes su fail the command lines that match the regular expression. */
	public static void failSu(String regex) throws Exception {
		// Files.write replaces the file, so each call leaves one regex in effect, on a line of its
		// own.
		Files.write(SU_FAIL.toPath(), (regex + "\n").getBytes());
	}

	/** The commands su was given and logged, one per line. */
	public static List<String> suLog() throws Exception {
		// No log file means su has run nothing yet, which reads as an empty list.
		return SU_LOG.exists() ? Files.readAllLines(SU_LOG.toPath()) : new ArrayList<String>();
	}

	/** Runs the main looper for the given time, for what other threads post to it. */
	public static void idleFor(long millis) throws Exception {
		// Idling only runs tasks already due; the 20 ms sleeps give background threads real time
		// to post more.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		// The deadline is wall-clock time; the condition is checked before each idle, so one that
		// already holds returns at once.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
