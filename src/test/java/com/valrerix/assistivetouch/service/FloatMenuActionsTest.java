/*
 * Runs each floating-menu action end to end through the FloatWindow service. A test writes
 * expand.ini with the action codes it needs, starts the service, taps the floating button to open
 * the menu and clicks a numbered button. It then checks the effect: the floating toast in the
 * shadow window manager, commands logged by the faked su, started activities, system service
 * state, and "Analytics" log lines. Background work is awaited with Device.idleUntil. The reboot
 * tests apply UpgradeHelper's default menu instead of writing their own.
 */
package com.valrerix.assistivetouch.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.valrerix.assistivetouch.R;
import com.valrerix.assistivetouch.activity.AppInstallActivity;
import com.valrerix.assistivetouch.activity.BootStartAppManager;
import com.valrerix.assistivetouch.activity.ScreenPreviewActivity;
import com.valrerix.assistivetouch.config.ExpandConfigStore;
import com.valrerix.assistivetouch.config.ProcessConfigStore;
import com.valrerix.assistivetouch.Device;
import com.valrerix.assistivetouch.helper.DeviceController;
import com.valrerix.assistivetouch.helper.MobileDataController;
import com.valrerix.assistivetouch.helper.UpgradeHelper;
import com.valrerix.assistivetouch.helper.UserConfig;
import com.valrerix.assistivetouch.model.ConfigItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatMenuActionsTest {

	private Application app;
	/**
	 * Set by startButton; tearDown uses null to tell that no service was started.
	 */
	private FloatWindow service;

	@Before
	public void setUp() throws Exception {
		app = Device.phone();
	}

	/** Closes the menu and stops the fade timer, which would outlive the test. */
	@After
	public void tearDown() {
		if (service == null) return;
		service.floatMenu.hideExpandWindow();
		long now = SystemClock.uptimeMillis();
		FloatWindow.floatView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
	}

	/** Writes expand.ini with the given action codes in order and starts the floating button. */
	private void menu(int... codes) {
		List<ConfigItem> items = new ArrayList<ConfigItem>();
		for (int code : codes) {
			ConfigItem item = new ConfigItem();
			// Items keep list order, so menu(1, 3, 4) puts code 1 on button 0, code 3 on button 1
			// and code 4 on button 2.
			item.setKey("action " + code);
			item.setId(code);
			item.setResource(R.drawable.ic_launcher);
			items.add(item);
		}
		new ExpandConfigStore(app).saveItems(items);
		startButton();
	}

	private void startButton() {
		service = Robolectric.buildService(FloatWindow.class).create().startCommand(0, 1).get();
	}

	/** Taps the floating button, which opens the menu on its first page. */
	private void open() {
		// A down and an up at the same point and time count as a tap, not a drag; idling the
		// looper lets the menu show before the check.
		long now = SystemClock.uptimeMillis();
		FloatWindow.floatView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		FloatWindow.floatView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(service.floatMenu.expandView.isShown());
	}

	private void click(int buttonId) {
		service.floatMenu.expandView.findViewById(buttonId).performClick();
	}

	/** Opens the menu and clicks the button. */
	private void tap(int buttonId) {
		open();
		click(buttonId);
	}

	/** The text of the controller's floating toast now on screen, or null. */
	private String toast() {
		// This toast is a view added to the service's window manager, so it is found through its
		// message view rather than through ShadowToast.
		ShadowWindowManagerImpl windows = Shadow.extract(service.windowManager);
		for (View view : windows.getViews()) {
			TextView text = (TextView) view.findViewById(R.id.float_toast_message_textview);
			if (text != null) return text.getText().toString();
		}
		return null;
	}

	private boolean sentEvent(String event) {
		// The trailing space in the pattern stops one event name from matching a longer name that
		// starts with it.
		return ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.contains("event " + event + " "));
	}

	private ShadowActivityManager activityManager() {
		return shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
	}

	/**
	 * Sets a single running task whose top activity is in the given package, for the actions that
	 * act on the foreground app.
	 */
	private void topApp(String packageName) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(packageName, packageName + ".Main");
		activityManager().setTasks(Arrays.asList(task));
	}

	private static ActivityManager.RunningAppProcessInfo process(String name, int pid) {
		return new ActivityManager.RunningAppProcessInfo(name, pid, new String[] { name });
	}

	private void install(String packageName, boolean system, long cacheSize) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
		if (system) info.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
		// The cache size is attached through PackageStats, where the clean-trash action reads it.
		PackageStats stats = new PackageStats(packageName);
		stats.cacheSize = cacheSize;
		shadowOf(app.getPackageManager()).addPackage(info, stats);
	}

	@Test
	public void killProcessesSparesTheWhiteListedTheTopAndSystemApps() throws Exception {
		install("com.user.one", false, 0);
		install("com.user.white", false, 0);
		install("com.user.top", false, 0);
		install("com.system.app", true, 0);
		install("com.user.two", false, 0);
		new ProcessConfigStore(app).addProcess("com.user.white");
		// The white-listed app, the top app, the system app and this app must all be spared,
		// leaving com.user.one and com.user.two, hence "2 apps closed".
		topApp("com.user.top");
		activityManager().setProcesses(Arrays.asList(process("com.user.one", 11), process("com.user.white", 12),
				process("com.user.top", 13), process("com.system.app", 14), process(app.getPackageName(), 15),
				process("com.user.two", 16)));
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 500 × 1048576 bytes is what the result toast shows as "500 MB free".
		memory.availMem = 500L * 1048576;
		activityManager().setMemoryInfo(memory);
		menu(0);

		tap(R.id.button_float_window_expand_0);
		// The killing toast shows at once; the result toast replaces it when the background work
		// ends.
		assertEquals(app.getString(R.string.action_point_toast_process_killing), toast());
		Device.idleUntil(() -> "500 MB free, 2 apps closed".equals(toast()));
		// com.user.two is the last eligible process in list order, so it is the last package
		// killed.
		assertEquals("com.user.two", activityManager().getBackgroundPackage());
		assertTrue(sentEvent("action_kill_process"));

		// With only spared processes left, a second run closes 0 apps.
		activityManager().setProcesses(Arrays.asList(process("com.user.white", 12), process("com.user.top", 13)));
		tap(R.id.button_float_window_expand_0);
		Device.idleUntil(() -> "500 MB free, 0 apps closed".equals(toast()));
	}

	@Test
	public void menuLockAndBackSendTheirKeyEventsThroughSu() throws Exception {
		menu(1, 3, 4);
		tap(R.id.button_float_window_expand_0);
		tap(R.id.button_float_window_expand_1);
		tap(R.id.button_float_window_expand_2);
		// The three key actions finish in the background in no fixed order, so the log is checked
		// as a set once three entries have arrived.
		Device.idleUntil(() -> Device.suLog().size() == 3);
		assertTrue(Device.suLog().containsAll(Arrays.asList("input keyevent 82", "input keyevent 26", "input keyevent 4")));
		assertTrue(sentEvent("action_menu_key"));
		assertTrue(sentEvent("action_power_key"));
		assertTrue(sentEvent("action_back_key"));
	}

	@Test
	public void screenshotSavesOnePngToastsAndNotifiesWithItsPath() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "shots");
		UserConfig.saveConfigValue("screen_shot_sdcard_path", folder.getAbsolutePath() + "/", app);
		UserConfig.saveConfigValue("screen_shot_toast_trigger", "on", app);
		menu(2);

		tap(R.id.button_float_window_expand_0);
		// Advances the main looper clock by 100 ms so that delayed work scheduled by the tap can
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Device.idleUntil(() -> app.getString(R.string.screenshot_noti_string).equals(toast()));
		File[] shots = folder.listFiles();
		assertEquals(1, shots.length);
		assertTrue(shots[0].getName().endsWith(".png"));
		// The notification's content intent opens ScreenPreviewActivity with the absolute path of
		// the saved file.
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(11011);
		Intent preview = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ScreenPreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(shots[0].getAbsolutePath(), preview.getStringExtra("path"));
		assertTrue(sentEvent("action_screen_shot"));

		// Once the flash has faded the screen is not captured again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Two seconds later the log still holds only the one chmod command, so no second capture
		// went through su.
		assertEquals(Arrays.asList("chmod 755 " + new File(app.getFilesDir(), "screencap")), Device.suLog());
	}

	@Test
	public void killTopAppKillsItsPidButNeverThisApp() throws Exception {
		// Pid 777 keeps this app's own process apart from com.user.top's pid 4321.
		ShadowProcess.setPid(777);
		activityManager().setProcesses(Arrays.asList(process(app.getPackageName(), android.os.Process.myPid()),
				process("com.user.top", 4321)));
		menu(5);
		// With this app on top the first tap must kill nothing; only the second tap, with
		// com.user.top on top, kills pid 4321.
		topApp(app.getPackageName());
		tap(R.id.button_float_window_expand_0);
		topApp("com.user.top");
		tap(R.id.button_float_window_expand_0);
		Device.idleUntil(() -> !Device.suLog().isEmpty());
		assertEquals(Arrays.asList("kill 4321"), Device.suLog());
		assertTrue(sentEvent("action_kill_topactivity"));
	}

	@Test
	public void torchTurnsOnThenOff() throws Exception {
		menu(6);
		// Comparing against the starting state lets the test hold whichever way the flashlight
		// starts.
		boolean before = DeviceController.isFlashlightOn(app);
		tap(R.id.button_float_window_expand_0);
		assertEquals(!before, DeviceController.isFlashlightOn(app));
		tap(R.id.button_float_window_expand_0);
		assertEquals(before, DeviceController.isFlashlightOn(app));
		assertTrue(sentEvent("action_torch"));
	}

	@Test
	public void muteSilencesAndUnmuteRestoresVolumeAndRinger() {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Volume 5 and vibrate are the state that unmute must bring back, which shows that mute
		// keeps both before silencing.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		menu(7);

		tap(R.id.button_float_window_expand_0);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		tap(R.id.button_float_window_expand_0);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(sentEvent("action_mute_mode"));
	}

	@Test
	public void cleanTrashToastsTheCacheSizeAndClearsTheClipboard() throws Exception {
		// 1 MB plus 512 KB of cache is 1572864 bytes, shown as "1.50MB".
		install("com.user.one", false, 1024 * 1024);
		install("com.user.two", false, 512 * 1024);
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText("secret");
		menu(8);

		tap(R.id.button_float_window_expand_0);
		assertEquals(app.getString(R.string.action_point_toast_process_cleaning), toast());
		Device.idleUntil(() -> app.getString(R.string.actionpoint_free_cache_toast_string, "1.50MB").equals(toast()));
		// The clipboard is cleared in the background, so it is awaited; String.valueOf also
		// handles a null text.
		Device.idleUntil(() -> "".equals(String.valueOf(clipboard.getText())));
		assertTrue(sentEvent("action_clean_trash"));
	}

	@Test
	public void theCacheSizeReadsInBytesKilobytesMegabytesAndGigabytes() throws Exception {
		menu(8);
		// 1024 bytes stay as "1024.00B", so the unit only steps up above 1024; 1536 / 1024 gives
		// 1.50KB, 1048577 bytes show as 1.00MB, and 3 GiB as 3.00GB. Each round replaces
		// com.user.one's stats.
		long[] sizes = { 1024, 1536, 1024 * 1024 + 1, 3L * 1024 * 1024 * 1024 };
		String[] texts = { "1024.00B", "1.50KB", "1.00MB", "3.00GB" };
		for (int i = 0; i < sizes.length; i++) {
			install("com.user.one", false, sizes[i]);
			String expected = app.getString(R.string.actionpoint_free_cache_toast_string, texts[i]);
			tap(R.id.button_float_window_expand_0);
			Device.idleUntil(() -> expected.equals(toast()));
		}
	}

	@Test
	public void screensOpenFromTheMenu() {
		menu(9, 10, 11, 12, 14);
		// The uninstall action takes its package name from the top task set here.
		topApp("com.user.top");
		tap(R.id.button_float_window_expand_0);
		Intent home = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		tap(R.id.button_float_window_expand_1);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		tap(R.id.button_float_window_expand_2);
		assertEquals(AppInstallActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		tap(R.id.button_float_window_expand_3);
		Intent uninstall = shadowOf(app).getNextStartedActivity();
		// Uninstall is sent as an app-specific action carrying the top package in the
		// "packageName" extra.
		assertEquals("com.valrerix.assistivetouch.UNINSTALL", uninstall.getAction());
		assertEquals("com.user.top", uninstall.getStringExtra("packageName"));
		tap(R.id.button_float_window_expand_4);
		assertEquals(BootStartAppManager.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		for (String event : new String[] { "action_goto_launcher", "action_airplane_mode", "action_install_apk",
				"action_uninstall_app", "action_bootapp_manager" }) {
			assertTrue(event, sentEvent(event));
		}
	}

	@Test
	public void mobileDataTogglesAndTheToastSaysWhichWay() {
		menu(13);
		MobileDataController data = new MobileDataController(app);
		// The expected toast and state come from the starting state, so the test holds either way;
		// the toast names the direction taken.
		boolean before = data.isMobileDataOn();
		tap(R.id.button_float_window_expand_0);
		assertEquals(app.getString(before ? R.string.action_point_close_data_network : R.string.action_point_open_data_network), toast());
		assertEquals(!before, data.isMobileDataOn());
		tap(R.id.button_float_window_expand_0);
		assertEquals(app.getString(before ? R.string.action_point_open_data_network : R.string.action_point_close_data_network), toast());
		assertEquals(before, data.isMobileDataOn());
		assertTrue(sentEvent("action_ cellular_switch"));
	}

	/** The default menu of 16 puts reboot last, on the third page. */
	private Dialog openRebootDialog() {
		// The same button index is clicked three times while the menu stays open, reaching the
		// reboot entry on the third page.
		open();
		click(R.id.button_float_window_expand_5);
		click(R.id.button_float_window_expand_5);
		click(R.id.button_float_window_expand_5);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void rebootDialogCancelClosesAndNormalRebootsThroughSu() throws Exception {
		// applyUpgrade writes the default menu that openRebootDialog relies on, so it must run
		// before startButton.
		new UpgradeHelper(app).applyUpgrade();
		startButton();
		Dialog dialog = openRebootDialog();
		dialog.findViewById(R.id.reboot_cancel_button).performClick();
		assertFalse(dialog.isShowing());

		dialog = openRebootDialog();
		dialog.findViewById(R.id.reboot_normal_button).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(app.getString(R.string.rebooting), toast());
		Device.idleUntil(() -> !Device.suLog().isEmpty());
		assertEquals(Arrays.asList("reboot"), Device.suLog());
		assertTrue(sentEvent("action_reboot"));
	}

	@Test
	public void rebootRecoverySendsTheDeviceCodesCommands() throws Exception {
		// The recovery commands depend on the stored devices id, so it is set before the button
		// starts.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("deviceid_key", 1113).commit();
		new UpgradeHelper(app).applyUpgrade();
		startButton();
		openRebootDialog().findViewById(R.id.reboot_recovery_button).performClick();
		Device.idleUntil(() -> Device.suLog().size() == 2);
		assertEquals(Arrays.asList("echo 'boot-recovery' | dd of=/dev/block/mmcblk0p5;", "reboot"), Device.suLog());
	}

	@Test
	public void aRefusedRebootShowsTheErrorToast() throws Exception {
		// Without root, the reboot shows the error toast and no command runs.
		Device.denyRoot();
		new UpgradeHelper(app).applyUpgrade();
		startButton();
		openRebootDialog().findViewById(R.id.reboot_normal_button).performClick();
		Device.idleUntil(() -> app.getString(R.string.reboot_error).equals(toast()));
	}

	@Test
	public void recoveryCommandsFollowTheDeviceCode() throws Exception {
		startButton();
		// Code 305 and code 702 each get their own commands, and -1 gets "reboot recovery"; the
		// log is sliced from its size before each run so that only that run's commands are
		// compared.
		long[] codes = { 305, 702, -1 };
		List<List<String>> commands = Arrays.asList(
				Arrays.asList("echo '518 R 1' > /sys/kernel/kobject_lge_nvdata/dynamic_nvdata_raw_write", "reboot"),
				Arrays.asList("reboot"),
				Arrays.asList("reboot recovery"));
		for (int i = 0; i < codes.length; i++) {
			PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("deviceid_key", codes[i]).commit();
			int from = Device.suLog().size();
			// run() is called directly on the test thread, so its commands are already in the log
			// when the check follows, without idling.
			new RebootRecoveryTask(service.floatMenu).run();
			assertEquals(commands.get(i), Device.suLog().subList(from, Device.suLog().size()));
		}
	}
}
