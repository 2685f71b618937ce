/*
 * Drives the expanded panel of the floating button and carries out the action each panel button
 * stands for. showExpandWindow inflates the panel once, lays out the current page of buttons from
 * ExpandConfigStore and attaches it through the WindowManager. A click in onClick maps the button
 * to a flat item index, removes the panel through hideExpandWindow and then runs the item's action
 * code in performAction. Slower work runs on new threads (KillProcessTask, FreeCacheTask and the
 * reboot tasks), and handler is the channel that ExpandClickListener and these tasks use to post
 * message codes back. Every redraw of the buttons schedules a fresh 10-second PollTask, and hiding
 * the panel cancels it.
 */
package com.valrerix.assistivetouch.service;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valrerix.assistivetouch.R;
import com.valrerix.assistivetouch.activity.AppInstallActivity;
import com.valrerix.assistivetouch.activity.BootStartAppManager;
import com.valrerix.assistivetouch.config.ExpandConfigStore;
import com.valrerix.assistivetouch.custorm.CustomDialog;
import com.valrerix.assistivetouch.custorm.FloatToast;
import com.valrerix.assistivetouch.helper.DeviceController;
import com.valrerix.assistivetouch.helper.MobileDataController;
import com.valrerix.assistivetouch.model.ConfigItem;

import java.util.List;
import java.util.Timer;

public final class FloatWindowController implements View.OnClickListener {

	/**
	 * What codes for FloatWindowControllerHandler. Tasks on worker threads post the done and result
	 * codes back here.
	 */
	static final int MSG_FREE_MEMORY_DONE = 501;
	static final int MSG_CLEAN_TRASH_DONE = 502;
	/**
	 * Sent by ExpandClickListener when the panel's root view is clicked.
	 */
	static final int MSG_HIDE_EXPAND_WINDOW = 503;
    static final int MSG_CLOSE_EXPAND_WINDOW = 504;
    /**
     * Posted by performAction with a 100 ms delay, after the panel has already been removed, so
     * the capture itself happens in the handler.
     */
    static final int MSG_SHOT_THE_SCREEN = 505;
	static final int MSG_REBOOT_RESULT = 506;

	/**
	 * Builds a new dialog on every call and routes its three buttons to this controller's onClick.
	 * The window is typed as a system alert so it shows above other apps' windows.
	 */
	void showRebootMenu() {
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout body = (LinearLayout) inflater.inflate(R.layout.reboot_layout, null);
		Button buttonNormal = (Button) body.findViewById(R.id.reboot_normal_button);
		Button buttonRecovery = (Button) body.findViewById(R.id.reboot_recovery_button);
		Button buttonCancel = (Button) body.findViewById(R.id.reboot_cancel_button);
		buttonNormal.setOnClickListener(this);
		buttonRecovery.setOnClickListener(this);
		buttonCancel.setOnClickListener(this);

		rebootDialog = new CustomDialog(context);
		rebootDialog.setContentView(body);
		rebootDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		rebootDialog.show();
	}
	
	/**
	 * Does nothing when no dialog is open, so the cancel button and both reboot paths can all call
	 * it. Clearing the field lets showRebootMenu build a fresh dialog next time.
	 */
	void dismissRebootDialog() {
		if (rebootDialog != null) {
			rebootDialog.dismiss();
			rebootDialog = null;
			System.gc();
		}
	}
	
	/**
	 * Starts RebootTask on its own thread first, then closes the dialog and shows a long-lived
	 * toast with the rebooting text.
	 */
	void rebootPhone() {
		new Thread(new RebootTask(this)).start();
		dismissRebootDialog();
		showToast(FloatToast.DEFAULT_ICON, context.getString(R.string.rebooting), 30000);
	}

	@Override
	public void onClick(View view) {
		// Handles both the reboot dialog buttons and the seven panel buttons, because all of them
		// use this controller as their click listener.
		switch (view.getId()) {
		case R.id.reboot_normal_button:
			rebootPhone();
			break;
		case R.id.reboot_recovery_button:
			rebootRecovery();
			break;
		case R.id.reboot_cancel_button:
			dismissRebootDialog();
			break;
		case R.id.button_float_window_expand_0:
		case R.id.button_float_window_expand_1:
		case R.id.button_float_window_expand_2:
		case R.id.button_float_window_expand_3:
		case R.id.button_float_window_expand_4:
			// the expand buttons have consecutive ids; the fourth one is the back button
			int actionIndex = view.getId() - R.id.button_float_window_expand_0;
			// Slots after the back button sit one id further than their item position, so one is
			// subtracted back. For example, expand_3 is at offset 4 and becomes item 3.
			if (view.getId() > R.id.button_float_window_expand_back) actionIndex -= 1;
			
			// Items are numbered across pages, five per page. For example, expand_4 on the second
			// page (pageIndex 1) maps to 4 + 5 = 9.
			if (pageCount > 1) actionIndex += pageIndex * ITEMS_PER_PAGE;
			
			// The panel is removed before the action runs, and hideExpandWindow also brings the
			// floating view back.
			hideExpandWindow();
			performAction(actionIndex);
			break;
		case R.id.button_float_window_expand_back:
			// The back slot is only visible when pageIndex > 0. This guard also keeps pageIndex
			// from going negative.
			if (pageIndex > 0) {
				pageIndex--;
				updateExpandButtons();
			}
			break;
		// This last slot is the "more" button on any page that is not the last. On the last page
		// it holds a sixth item, whose index is 5 + pageIndex * 5 (for example, 10 on the third
		// page).
		case R.id.button_float_window_expand_5:
			if (pageCount > pageIndex + 1) {
				pageIndex++;
				updateExpandButtons();
				com.umeng.a.a.a(context, "action_next_page");
			} else {
				actionIndex = 5 + pageIndex * ITEMS_PER_PAGE;
				hideExpandWindow();
				performAction(actionIndex);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reads the item fresh from a new ExpandConfigStore by its flat index. When getItem returns
	 * null, the method returns before any action runs and before the event is reported.
	 */
	private void performAction(int actionIndex) {
		ExpandConfigStore manager = new ExpandConfigStore(context);
		ConfigItem item = manager.getItem(actionIndex);
		if (item == null) return;
		
		// The item's id is its action code. Both switches below and updateExpandButtons
		// key on the same codes.
		int actionValue = item.getId();
		
		switch (actionValue) {
		case 9: // home
			Intent intent;
			try {
				// Starting the HOME category with FLAG_ACTIVITY_NEW_TASK brings the launcher
				// forward. A failure is only printed.
				intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			break;
		case 1: // menu key
			DeviceController.sendKeyEvent(KeyEvent.KEYCODE_MENU);
			break;
		case 3: // lock screen
			DeviceController.sendKeyEvent(KeyEvent.KEYCODE_POWER);
			break;
		case 4: // back key
			DeviceController.sendKeyEvent(KeyEvent.KEYCODE_BACK);
			break;
		case 6: // torch
			// The DeviceController is created on demand and kept only while the torch is on. The
			// state is read before toggling, so flashOn being true means this call turned the
			// torch off, and the instance is then dropped.
			if (deviceControl == null) {
				deviceControl = new DeviceController();
			}
			boolean flashOn = DeviceController.isFlashlightOn(context);
			deviceControl.toggleFlashlight(context);
			if (flashOn) {
				deviceControl = null;
				System.gc();
			}
			break;
		case 2: // screenshot
			// The screenshot is posted with a delay and taken in FloatWindowControllerHandler, not
			// inline.
			handler.sendEmptyMessageDelayed(MSG_SHOT_THE_SCREEN, 100);
			break;
		case 15: // reboot
			showRebootMenu();
			break;
		case 14: // boot app manager
			launchActivity(BootStartAppManager.class);
			break;
		case 10: // airplane mode
			// Below API 17 the setting is flipped directly, and ACTION_AIRPLANE_MODE_CHANGED is
			// broadcast with the new state as its "state" extra.
			if (Build.VERSION.SDK_INT < 17) {
				if (DeviceController.isAirplaneModeOn(context)) {
					Settings.System.putInt(context.getContentResolver(), "airplane_mode_on", 0);
					intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
					intent.putExtra("state", false);
					context.sendBroadcast(intent);
				} else {
					Settings.System.putInt(context.getContentResolver(), "airplane_mode_on", 1);
					intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
					intent.putExtra("state", true);
					context.sendBroadcast(intent);
				}
			} else {
				// from API 17 on, open the wireless settings instead
				try {
					intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} catch (Exception e1) {
					e1.printStackTrace();
					Toast.makeText(context, R.string.action_point_toggle_airmodel_error, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case 13: // cellular data
			MobileDataController mdc = new MobileDataController(context);
			// The toast is chosen from the state read before toggleMobileData runs: data being on
			// selects the closing text.
			if (mdc.isMobileDataOn()) {
				showToast(FloatToast.DEFAULT_ICON, context.getString(R.string.action_point_close_data_network), 2500);
			} else {
				showToast(FloatToast.DEFAULT_ICON, context.getString(R.string.action_point_open_data_network), 2500);
			}
			mdc.toggleMobileData();
			break;
		case 7: // mute mode
			boolean silent = DeviceController.isSilentMode(context);
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			if (silent) {
				// restore the volume and ringer mode saved when muting
				DeviceController.setMediaVolume(context, prefs.getInt("stream_volume",
						audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)));
				audioManager.setRingerMode(prefs.getInt("ringer_mode", AudioManager.RINGER_MODE_NORMAL));
			} else {
				// The current music volume and ringer mode are saved before muting, so the branch
				// above restores the pre-mute values. If nothing was saved, it falls back to
				// maximum music volume and the normal ringer mode.
				prefs.edit().putInt("stream_volume", audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)).commit();
				prefs.edit().putInt("ringer_mode", audioManager.getRingerMode()).commit();
				audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				DeviceController.setMediaVolume(context, 0);
			}
			break;
		case 5: // kill top activity
			// The pid comparison keeps this app from killing its own process when it is the top
			// task.
			int pid = getTopProcessPid();
			if (pid != android.os.Process.myPid()) {
				DeviceController.killProcess(pid);
            }
			break;
		case 0: // kill processes
			// The top package is handed to KillProcessTask, which spares it and posts
			// MSG_FREE_MEMORY_DONE with a summary string when it finishes. The toast here covers
			// the wait.
			String packageName = getTopPackageName();
			new Thread(new KillProcessTask(this, packageName)).start();
			showToast(FloatToast.DEFAULT_ICON, context.getString(R.string.action_point_toast_process_killing), 30000);
			break;
		case 8: // clean trash
			new Thread(new FreeCacheTask(this)).start();
			showToast(FloatToast.DEFAULT_ICON, context.getString(R.string.action_point_toast_process_cleaning), 30000);
			break;
		case 11: // install apk
			launchActivity(AppInstallActivity.class);
			break;
		case 12: // uninstall app
			// topPackageName is null if the running-task lookup threw, and it is passed on
			// unchanged as the packageName extra.
			String topPackageName = getTopPackageName();
			intent = new Intent("com.valrerix.assistivetouch.UNINSTALL");
			intent.putExtra("packageName", topPackageName);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			break;
		default:
			break;
		}

		// A second switch maps the same action codes to the event names reported below. A code
		// with no match leaves the name empty.
		String eventName = "";
		switch (actionValue) {
		case 4:
			eventName = "action_back_key";
			break;
		case 1:
			eventName = "action_menu_key";
			break;
		case 9:
			eventName = "action_goto_launcher";
			break;
		case 8:
			eventName = "action_clean_trash";
			break;
		case 2:
			eventName = "action_screen_shot";
			break;
		case 0:
			eventName = "action_kill_process";
			break;
		case 3:
			eventName = "action_power_key";
			break;
		case 14:
			eventName = "action_bootapp_manager";
			break;
		case 11:
			eventName = "action_install_apk";
			break;
		case 7:
			eventName = "action_mute_mode";
			break;
		case 15:
			eventName = "action_reboot";
			break;
		case 6:
			eventName = "action_torch";
			break;
		case 10:
			eventName = "action_airplane_mode";
			break;
		case 13:
			eventName = "action_ cellular_switch";
			break;
		case 12:
			eventName = "action_uninstall_app";
			break;
		case 5:
			eventName = "action_kill_topactivity";
			break;
		default:
			break;
		}
		com.umeng.a.a.a(context, eventName);
	}
	
	/**
	 * Item slots on a page that is not the last. The panel has ITEMS_PER_PAGE + 2 buttons: five
	 * item slots, back, and the more/sixth-item slot, so the last page can hold six items.
	 */
	private static final int ITEMS_PER_PAGE = 5;
	
	private FloatWindow floatWindow;
	/**
	 * Recomputed from the item count on every updateExpandButtons call.
	 */
	private int pageCount;
	/**
	 * Zero-based current page. showExpandWindow resets it to 0, and only the back and more buttons
	 * change it.
	 */
	private int pageIndex;
	/**
	 * Daemon timer holding at most one pending PollTask; it is null when none is scheduled.
	 */
	private Timer refreshTimer;
	
	/**
	 * Root of the panel. It is null while the panel is hidden, so the next show inflates a new
	 * one.
	 */
	View expandView;
    private CustomDialog rebootDialog;
    /**
     * Non-null only while the torch is on (see the torch case in performAction).
     */
    private DeviceController deviceControl;

    Context context;
    WindowManager windowManager;
    /**
     * A FloatWindowControllerHandler. It is package-private so ExpandClickListener and the
     * worker-thread tasks can post message codes to it.
     */
    Handler handler;

    private FloatToast floatToast;

	/**
	 * The FloatWindow serves as the Context for everything here, including the handler and the
	 * FloatToast.
	 */
	public FloatWindowController(FloatWindow floatWindow,
			WindowManager windowManager) {
		expandView = null;
		pageIndex = 0;
		refreshTimer = null;

		handler = new FloatWindowControllerHandler(this);
		this.context = floatWindow;
		this.floatWindow = floatWindow;
		this.windowManager = windowManager;
		this.floatToast = new FloatToast(this.context, this.windowManager);
	}

    
    public final void hideToast() {
        floatToast.hide();
    }

    public final void showToast(Integer icon, String message, long duration) {
        floatToast.show(icon, message, duration);
    }
    
	/**
	 * Always opens on the first page. The window covers the whole screen, uses a translucent
	 * format and is flagged not focusable, so it does not take key input focus.
	 */
	public final void showExpandWindow() {
		pageIndex = 0;
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.x = 0;
		layoutParams.y = 0;
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.gravity = 0;
		layoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
		layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		
		// The buttons are filled in before the view is attached, and updateExpandButtons relies on
		// expandView already existing.
		inflateExpandView();
		updateExpandButtons();
		
		// A view that is already shown only gets its layout updated, so it is never added twice.
		if (expandView != null && !expandView.isShown()) {
			windowManager.addView(expandView, layoutParams);
		} else {
			windowManager.updateViewLayout(expandView, layoutParams);
		}
	}

	/**
	 * The refresh timer is cancelled first, so no PollTask remains scheduled once the panel is
	 * gone.
	 */
	public final void hideExpandWindow() {
		cancelRefreshTimer();
		if (expandView != null && expandView.isShown()) {
			windowManager.removeView(expandView);
		}
		// Dropping the reference forces a fresh inflate on the next showExpandWindow.
		expandView = null;
        floatWindow.showFloatView();
		System.gc();
	}
	
	/**
	 * Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a context that is not
	 * an activity, and it is set on every launch here.
	 */
	private void launchActivity(Class<?> cls) {
        Intent intent = new Intent(context, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
	}
	
	/**
	 * Inflates only when expandView is null. It wires the root to ExpandClickListener and all
	 * seven buttons (ids expand_0 + 0 to 6, with back at + 3) to onClick.
	 */
	private void inflateExpandView() {
		if (expandView == null) {
			expandView = View.inflate(context, R.layout.view_float_window_expand, null);
			expandView.setOnClickListener(new ExpandClickListener(this));
			// the expand buttons have consecutive ids starting at the first one
			for (int i = 0; i < ITEMS_PER_PAGE + 2; i++) {
				Button button = (Button) expandView.findViewById(R.id.button_float_window_expand_0 + i);
				button.setOnClickListener(this);
			}
		}
	}
	
    /**
     * Lays out the current page in order. It hides every slot, shows back and more as the page
     * requires, shows and labels one slot per item, applies the layout animation, and finally
     * restarts the refresh timer.
     */
    private void updateExpandButtons() {
        ExpandConfigStore manager = new ExpandConfigStore(context);
        List<ConfigItem> list = manager.getItems();
        int itemCount = list.size();
		// Worked values: 6 items give |4| / 5 + 1 = 1 page, with the sixth item filling the more
		// slot. 7 items give 2 pages, 12 items give 3 pages, and 0 or 1 item gives 1 page.
		pageCount = Math.abs(itemCount - 2) / ITEMS_PER_PAGE + 1;
		
		boolean lastPage = pageCount <= pageIndex + 1;
		for (int i = 0; i < ITEMS_PER_PAGE + 2; i++) {
			Button button = (Button) expandView.findViewById(R.id.button_float_window_expand_0 + i);
			// Slot 6 is the more button, shown only when later pages exist. On the last page it
			// stays hidden unless an item is placed in it below.
			if (i == ITEMS_PER_PAGE + 1) {
				if (lastPage) {
					button.setVisibility(View.INVISIBLE);
				} else {
					button.setVisibility(View.VISIBLE);
					button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.button_float_window_expand_more_selector, 0, 0);  
					button.setText(R.string.float_window_expand_more);
				}
			} else if (i == 3){
				if (pageIndex == 0) {
					button.setVisibility(View.INVISIBLE);
				} else {
					button.setVisibility(View.VISIBLE);
				}
			} else {
				button.setVisibility(View.INVISIBLE);
			}
		}
		
		// The last page shows all remaining items (up to six), and other pages show five. For
		// example, 7 items on page 1 gives 7 - 5 = 2.
		int menuItemCount = lastPage ? itemCount - pageIndex * ITEMS_PER_PAGE : ITEMS_PER_PAGE;
		for (int i = 0; i < menuItemCount; i++) {
			ConfigItem item = list.get(i + pageIndex * ITEMS_PER_PAGE);
			if (item == null) 
				continue;
			
			// skip the back button in the middle
			int offset = i >= 3 ? 1 : 0;
			// Item positions 3 to 5 land in slots 4 to 6, so the back slot is never used for an
			// item.
			Button button = (Button) expandView.findViewById(R.id.button_float_window_expand_0 + offset + i);
			button.setVisibility(View.VISIBLE);

			// The same action codes as in performAction pick the label and icon. The data,
			// airplane, torch and mute entries choose their text from the device state read at
			// draw time.
			switch (item.getId()) {
			case 4:
				button.setText(R.string.float_window_expand_back_key);
				button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.button_action_point_back_selector, 0, 0);  
				break;
			case 1:
				button.setText(R.string.float_window_expand_menu_key);
				button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.button_action_point_menu_selector, 0, 0);
				break;
			case 9:
				button.setText(R.string.float_window_expand_home);
				button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.button_action_point_launcher_selector, 0, 0);
				break;
			case 3:
				button.setText(R.string.float_window_expand_lock_screen);
				button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.button_action_point_lock_screen_selector, 0, 0);
				break;
			case 14:
				button.setText(R.string.float_window_expand_bootstartmanager);
				button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.button_action_point_autostart_ababon_selector, 0, 0);
				break;
			case 13:
				MobileDataController mdc = new MobileDataController(context);
				if (mdc.isMobileDataOn()) {
					button.setText(R.string.action_point_toolbox_network_data_close);
					button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.button_action_point_toolbox_network_data_selector, 0, 0);
				} else {
					button.setText(R.string.action_point_toolbox_network_data_open);
					button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.button_action_point_toolbox_network_data_selector, 0, 0);
				}
				break;
			case 10:
				if (DeviceController.isAirplaneModeOn(context)) {
					button.setText(R.string.action_point_toolbox_airplane_turn_off);
				} else {
					button.setText(R.string.action_point_toolbox_airplane_turn_on);
				}
				button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.button_action_point_airplane_selector, 0, 0);
				break;
			case 0:
				button.setText(R.string.float_window_expand_kill_process);
				button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.button_action_point_kill_process_selector, 0, 0);
				break;
			case 8:
				button.setText(R.string.float_window_expand_clean_trash);
				button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.button_action_point_clean_trash_selector, 0, 0);
				break;
			case 15:
				button.setText(R.string.float_window_expand_reboot);
				button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.button_action_point_reboot_selector, 0, 0);
				break;
			case 2:
				button.setText(R.string.float_window_expand_screenshot);
				button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.button_action_point_screenshot_selector, 0, 0);
				break;
			case 6:
				if (DeviceController.isFlashlightOn(context)) {
					button.setText(R.string.action_point_toolbox_flashlight_off);
				} else {
					button.setText(R.string.action_point_toolbox_flashlight_on);
				}
				button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.button_action_point_flashlight_selector, 0, 0);
				break;
			case 7:
				if (DeviceController.isSilentMode(context)) {
					button.setText(R.string.float_window_expand_unmute);
					button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.button_action_point_silent_on_selector, 0, 0);
				} else {
					button.setText(R.string.float_window_expand_mute);
					button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.button_action_point_silent_off_selector, 0, 0);
				}
				break;
			case 11:
				button.setText(R.string.float_window_expand_install);
				button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.button_action_point_install_selector, 0, 0);
				break;
			case 12:
				button.setText(R.string.float_window_expand_uninstall);
				button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.button_action_point_uninstall_selector, 0, 0);
				break;
			case 5:
				button.setText(R.string.float_window_expand_quit);
				button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.button_action_point_exit_selector, 0, 0);
				break;
			// An unknown code leaves its slot visible but with no text or icon.
			default:
				button.setText(null);
				button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				break;
			}
		}

		// This cast requires the panel layout's root to be a RelativeLayout. The alpha-scale
		// layout animation is set on it, and the view is then invalidated.
		LayoutAnimationController anim = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_alpha_scale);
		RelativeLayout layout = (RelativeLayout) expandView;
        layout.setLayoutAnimation(anim);
		expandView.invalidate();
		
		// Any pending PollTask is discarded and a new one is scheduled 10 seconds out, so each
		// redraw, including page changes, restarts the countdown.
		cancelRefreshTimer();
		if (refreshTimer == null) {
			refreshTimer = new Timer(true);
		}
		refreshTimer.schedule(new PollTask(this), 10000);
    }
    
    /**
     * Timer.cancel discards all scheduled tasks, and a cancelled Timer cannot take new ones, so
     * the field is cleared and a new Timer is made on the next schedule.
     */
    private void cancelRefreshTimer() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
		refreshTimer = null;
	}

    /**
     * Returns the package of the top activity of the first running task. Any exception, such as an
     * empty task list, is printed and null is returned.
     */
    private String getTopPackageName() {
        String packageName = null;
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            ActivityManager.RunningTaskInfo topTask = tasks.get(0);
            packageName = topTask.topActivity.getPackageName();
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return packageName;
    }

    /**
     * Same sequence as rebootPhone, but the thread runs RebootRecoveryTask.
     */
    private void rebootRecovery() {
        new Thread(new RebootRecoveryTask(this)).start();
		dismissRebootDialog();
        showToast(FloatToast.DEFAULT_ICON, context.getString(R.string.rebooting), 30000);
    }

    /**
     * Compares running process names with the top activity's package and returns the pid of the
     * first match. It returns 0 when nothing matches or a lookup throws.
     */
    private int getTopProcessPid() {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            ActivityManager.RunningTaskInfo topTask = tasks.get(0);
            ComponentName topActivity = topTask.topActivity;
            List<ActivityManager.RunningAppProcessInfo> appProcessList = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
                boolean hasThePackage = appProcess.processName.equals(topActivity.getPackageName());
                if (hasThePackage) {
                    return appProcess.pid;
                }
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return 0;
    }

}
