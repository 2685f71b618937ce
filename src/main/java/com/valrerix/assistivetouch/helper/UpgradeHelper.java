/*
 * Upgrade step for the expand menu. applyUpgrade loads the stored items through ExpandConfigStore,
 * appends an item for every action code from 0 to 15 that no stored item carries yet, and saves
 * the list back. LABELS and ICONS are parallel arrays indexed by action code, so they must keep
 * the same length and order.
 */
package com.valrerix.assistivetouch.helper;

import android.content.Context;

import com.valrerix.assistivetouch.R;
import com.valrerix.assistivetouch.config.ExpandConfigStore;
import com.valrerix.assistivetouch.model.ConfigItem;

import java.util.List;

/**
 * Brings expand.ini up to the menu actions of this version.
 */
public final class UpgradeHelper {

	/**
	 * Labels of the action codes 0-15 of FloatWindowController.performAction, by code.
	 */
	private static final int[] LABELS = {
		R.string.expand_mode_string_00, R.string.expand_mode_string_01, R.string.expand_mode_string_02,
		R.string.expand_mode_string_03, R.string.expand_mode_string_04, R.string.expand_mode_string_05,
		R.string.expand_mode_string_06, R.string.expand_mode_string_07, R.string.expand_mode_string_08,
		R.string.expand_mode_string_09, R.string.expand_mode_string_10, R.string.expand_mode_string_11,
		R.string.expand_mode_string_12, R.string.expand_mode_string_13, R.string.expand_mode_string_14,
		R.string.expand_mode_string_15 };

	/**
	 * The drawable the menu shows for each action code.
	 */
	private static final int[] ICONS = {
		R.drawable.button_action_point_kill_process_selector, R.drawable.button_action_point_menu_selector,
		R.drawable.button_action_point_screenshot_selector, R.drawable.button_action_point_lock_screen_selector,
		R.drawable.button_action_point_back_selector, R.drawable.button_action_point_exit_selector,
		R.drawable.button_action_point_flashlight_selector, R.drawable.button_action_point_silent_off_selector,
		R.drawable.button_action_point_clean_trash_selector, R.drawable.button_action_point_launcher_selector,
		R.drawable.button_action_point_airplane_selector, R.drawable.button_action_point_install_selector,
		R.drawable.button_action_point_uninstall_selector, R.drawable.button_action_point_toolbox_network_data_selector,
		R.drawable.button_action_point_autostart_ababon_selector, R.drawable.button_action_point_reboot_selector };

	private final Context context;

	public UpgradeHelper(Context context) {
		this.context = context;
	}

	/**
	 * Lines already in expand.ini keep their order; each missing action code is appended in code
	 * order.
	 */
	public final void applyUpgrade() {
		ExpandConfigStore store = new ExpandConfigStore(context);
		List<ConfigItem> items = store.getItems();
		// The loop bound is LABELS.length, so ICONS must be at least as long or ICONS[code]
		// throws.
		for (int code = 0; code < LABELS.length; code++) {
			boolean present = false;
			for (ConfigItem item : items) {
				// An item with a null id never counts as present; otherwise the id is unboxed and
				// compared as a number.
				if (item.getId() != null && item.getId() == code) {
					present = true;
					break;
				}
			}
			// For example, a file holding only codes 0 to 13 gets 14 and 15 appended, in that
			// order.
			if (!present) {
				ConfigItem item = new ConfigItem();
				item.setKey(context.getString(LABELS[code]));
				item.setId(code);
				item.setResource(ICONS[code]);
				items.add(item);
			}
		}
		// The whole list is written back even when nothing was added.
		store.saveItems(items);
	}

	public final void recordUpgrade() {
		com.umeng.a.a.a(context, "action_upgrade");
	}
}
