/*
 * Checks HomePageActivity from first start on: the upgrade that saves the function list and
 * screenshot settings, the list with its caption rows, the prompt overlay, the on/off image, drag
 * reordering, row taps, the options menu, the root check and first-launch registration. start runs
 * the full activity lifecycle through setup, and results are read back from ExpandConfigStore,
 * UserConfig, DeviceInfo and the application shadow's started services, broadcasts and activities.
 * su is played by the Device helpers, and tearDown waits for the remount of a rooted check so it
 * cannot reach the next test's su log.
 */
package com.valrerix.assistivetouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrerix.assistivetouch.activity.HomePageActivity;
import com.valrerix.assistivetouch.activity.ProcessManagerActivity;
import com.valrerix.assistivetouch.activity.ScreenShotSettingActivity;
import com.valrerix.assistivetouch.config.ExpandConfigStore;
import com.valrerix.assistivetouch.helper.DeviceInfo;
import com.valrerix.assistivetouch.helper.UserConfig;
import com.valrerix.assistivetouch.model.ConfigItem;
import com.valrerix.assistivetouch.server.RegistrationServer;
import com.valrerix.assistivetouch.service.FloatWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {

	private Application app;

	@Before
	public void setUp() {
		app = Device.phone();
	}

	@After
	public void tearDown() throws Exception {
		Device.rootCheckDone();
	}

	private HomePageActivity start() {
		return Robolectric.buildActivity(HomePageActivity.class).setup().get();
	}

	/**
	 * getId returns an Integer, which is unboxed here for assertEquals on ints.
	 */
	private static int codeAt(List<ConfigItem> items, int i) {
		return items.get(i).getId();
	}

	@Test
	public void firstStartUpgradesPromptsAndListsTheFunctions() {
		HomePageActivity home = start();

		List<ConfigItem> saved = new ExpandConfigStore(home).getItems();
		// The first start saves 16 items whose ids run 0 to 15 in order.
		assertEquals(16, saved.size());
		for (int code = 0; code < 16; code++) assertEquals(code, codeAt(saved, code));
		assertEquals("on", UserConfig.getConfigValue("screen_shot_toast_trigger", home));
		assertEquals("on", UserConfig.getConfigValue("screen_shot_sound_trigger", home));
		assertTrue(UserConfig.getConfigValue("screen_shot_sdcard_path", home).endsWith("/DCIM/screenshot/"));

		ListView list = home.getListView();
		// 18 rows are the 16 saved items plus two caption rows at positions 5 and 11, whose value
		// is "text".
		assertEquals(18, list.getAdapter().getCount());
		assertEquals("text", ((ConfigItem) list.getAdapter().getItem(5)).getValue());
		assertEquals("text", ((ConfigItem) list.getAdapter().getItem(11)).getValue());
		assertEquals(FloatWindow.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// The install-shortcut broadcast is sent exactly once on the first start.
		assertEquals(1, shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count());

		View prompt = home.findViewById(R.id.main_prompt_layout);
		assertEquals(View.VISIBLE, prompt.getVisibility());
		prompt.performClick();
		assertEquals(View.GONE, prompt.getVisibility());
		// Back, once the prompt is gone, is the activity's own again.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
	}

	@Test
	public void backHidesThePromptAndALaterStartSkipsUpgradeAndPrompt() {
		HomePageActivity home = start();
		View prompt = home.findViewById(R.id.main_prompt_layout);
		// With the prompt showing, back returns false and only hides the prompt; the activity
		// keeps running.
		assertFalse(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.GONE, prompt.getVisibility());
		assertFalse(home.isFinishing());

		// The user's order survives a later start, and the shortcut is not sent again.
		List<ConfigItem> items = new ExpandConfigStore(home).getItems();
		// Moves id 15 to the front; a second start must keep that order, so it must not rerun the
		// upgrade.
		items.add(0, items.remove(15));
		new ExpandConfigStore(home).saveItems(items);
		// Cleared so any shortcut broadcast from the second start would show up.
		shadowOf(app).clearBroadcastIntents();
		HomePageActivity again = start();
		assertEquals(View.GONE, again.findViewById(R.id.main_prompt_layout).getVisibility());
		assertEquals(15, codeAt(new ExpandConfigStore(again).getItems(), 0));
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
	}

	@Test
	public void theOnOffImageStopsAndStartsTheFloatingButton() throws Exception {
		HomePageActivity home = start();
		// Built from the intent the activity started, so this is the service the screen launched.
		FloatWindow service = Robolectric.buildService(FloatWindow.class, shadowOf(app).getNextStartedService())
				.create().startCommand(0, 1).get();
		assertTrue(FloatWindow.floatView.isShown());
		ImageView image = (ImageView) home.findViewById(R.id.action_control_imageview);

		image.performClick();
		// The first click stops the service, clears keepAlive and switches the image to its open
		// drawable.
		assertEquals(FloatWindow.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertFalse(FloatWindow.keepAlive);
		assertEquals(R.drawable.open_action_en_selector, shadowOf(image.getDrawable()).getCreatedFromResId());
		// The shadow only records the stop, so onDestroy is called by hand to take the button
		// down.
		service.onDestroy();
		assertFalse(FloatWindow.floatView.isShown());

		// The second click sets keepAlive, starts the service again and shows the close drawable.
		image.performClick();
		assertTrue(FloatWindow.keepAlive);
		assertNotNull(shadowOf(app).getNextStartedService());
		assertEquals(R.drawable.close_action_en_selector, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	private static void drag(ListView list, int from, int to) {
		// A long click on row from starts the drag, and the ACTION_UP at the vertical middle of
		// row to drops it there.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(from), from, from);
		View target = list.getChildAt(to);
		long now = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, target.getTop() + target.getHeight() / 2f, 0));
	}

	@Test
	public void draggingARowOntoAnotherSwapsThemAndSavesTheOrder() {
		HomePageActivity home = start();
		home.findViewById(R.id.main_prompt_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = home.getListView();

		// Rows 0 and 2 hold ids 0 and 2; the drop swaps them, and the store saves 2 at index 0 and
		// 0 at index 2.
		drag(list, 0, 2);
		List<ConfigItem> saved = new ExpandConfigStore(home).getItems();
		assertEquals(2, codeAt(saved, 0));
		assertEquals(0, codeAt(saved, 2));
		assertEquals(2, new ExpandConfigStore(home).getItem(0).getId().intValue());

		// A swap touching a caption row is ignored.
		drag(list, 1, 5);
		drag(list, 5, 1);
		assertEquals(1, codeAt(new ExpandConfigStore(home).getItems(), 1));
		assertEquals("text", ((ConfigItem) list.getAdapter().getItem(5)).getValue());
	}

	@Test
	public void tappingARowOpensItsScreen() {
		HomePageActivity home = start();
		ListView list = home.getListView();
		shadowOf(app).clearNextStartedActivities();

		// Row 0 opens the process manager and row 2 the screenshot settings; row 1 starts nothing.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(ProcessManagerActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertEquals(ScreenShotSettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertNull(shadowOf(home).getNextStartedActivity());

		// A finger tap on the caption row at 5 is taken by the caption itself.
		list.setSelection(5);
		shadowOf(Looper.getMainLooper()).idle();
		View caption = list.getChildAt(5 - list.getFirstVisiblePosition());
		float x = caption.getLeft() + caption.getWidth() / 2f, y = caption.getTop() + caption.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// A real touch sequence, unlike performItemClick, lets the caption view take the tap; a
		// second of looper time gives any click a chance to post, and nothing is started.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void feedbackSendsAMailOrToastsAndAboutShowsTheVersion() {
		HomePageActivity home = start();
		shadowOf(home).clickMenuItem(R.id.menu_main_feedback);
		// The feedback mail goes out as SENDTO with the version "1.0" in its subject.
		Intent mail = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("1.0"));

		// From here an intent no installed activity handles makes startActivity throw, so feedback
		// falls back to an error toast.
		shadowOf(app).checkActivities(true);
		shadowOf(home).clickMenuItem(R.id.menu_main_feedback);
		assertEquals(home.getString(R.string.feedback_mail_error_toast), ShadowToast.getTextOfLatestToast());

		// The about dialog's message carries the version, and its positive button dismisses it.
		shadowOf(home).clickMenuItem(R.id.menu_main_about);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertTrue(((TextView) about.findViewById(R.id.custom_dialog_message_textview)).getText().toString().contains("1.0"));
		about.findViewById(R.id.custom_dialog_positive_button).performClick();
		assertFalse(about.isShowing());
	}

	@Test
	public void aRootedPhoneRemountsWithoutAsking() throws Exception {
		start();
		// A rooted su gets the remount command and no dialog is shown.
		Device.idleUntil(() -> Device.suLog().contains(Device.REMOUNT));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void aRefusedSuShowsTheRootDialog() throws Exception {
		Device.denyRoot();
		// Registers a launchable activity under the package at 804, so the root dialog has an app
		// to open.
		ComponentName superuser = new ComponentName("com.noshufou.android.su", "com.noshufou.android.su.Superuser");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(superuser);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(superuser, launcher);
		HomePageActivity home = start();
		Device.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(home.getString(R.string.root_dialog_message),
				((TextView) dialog.findViewById(R.id.custom_dialog_message_textview)).getText().toString());

		shadowOf(app).clearNextStartedActivities();
		// The positive button closes the dialog and launches that package's activity.
		dialog.findViewById(R.id.custom_dialog_positive_button).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("com.noshufou.android.su", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void aRefusedSuAfterTheScreenIsLeftShowsNoDialog() throws Exception {
		Device.denyRoot();
		// The activity finishes right after create; three seconds later a refused root check has
		// shown no dialog.
		Robolectric.buildActivity(HomePageActivity.class).create().get().finish();
		Device.idleFor(3000);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void theRootDialogsCancelOnlyClosesIt() throws Exception {
		Device.denyRoot();
		start();
		Device.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		shadowOf(app).clearNextStartedActivities();
		// The negative button closes the dialog and starts no activity.
		dialog.findViewById(R.id.custom_dialog_negative_button).performClick();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void firstLaunchRecordsItsTimeAndRegisters() throws Exception {
		RegistrationServer server = RegistrationServer.start();
		try {
			// The URL is saved before start so registration reaches the local server, which the
			// finally block stops even if an assertion fails.
			UserConfig.saveConfigValue("server_url", server.url(), app);
			start();
			// A device id above zero marks registration done; the first-launch time and device
			// code are then set as well.
			Device.idleUntil(() -> DeviceInfo.getDid(app) > 0);
			assertTrue(DeviceInfo.getFirstLaunchTime(app) > 0);
			assertTrue(DeviceInfo.getDeviceCode(app) > 0);
		} finally {
			server.stop();
		}
	}
}
