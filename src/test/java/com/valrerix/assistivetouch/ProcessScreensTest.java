/*
 * Exercises the process manager screen, the white-list screen and the ProcessConfigStore behind
 * them under Robolectric. setUp installs four packages through the shadow package manager, and
 * only one of them is a system app. Each screen test seeds the store and fakes the running process
 * list, then builds an activity and waits with loaded() for its background loading before reading
 * the adapter rows. The store is shared state: tests change it directly or through row buttons,
 * then pause and resume the activity to see whether the list reloads. The last test checks the
 * store's list rules on their own.
 */
package com.valrerix.assistivetouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valrerix.assistivetouch.activity.ProcessManagerActivity;
import com.valrerix.assistivetouch.activity.ProcessWhiteActivity;
import com.valrerix.assistivetouch.config.ProcessConfigStore;
import com.valrerix.assistivetouch.model.ItemInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class ProcessScreensTest {

	/**
	 * ALPHA and BETA are the two user apps that move in and out of the white list; rows() reports
	 * them by their labels "Alpha" and "Beta".
	 */
	private static final String ALPHA = "com.example.alpha";
	private static final String BETA = "com.example.beta";

	private Application app;
	private ProcessConfigStore store;

	@Before
	public void setUp() {
		app = Device.phone();
		store = new ProcessConfigStore(app);
		install(ALPHA, "Alpha", false);
		install(BETA, "Beta", false);
		// Only this package carries FLAG_SYSTEM, and "Idle" is installed but never put in a
		// running list, so neither may show up as a row.
		install("com.example.system", "System", true);
		install("com.example.idle", "Idle", false);
	}

	private void install(String name, String label, boolean system) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.versionName = "1.0";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.sourceDir = "/data/app/" + name + ".apk";
		info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/**
	 * Gives each process a rising pid starting at 100 and a single package named after the
	 * process, so running(ALPHA, BETA) gives pids 100 and 101.
	 */
	private void running(String... names) {
		List<RunningAppProcessInfo> processes = new ArrayList<>();
		int pid = 100;
		for (String name : names) processes.add(new RunningAppProcessInfo(name, pid++, new String[] {name}));
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
	}

	/** Waits for the AsyncTasks started so far (they run one after another) and their results. */
	private static void loaded() throws Exception {
		// The marker task is queued behind the loaders, and those tasks run one after another, so
		// it can only finish after them; idling the main looper then delivers their results to the
		// views.
		AtomicBoolean done = new AtomicBoolean();
		AsyncTask.execute(() -> done.set(true));
		Device.idleUntil(done::get);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.process_manager_listview);
	}

	private static List<String> rows(Activity activity) {
		List<String> labels = new ArrayList<>();
		ListAdapter adapter = list(activity).getAdapter();
		// Labels are read from the adapter's ItemInfo items, not from row views, so the check does
		// not depend on view recycling.
		for (int i = 0; i < adapter.getCount(); i++) labels.add(((ItemInfo) adapter.getItem(i)).getLabel());
		return labels;
	}

	private static void clickRowButton(Activity activity, int position) {
		ListView list = list(activity);
		// Builds a fresh row view for the position and clicks its button, which runs the same
		// listener a visible row would.
		list.getAdapter().getView(position, null, list).findViewById(R.id.process_manager_item_button).performClick();
	}

	private static TextView tips(Activity activity) {
		return (TextView) activity.findViewById(R.id.process_manager_tips_textview);
	}

	@Test
	public void theManagerListsRunningUserAppsAndAddWhiteListsOne() throws Exception {
		// BETA is already white-listed, and the system app and this app itself are running too, so
		// Alpha is the only row expected.
		store.addProcess(BETA);
		running(ALPHA, BETA, "com.example.system", app.getPackageName());
		ActivityController<ProcessManagerActivity> controller = Robolectric.buildActivity(ProcessManagerActivity.class).setup();
		ProcessManagerActivity manager = controller.get();
		loaded();
		assertEquals(Arrays.asList("Alpha"), rows(manager));

		// Clicking Alpha's button appends it to the store after BETA and removes its row.
		clickRowButton(manager, 0);
		assertEquals(Arrays.asList(BETA, ALPHA), store.getProcessNames());
		assertTrue(rows(manager).isEmpty());

		manager.findViewById(R.id.process_white_layout).performClick();
		assertEquals(ProcessWhiteActivity.class.getName(), shadowOf(manager).getNextStartedActivity().getComponent().getClassName());
		// Returning from the white list with the store unchanged must keep the same adapter
		// object, which shows that no reload happened.
		ListAdapter before = list(manager).getAdapter();
		controller.pause().resume();
		loaded();
		assertSame(before, list(manager).getAdapter());

		manager.findViewById(R.id.process_white_layout).performClick();
		// Removing ALPHA while the white-list screen is open makes the next resume reload, so
		// Alpha comes back.
		store.removeProcess(ALPHA);
		controller.pause().resume();
		loaded();
		assertEquals(Arrays.asList("Alpha"), rows(manager));
	}

	@Test
	public void nothingToAddShowsTheTipUntilAReloadFindsAnApp() throws Exception {
		store.addProcess(ALPHA);
		running(ALPHA, "com.example.system");
		ActivityController<ProcessManagerActivity> controller = Robolectric.buildActivity(ProcessManagerActivity.class).setup();
		ProcessManagerActivity manager = controller.get();
		loaded();
		// With the only running user app white-listed, the list is hidden and the tip shows the
		// no-running text instead.
		assertEquals(View.GONE, list(manager).getVisibility());
		assertEquals(View.VISIBLE, tips(manager).getVisibility());
		assertEquals(manager.getString(R.string.no_running_process_tips), tips(manager).getText().toString());

		manager.findViewById(R.id.process_white_layout).performClick();
		// The reload on resume also switches back from the tip to the list once a row exists.
		store.removeProcess(ALPHA);
		controller.pause().resume();
		loaded();
		assertEquals(Arrays.asList("Alpha"), rows(manager));
		assertEquals(View.VISIBLE, list(manager).getVisibility());
		assertEquals(View.GONE, tips(manager).getVisibility());
	}

	@Test
	public void theWhiteListShowsInstalledEntriesAndRemoveDropsOne() throws Exception {
		// "com.example.gone" is not installed, so it is stored but not shown; the rows keep the
		// stored order, Alpha then Beta.
		store.saveProcessNames(Arrays.asList(ALPHA, "com.example.gone", BETA));
		ProcessWhiteActivity white = Robolectric.buildActivity(ProcessWhiteActivity.class).setup().get();
		loaded();
		assertEquals(Arrays.asList("Alpha", "Beta"), rows(white));

		clickRowButton(white, 0);
		// Removing from this screen takes only ALPHA out of the store and keeps the uninstalled
		// name.
		assertEquals(Arrays.asList("com.example.gone", BETA), store.getProcessNames());
		assertEquals(Arrays.asList("Beta"), rows(white));

		// A store that holds only uninstalled names gives an empty screen with the white-list tip.
		store.saveProcessNames(Arrays.asList("com.example.gone"));
		ProcessWhiteActivity empty = Robolectric.buildActivity(ProcessWhiteActivity.class).setup().get();
		loaded();
		assertEquals(View.GONE, list(empty).getVisibility());
		assertEquals(empty.getString(R.string.process_white_null_tips), tips(empty).getText().toString());
	}

	@Test
	public void processIniKeepsOrderDropsEmptyNamesAndRemovesOneDuplicateAtATime() {
		assertTrue(store.getProcessNames().isEmpty());
		// Saving drops the empty name, adding a name that is already present appends a second
		// copy, and removing takes out only the first copy: [A, "", B] is saved as [A, B], becomes
		// [A, B, A], then [B, A].
		store.saveProcessNames(Arrays.asList(ALPHA, "", BETA));
		store.addProcess(ALPHA);
		assertEquals(Arrays.asList(ALPHA, BETA, ALPHA), store.getProcessNames());
		store.removeProcess(ALPHA);
		assertEquals(Arrays.asList(BETA, ALPHA), store.getProcessNames());
	}
}
