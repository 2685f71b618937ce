/*
 * Exercises the boot-start manager screen and its BootstartAdapter with the Device helpers
 * standing in for su. installBootApp registers packages that each declare one receiver named
 * pkg.Boot, and start opens the screen and waits for the background load to fill the adapter.
 * toggle clicks a row's button and waits for the toast that marks the end of the su work, and rows
 * flattens the adapter so whole sections can be compared in one assertion. Tests that skip the
 * screen build the adapter in a bare activity with bootstartList and feed it GroupInfo rows made
 * by group.
 */
package com.valrerix.assistivetouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valrerix.assistivetouch.activity.BootStartAppManager;
import com.valrerix.assistivetouch.adapter.BootstartAdapter;
import com.valrerix.assistivetouch.model.GroupInfo;
import com.valrerix.assistivetouch.model.Option;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BootStartManagerTest {

	/**
	 * Set fresh in setUp for every test; the package manager, files dir and strings are all read
	 * through it.
	 */
	private Application app;

	@Before
	public void setUp() {
		// Device.phone empties the su log and clears the deny and fail flags, so each test starts
		// with a rooted su unless it calls denyRoot itself.
		app = Device.phone();
	}

	/** A user app declaring the receiver pkg.Boot; its APK at sourceDir. */
	private void installBootApp(String pkg, String sourceDir, boolean enabled) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = pkg;
		info.applicationInfo.sourceDir = sourceDir;
		ActivityInfo receiver = new ActivityInfo();
		receiver.packageName = pkg;
		receiver.name = pkg + ".Boot";
		// The receiver shares the package's ApplicationInfo, so both report the same sourceDir and
		// label.
		receiver.applicationInfo = info.applicationInfo;
		info.receivers = new ActivityInfo[] {receiver};
		PackageManager pm = app.getPackageManager();
		// After this, PackageManager queries made by the screen see the package and its receiver.
		shadowOf(pm).installPackage(info);
		if (!enabled) {
			// A disabled receiver is what puts the app under the "-" (disallowed) header, as the
			// assertion at 106 shows for com.example.c.off.
			pm.setComponentEnabledSetting(new ComponentName(pkg, receiver.name), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
		}
	}

	/** "+" and "-" for the allowed and disallowed headers, else the group's package. */
	private static List<String> rows(Adapter adapter) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// The cast holds only while every adapter item, headers included, is a GroupInfo.
			GroupInfo group = (GroupInfo) adapter.getItem(i);
			rows.add(group.getSort() == 1 ? "+" : group.getSort() == 2 ? "-" : group.getLabel());
		}
		return rows;
	}

	private static void toggle(ListView list, int position) throws Exception {
		// Counting toasts instead of reading their text lets the wait notice a new toast even when
		// it repeats the previous one.
		int toasts = ShadowToast.shownToastCount();
		// Runs pending layout so getChildAt returns a row; position is a child index and matches
		// the adapter position only while the list is unscrolled.
		shadowOf(Looper.getMainLooper()).idle();
		list.getChildAt(position).findViewById(R.id.bootstart_manager_item_enable_button).performClick();
		// The toggle runs off the main thread and ends with a success or error toast, so the wait
		// needs the looper pumped until that toast appears.
		Device.idleUntil(() -> ShadowToast.shownToastCount() > toasts);
	}

	private ListView start() throws Exception {
		BootStartAppManager manager = Robolectric.buildActivity(BootStartAppManager.class).setup().get();
		ListView list = (ListView) manager.findViewById(R.id.bootstart_manager_listview);
		// Four rows is both tests' load: two headers plus two listed apps, e.g. "+", b.on, "-",
		// c.off.
		Device.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		return list;
	}

	@Test
	public void bootAppsSitInTheirSectionsAndTogglingMovesThemThroughSu() throws Exception {
		File parsable = new File(app.getFilesDir(), "plain.apk");
		// This package gets a real, parsable APK while the other two point at paths with no file;
		// the assertion at 106 shows only those two are listed.
		Files.copy(Paths.get("target/resources.ap_"), parsable.toPath());
		installBootApp("com.example.a.plain", parsable.getPath(), true);
		installBootApp("com.example.b.on", "/data/app/on.apk", true);
		installBootApp("com.example.c.off", "/data/app/off.apk", false);
		ListView list = start();
		assertEquals(Arrays.asList("+", "com.example.b.on", "-", "com.example.c.off"), rows(list.getAdapter()));

		// Position 1 is com.example.b.on; disabling it through su leaves the allowed section
		// empty, so its "+" header goes and b.on is appended after c.off under "-".
		toggle(list, 1);
		assertEquals(app.getString(R.string.bootstart_app_manager_exec_successed), ShadowToast.getTextOfLatestToast());
		assertTrue(Device.suLog().contains("pm disable 'com.example.b.on/com.example.b.on.Boot'"));
		assertEquals(Arrays.asList("-", "com.example.c.off", "com.example.b.on"), rows(list.getAdapter()));

		// Now position 1 is com.example.c.off under "-"; enabling it brings the "+" header back at
		// the top with c.off beneath it, and b.on stays alone under "-".
		toggle(list, 1);
		assertTrue(Device.suLog().contains("pm enable 'com.example.c.off/com.example.c.off.Boot'"));
		assertEquals(Arrays.asList("+", "com.example.c.off", "-", "com.example.b.on"), rows(list.getAdapter()));
		// A row in the allowed section offers the disallow action on its button.
		assertEquals(app.getString(R.string.small_button_disallow_string),
				((TextView) list.getChildAt(1).findViewById(R.id.bootstart_manager_item_enable_button)).getText().toString());
		// Waits for the screen's remount so it cannot write into the next test's su log.
		Device.rootCheckDone();
	}

	@Test
	public void aRefusedSuShowsTheRootDialogAndTheToggleFails() throws Exception {
		// Set before the screen opens, so its root check is refused and shows the root dialog.
		Device.denyRoot();
		installBootApp("com.example.b.on", "/data/app/on.apk", true);
		installBootApp("com.example.c.off", "/data/app/off.apk", false);
		ListView list = start();
		Device.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.root_dialog_message),
				((TextView) dialog.findViewById(R.id.custom_dialog_message_textview)).getText().toString());

		// With su refused, the toggle toasts an error, the root dialog is gone, the rows keep
		// their places and su logs nothing.
		toggle(list, 1);
		assertEquals(app.getString(R.string.bootstart_app_manager_exec_error), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(Arrays.asList("+", "com.example.b.on", "-", "com.example.c.off"), rows(list.getAdapter()));
		assertEquals(Collections.emptyList(), Device.suLog());
	}

	@Test
	public void aRefusedSuAfterTheScreenIsLeftShowsNoDialog() throws Exception {
		Device.denyRoot();
		// The screen is destroyed at once, while its root check may still be running.
		Robolectric.buildActivity(BootStartAppManager.class).create().destroy();
		// Three seconds of looper time give a refused check the chance to post its result to the
		// main thread.
		Device.idleFor(3000);
		assertNull(ShadowDialog.getLatestDialog());
	}

	/**
	 * Builds one app row with a single receiver option; checked mirrors enabled, as a toggle is
	 * expected to keep them in step.
	 */
	private static GroupInfo group(String pkg, boolean enabled) {
		Option receiver = new Option();
		receiver.setValue(pkg + ".Boot");
		receiver.setEnabled(enabled);
		GroupInfo group = new GroupInfo();
		group.setLabel(pkg);
		group.setChecked(enabled);
		// A mutable list, so aReceiverThatPmFailsOnFailsTheWholeToggle can append a second
		// receiver.
		group.setItems(new ArrayList<Option>(Arrays.asList(receiver)));
		return group;
	}

	/**
	 * Hosts the adapter in a plain activity, so rows come only from addItem and no package scan or
	 * root check runs; the list starts empty.
	 */
	private static ListView bootstartList() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		ListView list = new ListView(screen);
		screen.setContentView(list);
		list.setAdapter(new BootstartAdapter(screen, new ArrayList()));
		return list;
	}

	@Test
	public void sectionHeadersFollowAddsAndMovesThatEmptyASection() throws Exception {
		ListView list = bootstartList();
		BootstartAdapter adapter = (BootstartAdapter) list.getAdapter();

		// A disabled d1 on its own shows as "-", d1; toggling position 1 enables it, which swaps
		// the "-" header for "+".
		adapter.addItem(group("d1", false));
		toggle(list, 1);
		assertEquals(Arrays.asList("+", "d1"), rows(adapter));

		// e2 (enabled) lands at the top of the allowed section ahead of d1, and d3 (disabled)
		// brings back the "-" header.
		adapter.addItem(group("e2", true));
		adapter.addItem(group("d3", false));
		assertEquals(Arrays.asList("+", "e2", "d1", "-", "d3"), rows(adapter));
		// Position 4 is d3; enabling it moves it to the top of the allowed section and, with
		// nothing left under "-", that header disappears.
		toggle(list, 4);
		assertEquals(Arrays.asList("+", "d3", "e2", "d1"), rows(adapter));
	}

	@Test
	public void aReceiverThatPmFailsOnFailsTheWholeToggle() throws Exception {
		ListView list = bootstartList();
		BootstartAdapter adapter = (BootstartAdapter) list.getAdapter();
		GroupInfo group = group("com.example.two", true);
		// A second enabled receiver in the same group, so the toggle has to issue two pm commands.
		Option late = new Option();
		late.setValue("com.example.two.Late");
		late.setEnabled(true);
		((List<Option>) group.getItems()).add(late);
		adapter.addItem(group);
		// Only the command ending in com.example.two.Boot' matches and fails; the Late receiver's
		// command is not targeted.
		Device.failSu("two\\.Boot'$");

		toggle(list, 1);
		assertEquals(app.getString(R.string.bootstart_app_manager_exec_error), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("+", "com.example.two"), rows(adapter));
		// One failed receiver leaves the model untouched: the group stays checked and the
		// untargeted Late receiver stays enabled.
		assertTrue(group.isChecked() && late.isEnabled());
	}
}
