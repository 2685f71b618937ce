/*
 * Robolectric test that plays through an app start. It prepares storage, the adb settings and a
 * local registration server, then launches the activity named by the launcher intent. It then
 * starts the service that activity requested and lets the main looper run for about two seconds.
 * Finally it saves pictures of the home screen and the floating button.
 */
package com.valrerix.assistivetouch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.valrerix.assistivetouch.helper.UserConfig;
import com.valrerix.assistivetouch.server.RegistrationServer;
import com.valrerix.assistivetouch.service.FloatWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: what the phone does when the launcher icon is tapped, under Robolectric. Run with
 * mvn -q test -Dtest=AppStart; pictures go to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Settings.Global.putInt(app.getContentResolver(), "adb_enabled", 1);
		// Setting the Secure value to 1 means code that checks USB debugging, such as
		// BootstartToggleTask, finds it on and leaves it unchanged.
		Settings.Secure.putInt(app.getContentResolver(), "adb_enabled", 1);
		RegistrationServer server = RegistrationServer.start();
		// Points registration at the local server through the same server_url setting that
		// ServerConfig reads.
		UserConfig.saveConfigValue("server_url", server.url(), app);

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class is taken from the launch intent, so the test follows whichever activity the
		// manifest declares as launcher.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity home = Robolectric.buildActivity(launcher, launch).setup().get();

		// Returns the intent the launched activity passed to startService, or null if it started
		// none.
		Intent service = shadowOf(app).getNextStartedService();
		// Robolectric does not run started services by itself, so the service is created and sent
		// onStartCommand here.
		Robolectric.buildService(FloatWindow.class, service).create().startCommand(0, 1);
		// Twenty rounds of idling plus a 100 ms sleep give background work time to post back to
		// the main looper.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}

		File screens = new File("target/screens");
		screens.mkdirs();
		save(home.getWindow().getDecorView(), new File(screens, "home.png"));
		// floatView is read as a static field of the service, which holds the button's view.
		save(FloatWindow.floatView, new File(screens, "float_button.png"));
		server.stop();
		System.out.println("Home screen and floating button written to " + screens.getAbsolutePath());
	}

	private static void save(View view, File file) throws Exception {
		// Both sizes are clamped to at least 1 because createBitmap rejects zero, which is the
		// size of a view that was never laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
