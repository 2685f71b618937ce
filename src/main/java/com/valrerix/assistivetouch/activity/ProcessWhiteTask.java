/*
 * Background task that shows the white-listed apps: it reads saved process names from
 * ProcessConfigStore, finds the installed package with the same name and streams one ItemInfo per
 * match into the activity's ProcessRemoveAdapter. onPreExecute prepares the list and adapter on
 * the UI thread, onProgressUpdate appends each item and refreshes the view, and onPostExecute
 * shows a tip when the adapter ends up empty. The activity's destroyed flag stops the loop between
 * names.
 */
package com.valrerix.assistivetouch.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valrerix.assistivetouch.R;
import com.valrerix.assistivetouch.adapter.ProcessRemoveAdapter;
import com.valrerix.assistivetouch.config.ProcessConfigStore;
import com.valrerix.assistivetouch.model.ItemInfo;

import java.util.ArrayList;
import java.util.List;

final class ProcessWhiteTask extends AsyncTask<Object, ItemInfo, Integer> {

	final ProcessWhiteActivity activity;
	private ListView listView;
	
	private ArrayList<ItemInfo> items;
	
	ProcessWhiteTask(ProcessWhiteActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Integer doInBackground(Object... params) {
		ProcessConfigStore configStore = new ProcessConfigStore(activity);
		List<String> whiteListProcesses = configStore.getProcessNames();
		PackageManager packageManager = activity.getPackageManager();
		List<PackageInfo> infos = packageManager.getInstalledPackages(0);
		// Iterates the saved names rather than the packages, so the list follows the order of
		// process.ini; a saved name with no installed package yields no item.
		for (String processName : whiteListProcesses) {
			if (activity.destroyed) {
				break;
			}
			for (PackageInfo packageInfo : infos) {
				if (processName.equals(packageInfo.packageName)) {
					ApplicationInfo applicationInfo = packageInfo.applicationInfo;
					if (applicationInfo.sourceDir != null) {
						ItemInfo item = new ItemInfo();
						Drawable icon = applicationInfo.loadIcon(packageManager);
						item.setIcon(icon);
						String label = applicationInfo.loadLabel(packageManager).toString();
						item.setLabel(label);
						item.setName(applicationInfo.packageName);
						item.setDescription(packageInfo.versionName);
						publishProgress(item);
					}
					// The first package with the same name ends the search for that saved name.
					break;
				}
			}
		}
		// Always null; the empty case is judged by the adapter count in onPostExecute.
		return null;
	}

	@Override
	protected final void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// Zero items, e.g. from an empty or missing process.ini, hides the list and shows the
		// empty-white-list tip.
		if (activity.processAdapter != null && activity.processAdapter.getCount() == 0) {
			TextView tipsTextView = (TextView) activity.findViewById(R.id.process_manager_tips_textview);
			activity.findViewById(R.id.process_manager_listview).setVisibility(View.GONE);
			tipsTextView.setText(R.string.process_white_null_tips);
			tipsTextView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected final void onPreExecute() {
		if(items == null) {
			items = new ArrayList<ItemInfo>();
		} else {
			items.clear();
		}
		// The adapter is built once around this task's items list and kept on the activity for
		// onPostExecute.
		if(activity.processAdapter == null) {
			activity.processAdapter = new ProcessRemoveAdapter(activity, items);
		}
		listView = (ListView)activity.findViewById(R.id.process_manager_listview);
		listView.setVisibility(View.VISIBLE);
		listView.setAdapter(activity.processAdapter);
	}

	@Override
	protected final void onProgressUpdate(ItemInfo... values) {
		// Only the first value is read; doInBackground publishes one item per call.
		if(values.length > 0) {
			ItemInfo item = values[0];
			items.add(item);
		}
		activity.processAdapter.notifyDataSetChanged();
		super.onProgressUpdate(values);
	}
}
