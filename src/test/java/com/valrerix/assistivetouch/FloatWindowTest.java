/*
 * Drives the FloatWindow service's floating button and its paged menu. start applies
 * UpgradeHelper.applyUpgrade and then creates and starts the service, which publishes its button
 * through the static FloatWindow.floatView. touch, drag and tap feed MotionEvents straight into
 * that view, and menu finds the menu window among the views the shadow window manager holds.
 * waitFor advances the looper clock as well as real time, so the service's delayed fade and close
 * steps can fire, and tearDown destroys the service and turns the flashlight back off so neither
 * leaks into the next test.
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
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.IHardwareService;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.valrerix.assistivetouch.activity.ATNotification;
import com.valrerix.assistivetouch.config.ExpandConfigStore;
import com.valrerix.assistivetouch.helper.UpgradeHelper;
import com.valrerix.assistivetouch.model.ConfigItem;
import com.valrerix.assistivetouch.service.FloatWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {

	private Application app;
	private WindowManager windowManager;
	/**
	 * Kept so tearDown can destroy the service; a test that destroys it itself sets this to null
	 * to avoid a second destroy.
	 */
	private ServiceController<FloatWindow> service;

	@Before
	public void setUp() {
		app = Device.phone();
		windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
	}

	/** Destroying the service ends its fade and menu timers, which would fire into the next test. */
	@After
	public void tearDown() throws Exception {
		if (service != null) service.destroy();
		// theMenuLabelsFollowTheDeviceState turns the flashlight on, so it is switched off after
		// every test.
		IHardwareService.Stub.asInterface(null).setFlashlightEnabled(false);
	}

	private void start() {
		// The upgrade runs before the service is created, so the service starts from the stored
		// state the upgrade leaves.
		new UpgradeHelper(app).applyUpgrade();
		service = Robolectric.buildService(FloatWindow.class).create().startCommand(0, 1);
	}

	private static WindowManager.LayoutParams place() {
		// The cast holds because the button is added as a window, so its params carry x, y and
		// alpha.
		return (WindowManager.LayoutParams) FloatWindow.floatView.getLayoutParams();
	}

	private static void touch(int action, long down, long at, float x, float y) {
		// Zero meta state; the event is dispatched synchronously, so it can be recycled at once.
		MotionEvent event = MotionEvent.obtain(down, at, action, x, y, 0);
		FloatWindow.floatView.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A drag from (10, 10) to (x, y) that lasts past the 1 s of a held press. */
	private static void drag(float x, float y) {
		// Event times use uptimeMillis, the clock the view compares press durations against.
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, down, down, 10, 10);
		// The moves carry the finger far past the threshold, so the press counts as a drag even
		// though the up at 1500 ms is past the hold time that stops the button in
		// aLongPressStopsTheButtonAndTheNotificationBringsItBack.
		touch(MotionEvent.ACTION_MOVE, down, down + 500, x, y);
		touch(MotionEvent.ACTION_MOVE, down, down + 1000, x, y);
		touch(MotionEvent.ACTION_UP, down, down + 1500, x, y);
	}

	/** A tap that moves the finger by less than the drag threshold. */
	private static void tap() {
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, down, down, 10, 10);
		touch(MotionEvent.ACTION_MOVE, down, down + 50, 25, 25);
		touch(MotionEvent.ACTION_UP, down, down + 100, 25, 25);
		// Lets the menu window that the tap opens be added before a test looks for it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The open menu window, or null. */
	private View menu() {
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
			// Slot 0 exists only in the menu layout, so the floating button's own window is never
			// matched.
			if (view.findViewById(R.id.button_float_window_expand_0) != null) return view;
		}
		return null;
	}

	private String label(int button) {
		return ((Button) menu().findViewById(button)).getText().toString();
	}

	private int visibility(int button) {
		return menu().findViewById(button).getVisibility();
	}

	private void click(int button) {
		menu().findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Like Device.idleUntil, but also runs the handlers' delayed steps, for up to 15 s. */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// 15 s leaves room for the menu's ten-second close in
		// aTapOpensTheMenuAndATapOutsideOrTenSecondsCloseIt.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			// idleFor moves the looper clock 50 ms ahead, so delayed posts become due;
			// Device.idleUntil only runs tasks already due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	@Test
	public void theButtonShowsAtItsPlaceSnapsToTheNearestEdgeAndFades() throws Exception {
		SharedPreferences stored = app.getSharedPreferences("floatwindow", Context.MODE_PRIVATE);
		// The stored position is read when the service starts, so the button must appear at x 40,
		// y 120.
		stored.edit().putInt("pos_x", 40).putInt("pos_y", 120).commit();
		start();
		assertTrue(FloatWindow.floatView.isShown());
		assertEquals(40, place().x);
		assertEquals(120, place().y);

		Display display = windowManager.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		// A snap puts the coordinate at the larger display dimension, not at the width or height;
		// the test asserts far for both the x and the y snap.
		int far = Math.max(width, height);
		// Released near the right edge, the button snaps right, saves x as far and saves y
		// unchanged.
		drag(width - 10, height / 2);
		assertEquals(far, place().x);
		assertEquals(far, stored.getInt("pos_x", -1));
		assertEquals(place().y, stored.getInt("pos_y", -1));

		// Released near the bottom edge it snaps down instead, and x is saved as it stands.
		drag(width / 2, height - 10);
		assertEquals(far, place().y);
		assertEquals(far, stored.getInt("pos_y", -1));
		assertEquals(place().x, stored.getInt("pos_x", -1));
		// Right after a touch the button is fully opaque; fading starts only after a delay.
		assertEquals(1f, place().alpha, 0f);

		// Once the fade has begun, one more second of looper time should bring alpha to about
		// 0.25, within 0.06.
		waitFor(() -> place().alpha < 1f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0.25f, place().alpha, 0.06f);
	}

	@Test
	public void aLongPressStopsTheButtonAndTheNotificationBringsItBack() throws Exception {
		start();
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, down, down, 10, 10);
		// Held for 1100 ms without moving, the press stops the service itself, clears keepAlive
		// and posts a notification with id 10011.
		touch(MotionEvent.ACTION_UP, down, down + 1100, 10, 10);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertFalse(FloatWindow.keepAlive);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getNotification(10011);
		assertNotNull(notification);

		// Clears the record, so the check at 482 proves the destroy does not start the service
		// again.
		shadowOf(app).clearStartedServices();
		service.destroy();
		service = null;
		// floatView still refers to the removed view, so isShown can confirm it is gone.
		assertFalse(FloatWindow.floatView.isShown());
		assertNull(shadowOf(app).getNextStartedService());

		// The notification opens ATNotification; building that activity sets keepAlive, cancels
		// the notification and starts the service, which is then built from that very intent.
		notification.contentIntent.send();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(ATNotification.class.getName(), open.getComponent().getClassName());
		ActivityController<ATNotification> activity = Robolectric.buildActivity(ATNotification.class, open).setup();
		assertTrue(FloatWindow.keepAlive);
		assertNull(shadowOf(notifications).getNotification(10011));
		service = Robolectric.buildService(FloatWindow.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		assertTrue(FloatWindow.floatView.isShown());
		// Within 300 ms of looper time the activity finishes itself once the button is back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(activity.get().isFinishing());
	}

	@Test
	public void aTapOpensTheMenuAndATapOutsideOrTenSecondsCloseIt() throws Exception {
		start();
		tap();
		// While the menu is open the button is hidden; page one fills slots 0 to 4, hides back and
		// puts "more" in slot 5.
		assertFalse(FloatWindow.floatView.isShown());
		assertEquals(app.getString(R.string.float_window_expand_kill_process), label(R.id.button_float_window_expand_0));
		for (int slot : new int[] { R.id.button_float_window_expand_0, R.id.button_float_window_expand_1,
				R.id.button_float_window_expand_2, R.id.button_float_window_expand_3, R.id.button_float_window_expand_4 }) {
			assertEquals(View.VISIBLE, visibility(slot));
		}
		assertEquals(View.INVISIBLE, visibility(R.id.button_float_window_expand_back));
		assertEquals(app.getString(R.string.float_window_expand_more), label(R.id.button_float_window_expand_5));

		// A click on the menu's root view, outside its buttons, closes it, and the button shows
		// again.
		menu().performClick();
		waitFor(() -> menu() == null);
		assertTrue(FloatWindow.floatView.isShown());

		tap();
		assertNotNull(menu());
		// Left untouched, the menu closes by itself after about ten seconds of real time, checked
		// as at least 9 s.
		long opened = System.currentTimeMillis();
		waitFor(() -> menu() == null);
		assertTrue(System.currentTimeMillis() - opened >= 9000);
		assertTrue(FloatWindow.floatView.isShown());
	}

	@Test
	public void theMenuLabelsFollowTheDeviceState() throws Exception {
		// State is set before start so the labels read it: a lit flashlight shows the turn-off
		// label, silent mode shows unmute, and airplane mode and mobile data show their turn-off
		// labels.
		IHardwareService.Stub.asInterface(null).setFlashlightEnabled(true);
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(true);
		Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
		start();
		tap();
		// Flashlight and mute sit on page two and airplane and data on page three, hence one and
		// then two clicks on "more".
		click(R.id.button_float_window_expand_5);
		assertEquals(app.getString(R.string.action_point_toolbox_flashlight_off), label(R.id.button_float_window_expand_1));
		assertEquals(app.getString(R.string.float_window_expand_unmute), label(R.id.button_float_window_expand_2));
		click(R.id.button_float_window_expand_5);
		assertEquals(app.getString(R.string.action_point_toolbox_airplane_turn_off), label(R.id.button_float_window_expand_0));
		assertEquals(app.getString(R.string.action_point_toolbox_network_data_close), label(R.id.button_float_window_expand_3));
	}

	@Test
	public void theMenuPagesFiveItemsWithBackAndMore() throws Exception {
		start();
		tap();
		// Page two shows back, quit in slot 0, flashlight and mute, and "more" again in slot 5.
		click(R.id.button_float_window_expand_5);
		assertEquals(View.VISIBLE, visibility(R.id.button_float_window_expand_back));
		assertEquals(app.getString(R.string.float_window_expand_quit), label(R.id.button_float_window_expand_0));
		assertEquals(app.getString(R.string.action_point_toolbox_flashlight_on), label(R.id.button_float_window_expand_1));
		assertEquals(app.getString(R.string.float_window_expand_mute), label(R.id.button_float_window_expand_2));
		assertEquals(app.getString(R.string.float_window_expand_more), label(R.id.button_float_window_expand_5));

		// On page three slot 5 holds reboot instead of "more", marking the last page.
		click(R.id.button_float_window_expand_5);
		assertEquals(app.getString(R.string.action_point_toolbox_airplane_turn_on), label(R.id.button_float_window_expand_0));
		assertEquals(app.getString(R.string.action_point_toolbox_network_data_open), label(R.id.button_float_window_expand_3));
		assertEquals(app.getString(R.string.float_window_expand_reboot), label(R.id.button_float_window_expand_5));

		// Back returns to page two, whose slot 4 holds home: with five items to a page, saved
		// index 9 (moved to the front in theMenuFollowsTheSavedOrder) lands there.
		click(R.id.button_float_window_expand_back);
		// Cleared so the next started activity is the one the home item sends.
		shadowOf(app).clearNextStartedActivities();
		click(R.id.button_float_window_expand_4);
		assertNull(menu());
		assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

		// Reopening always starts on page one, with back hidden.
		tap();
		assertEquals(View.INVISIBLE, visibility(R.id.button_float_window_expand_back));
		click(R.id.button_float_window_expand_5);
		click(R.id.button_float_window_expand_5);
		// The third click hits reboot, which closes the menu and shows the reboot dialog.
		click(R.id.button_float_window_expand_5);
		assertNull(menu());
		Dialog reboot = ShadowDialog.getLatestDialog();
		assertTrue(reboot.isShowing());
		assertNotNull(reboot.findViewById(R.id.reboot_normal_button));
	}

	@Test
	public void theMenuFollowsTheSavedOrder() throws Exception {
		start();
		ExpandConfigStore store = new ExpandConfigStore(app);
		List<ConfigItem> items = store.getItems();
		// Moves saved index 9 to the front before the tap, so the menu reads the new order when it
		// opens: home takes slot 0 and kill process shifts to slot 1.
		items.add(0, items.remove(9));
		store.saveItems(items);
		tap();
		assertEquals(app.getString(R.string.float_window_expand_home), label(R.id.button_float_window_expand_0));
		assertEquals(app.getString(R.string.float_window_expand_kill_process), label(R.id.button_float_window_expand_1));
		shadowOf(app).clearNextStartedActivities();
		click(R.id.button_float_window_expand_0);
		assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}
}
