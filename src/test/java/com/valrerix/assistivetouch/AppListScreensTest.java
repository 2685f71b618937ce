/*
 * Robolectric tests of the install and uninstall screens. Each test stocks the shadow
 * PackageManager and external storage, builds the activity, and waits with Device.idleUntil for
 * the list to fill. It then checks the rows and the intent that a row's button starts. Finally it
 * checks that pause and resume rescan, so a row disappears once the package state changes. The
 * helpers install packages through the shadow and copy the built APK onto storage.
 */
package com.valrerix.assistivetouch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valrerix.assistivetouch.activity.AppInstallActivity;
import com.valrerix.assistivetouch.activity.AppUninstallActivity;
import com.valrerix.assistivetouch.model.ItemInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class AppListScreensTest {

	private Application app;

	@Before
	public void setUp() {
		app = Device.phone();
	}

	/** Our own package as installed on the phone, at the given version code. */
	private void installOwnVersion(int versionCode) throws Exception {
		// Reads the real package entry and reinstalls it with another versionCode, so the APK on
		// storage compares as newer or as equal.
		PackageInfo own = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES);
		own.versionCode = versionCode;
		shadowOf(app.getPackageManager()).installPackage(own);
	}

	/** The app's own APK (package com.valrerix.assistivetouch, version code 1) on storage. */
	private static File apkOnStorage() throws Exception {
		File apk = new File(Environment.getExternalStorageDirectory(), "x.apk");
		// Files.copy without a replace option fails if x.apk already exists, so each test calls
		// this at most once.
		Files.copy(Paths.get("target/resources.ap_"), apk.toPath());
		return apk;
	}

	private static View row(ListView list, int position) {
		// Idling the main looper lets the list lay out its rows; getChildAt returns null for a row
		// not yet created.
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position);
	}

	/**
	 * An empty result shows the tip in place of the list, so the tip's visibility and text and the
	 * list's visibility are all checked.
	 */
	private static void assertTip(Activity screen, int tipsId, int listId, int text) {
		TextView tips = (TextView) screen.findViewById(tipsId);
		assertEquals(View.VISIBLE, tips.getVisibility());
		assertEquals(screen.getString(text), tips.getText().toString());
		assertEquals(View.GONE, screen.findViewById(listId).getVisibility());
	}

	@Test
	public void aNewerApkIsListedOpensTheInstallerAndGoesOnceInstalled() throws Exception {
		File apk = apkOnStorage();
		// Installed version 0 against the file's version 1 makes the file newer, so it gets a row.
		installOwnVersion(0);
		ActivityController<AppInstallActivity> controller = Robolectric.buildActivity(AppInstallActivity.class).setup();
		AppInstallActivity screen = controller.get();
		ListView list = (ListView) screen.findViewById(R.id.app_install_listview);
		// The list fills some time after setup, so the wait polls until exactly one row is
		// present.
		Device.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

		View row = row(list, 0);
		assertEquals("Assistive Touch", ((TextView) row.findViewById(R.id.app_install_item_appname_textview)).getText().toString());
		assertEquals("Version 1.0 " + screen.getString(R.string.app_install_version_hight_tip),
				((TextView) row.findViewById(R.id.app_install_item_appversion_textview)).getText().toString());

		row.findViewById(R.id.app_install_item_install_button).performClick();
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(Uri.fromFile(apk), installer.getData());

		// The first resume happens while the installed version is still 0, so the row must stay.
		controller.pause().resume();
		assertEquals(1, list.getAdapter().getCount());
		// Now the installed version equals the file's, so the next resume drops the row and the
		// tip shows.
		installOwnVersion(1);
		controller.pause().resume();
		assertEquals(0, list.getAdapter().getCount());
		assertTip(screen, R.id.app_install_tips_textview, R.id.app_install_listview, R.string.not_scaning_installapp_tips_text);
	}

	@Test
	public void noStorageOrNoNewerApkShowsTheTip() throws Exception {
		// No installed version is lowered here, so the file is not newer and the tip appears.
		apkOnStorage();
		AppInstallActivity screen = Robolectric.buildActivity(AppInstallActivity.class).setup().get();
		Device.idleUntil(() -> screen.findViewById(R.id.app_install_tips_textview).getVisibility() == View.VISIBLE);
		assertTip(screen, R.id.app_install_tips_textview, R.id.app_install_listview, R.string.not_scaning_installapp_tips_text);

		// With storage removed, the no-sdcard tip is checked right after setup, with no wait.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		AppInstallActivity bare = Robolectric.buildActivity(AppInstallActivity.class).setup().get();
		assertTip(bare, R.id.app_install_tips_textview, R.id.app_install_listview, R.string.not_sdcard_tips_text);
	}

	/**
	 * Registers a minimal package whose label is its package name, at version 2.0; the flags
	 * decide whether it counts as a system app.
	 */
	private void installApp(String packageName, int flags) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = "2.0";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = packageName;
		info.applicationInfo.sourceDir = "/data/app/" + packageName + ".apk";
		info.applicationInfo.flags = flags;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	private static String nameAt(ListView list, int position) {
		return ((ItemInfo) list.getAdapter().getItem(position)).getName();
	}

	@Test
	public void userAppsAreListedAskedForFirstAndAnUninstalledRowGoes() throws Exception {
		// Two user apps and one system app; only the two user apps should be listed.
		installApp("com.example.alpha", 0);
		installApp("com.example.zeta", 0);
		installApp("com.example.system", ApplicationInfo.FLAG_SYSTEM);
		// The packageName extra puts zeta at position 0, although alpha comes before it
		// alphabetically.
		Intent ask = new Intent(app, AppUninstallActivity.class).putExtra("packageName", "com.example.zeta");
		ActivityController<AppUninstallActivity> controller = Robolectric.buildActivity(AppUninstallActivity.class, ask).setup();
		AppUninstallActivity screen = controller.get();
		ListView list = (ListView) screen.findViewById(R.id.app_uninstall_listview);
		Device.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("com.example.zeta", nameAt(list, 0));
		assertEquals("com.example.alpha", nameAt(list, 1));

		row(list, 0).findViewById(R.id.app_uninstall_item_uninstall_button).performClick();
		Intent uninstaller = shadowOf(app).getNextStartedActivity();
		// The row's button starts the system uninstaller with a package: URI for that row.
		assertEquals("android.intent.action.DELETE", uninstaller.getAction());
		assertEquals("package:com.example.zeta", uninstaller.getDataString());

		// Resume rescans, and zeta is still installed, so both rows stay until the shadow removes
		// it.
		controller.pause().resume();
		assertEquals(2, list.getAdapter().getCount());
		shadowOf(app.getPackageManager()).removePackage("com.example.zeta");
		controller.pause().resume();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("com.example.alpha", nameAt(list, 0));
	}
}
