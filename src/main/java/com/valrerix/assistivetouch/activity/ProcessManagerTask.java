/*
 * Background task that lists running, non-system apps not yet on the white list read from
 * ProcessConfigStore, streaming each one into the activity's shared adapter. onPreExecute runs
 * first on the UI thread: it resets the item list, creates the adapter if absent and shows the
 * list view. doInBackground matches running process names against installed package names and
 * publishes one ItemInfo per match, which onProgressUpdate appends before refreshing the list.
 * onPostExecute swaps in a tips text when nothing was added, and the activity's destroyed flag
 * stops the scan early.
 */
package com.valrerix.assistivetouch.activity;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valrerix.assistivetouch.R;
import com.valrerix.assistivetouch.adapter.ProcessAddAdapter;
import com.valrerix.assistivetouch.config.ProcessConfigStore;
import com.valrerix.assistivetouch.model.ItemInfo;

import java.util.ArrayList;
import java.util.List;

final class ProcessManagerTask extends AsyncTask<Object, ItemInfo, Integer> {

	private ListView listView;
	final ProcessManagerActivity activity;
	
	private ArrayList<ItemInfo> items;
	ProcessManagerTask(ProcessManagerActivity processManagerActivity) {
		this.activity = processManagerActivity;
	}

	@Override
	protected final Integer doInBackground(Object... params) {
		ProcessConfigStore configStore = new ProcessConfigStore(activity);
		List<String> processNames = configStore.getProcessNames();
		ActivityManager activityManager = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
		PackageManager packageManager = activity.getPackageManager();
		List<RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
		List<PackageInfo> infos = packageManager.getInstalledPackages(0);
		for (RunningAppProcessInfo processInfo : processInfos) {
			// Checked once per running process, so a closed activity stops the scan only between
			// processes, not inside the package loop.
			if (activity.destroyed) {
				break;
			}
			for (PackageInfo packageInfo : infos) {
				// Our own process is never listed
				if(processInfo.processName.equals(activity.getPackageName())) {
					break;
				}
				// Packages flagged FLAG_SYSTEM are passed over; only user-installed apps whose
				// package name equals the process name can match.
				if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					if(processInfo.processName.equals(packageInfo.packageName)) {
						// Skip processes already in the white list
						boolean created = false;
						for(String processName: processNames) {
							if(processInfo.processName.equals(processName)) {
								created = true;
								break;
							}
						}
						if(!created) {
							ApplicationInfo applicationInfo = packageInfo.applicationInfo;
							// A package without a source directory produces no item.
							if(applicationInfo.sourceDir != null) {
								ItemInfo item = new ItemInfo();
								Drawable icon = applicationInfo.loadIcon(packageManager);
								item.setIcon(icon);
								String label = applicationInfo.loadLabel(packageManager).toString();
								item.setLabel(label);
								item.setName(applicationInfo.packageName);
								item.setDescription(packageInfo.versionName);
								// The item reaches the items list later through onProgressUpdate
								// on the UI thread; this background thread never touches that
								// list.
								publishProgress(item);
							}
						}
						// Once the matching package is found the inner loop stops, so each running
						// process yields at most one item.
						break;
					}
				}
			}
		}
		// The Integer result is always null; onPostExecute judges the outcome from the adapter's
		// count instead.
		return null;
	}

	@Override
	protected final void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// A count of zero means nothing was published, e.g. every running user app is already
		// white-listed; the list is hidden and the tip shown.
		if (activity.adapter != null && activity.adapter.getCount() == 0) {
			TextView tipsTextView = (TextView) activity.findViewById(R.id.process_manager_tips_textview);
			activity.findViewById(R.id.process_manager_listview).setVisibility(View.GONE);
			tipsTextView.setText(R.string.no_running_process_tips);
			tipsTextView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected final void onPreExecute() {
		// Runs on the UI thread before doInBackground, so the list and adapter exist before any
		// onProgressUpdate call adds to them.
		if(items == null) {
			items = new ArrayList<ItemInfo>();
		} else {
			items.clear();
		}
		// The adapter is created once and stored on the activity, where onPostExecute later reads
		// its count.
		if(activity.adapter == null) {
			activity.adapter = new ProcessAddAdapter(activity, items);
		}
		listView = (ListView) activity.findViewById(R.id.process_manager_listview);
		listView.setVisibility(View.VISIBLE);
		activity.findViewById(R.id.process_manager_tips_textview).setVisibility(View.GONE);
		listView.setAdapter(activity.adapter);
	}

	@Override
	protected final void onProgressUpdate(ItemInfo... values) {
		// publishProgress is called with a single item here, so only values[0] is read.
		if(values.length > 0) {
			ItemInfo item = values[0];
			items.add(item);
		}
		// Refreshing after each item makes entries appear one at a time while the scan is still
		// running.
		activity.adapter.notifyDataSetChanged();
		super.onProgressUpdate(values);
	}
}
