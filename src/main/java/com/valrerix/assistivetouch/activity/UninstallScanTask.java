/*
 * Lists installed user apps for AppUninstallActivity in the background, skipping the app itself
 * and system apps that were never updated. Each app becomes an ItemInfo holding icon, label,
 * package name and version name, sent through publishProgress. onProgressUpdate adds it to the
 * adapter's list on the UI thread, and onPostExecute shows a tips text when nothing was added.
 */
package com.valrerix.assistivetouch.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valrerix.assistivetouch.R;
import com.valrerix.assistivetouch.adapter.AppUninstallAdapter;
import com.valrerix.assistivetouch.model.ItemInfo;

import java.util.ArrayList;

final class UninstallScanTask extends AsyncTask {

    private ArrayList apps;

    private ListView listView;

    final AppUninstallActivity activity;

    UninstallScanTask(AppUninstallActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        PackageManager pm = this.activity.getPackageManager();
        // Only installed packages, not those uninstalled with their data kept. destroyed is
        // checked before each package.
        for (PackageInfo p : pm.getInstalledPackages(0)) {
            if (activity.destroyed) {
                break;
            }
            // The app never lists itself.
            if (!p.packageName.equals(activity.getPackageName())) {
                ApplicationInfo appInfo = p.applicationInfo;
                // updated system apps and non-system apps count as user apps
                boolean isUserApp = (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
                        || (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
                String sourceDir = appInfo.sourceDir;
                if (isUserApp && sourceDir != null) {
                    ItemInfo item = new ItemInfo();
                    item.setIcon(appInfo.loadIcon(pm));
                    item.setLabel(appInfo.loadLabel(pm).toString());
                    item.setName(appInfo.packageName);
                    // The version name fills the item's description.
                    item.setDescription(p.versionName);
                    this.publishProgress(new ItemInfo[] { item });

                }
            }
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (this.apps != null && this.apps.size() == 0) {
            TextView tipsView = (TextView) this.activity
                    .findViewById(R.id.app_uninstall_tips_textview);
            this.activity.findViewById(R.id.app_uninstall_listview).setVisibility(View.GONE);
            tipsView.setText(R.string.not_scaning_uninstallapp_tips_text);
            tipsView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected final void onPreExecute() {
        if (null == this.apps) {
            this.apps = new ArrayList();
        } else {
            this.apps.clear();
        }

        // An existing adapter is kept and only rebound; a new one is created over the cleared apps
        // list only when the activity has none.
        if (activity.adapter == null) {
            this.activity.adapter = new AppUninstallAdapter(this.activity, this.apps);
        }

        this.listView = (ListView) this.activity.findViewById(R.id.app_uninstall_listview);
        listView.setAdapter(this.activity.adapter);
    }

    /**
     * An item whose package name equals activity.packageName goes to the front and every other
     * item to the end: with [A, B] and such an item X, the list becomes [X, A, B]. On an empty
     * list both branches give the same one-item list.
     */
    @Override
    protected final void onProgressUpdate(Object... values) {
        ItemInfo[] items = (ItemInfo[]) values;
        if (items.length > 0) {
            ItemInfo item = items[0];
            if (item.getName().equals(this.activity.packageName)) {
                if (this.apps.size() > 0) {
                    this.apps.add(0, item);
                } else {
                    this.apps.add(item);
                }
            } else {
                this.apps.add(item);
            }
        }

        // Notifies even when no item came, so the list view redraws after every progress call.
        this.activity.adapter.notifyDataSetChanged();
        super.onProgressUpdate(items);
    }

}
