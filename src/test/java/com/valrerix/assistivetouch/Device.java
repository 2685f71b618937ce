package com.valrerix.assistivetouch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.valrerix.assistivetouch.service.FloatWindow;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What a phone has before a test: storage mounted, adb_enabled set, a rooted su with an empty
 * command log, and no floating button left from an earlier test.
 */
final class Device {

	static final File SU_LOG = new File(System.getenv("SU_LOG"));
	static final File SU_DENY = new File(System.getenv("SU_DENY"));

	static Application phone() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Settings.Global.putInt(app.getContentResolver(), "adb_enabled", 1);
		Settings.Secure.putInt(app.getContentResolver(), "adb_enabled", 1);
		SU_LOG.delete();
		SU_DENY.delete();
		FloatWindow.floatView = null;
		FloatWindow.keepAlive = true;
		return app;
	}

	/** Makes su answer as a phone without root. */
	static void denyRoot() throws Exception {
		SU_DENY.createNewFile();
	}

	/** The commands su was given and logged, one per line. */
	static List<String> suLog() throws Exception {
		return SU_LOG.exists() ? Files.readAllLines(SU_LOG.toPath()) : new ArrayList<String>();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	static void idleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
