/*
 * Finds .apk files on external storage in the background and streams them into the install list of
 * an AppInstallActivity. onPreExecute binds a fresh adapter over the apps list. doInBackground
 * first walks each download folder to any depth, then walks the storage root to a limited depth
 * with those folders skipped. Each accepted file goes through publishProgress to onProgressUpdate,
 * which appends it on the UI thread. onPostExecute replaces the list with a tips text when nothing
 * was found.
 */
package com.valrerix.assistivetouch.activity;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valrerix.assistivetouch.R;
import com.valrerix.assistivetouch.adapter.AppInstallAdapter;
import com.valrerix.assistivetouch.helper.DebugLog;
import com.valrerix.assistivetouch.helper.StringConcat;
import com.valrerix.assistivetouch.model.AppInfo;

import java.io.File;
import java.util.ArrayList;

final class ApkScanTask extends AsyncTask {

    /**
     * Backing list of the adapter built in onPreExecute; it is cleared there and grown in
     * onProgressUpdate, both on the UI thread.
     */
    private ArrayList apps;

    private ListView listView;

    final AppInstallActivity activity;

    ApkScanTask(AppInstallActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Recurses with no depth limit. Directories and hidden entries take the listing branch, and
     * listFiles gives null for a plain file, so a hidden file such as .x.apk is never reported. A
     * visible file ending in .apk becomes an AppInfo holding its file name and absolute path, and
     * it is published only when fillApkInfo returns true.
     */
    private void scanApkFiles(File range) {
        if (!range.isFile() || range.isHidden()) {
            File[] files = range.listFiles();
            if (files != null && files.length != 0) {
                for (File file : files) {
                    this.scanApkFiles(file);
                }
            }
        } else {
            String name = range.getName();
            if (name != null && name.length() != 0 && name.endsWith(".apk")) {
                AppInfo appInfo = new AppInfo();
                appInfo.setName(range.getName());
                appInfo.setPackageName(range.getAbsolutePath());

                if (activity.fillApkInfo(appInfo)) {
                    this.publishProgress(new AppInfo[]{appInfo});
                }
            }
        }
    }

    /**
     * Depth is 0 for the children of the storage root, and a directory at depth 3 is not opened,
     * though files at that depth are still checked. A slash is appended before comparing, so
     * /sdcard/Download is skipped only if the list holds "/sdcard/Download/". Download folders are
     * skipped because doInBackground has already walked them fully.
     */
    private void scanApkFilesInDir(File range, int depth) {
        if (!range.isFile() || range.isHidden()) {
            // do not descend deeper than three directory levels
            if (depth == 3) {
                return;
            }

            for (String exceptDir : this.activity.gameFolderPaths) {
                if (exceptDir.equals(StringConcat.concat(range.getAbsolutePath(), "/"))) {
                    DebugLog.logInfo("debug", StringConcat.concat("exceptDir :", range.getAbsolutePath()));
                    return;
                }
            }

            for (String filterDir : this.activity.downloadFolderPaths) {
                if (filterDir.equals(StringConcat.concat(range.getAbsolutePath(), "/"))) {
                    DebugLog.logInfo("debug", StringConcat.concat("filterDir :", range.getAbsolutePath()));
                    return;
                }
            }

            File[] files = range.listFiles();
            if (files != null && files.length != 0) {
                for (File child : files) {
                    this.scanApkFilesInDir(child, depth + 1);
                }
            }
        } else {
            String name = range.getName();
            if (name != null && name.length() != 0 && name.endsWith(".apk")) {
                AppInfo appInfo = new AppInfo();
                appInfo.setName(range.getName());
                appInfo.setPackageName(range.getAbsolutePath());
                if (activity.fillApkInfo(appInfo)) {
                    this.publishProgress(new AppInfo[]{appInfo});
                }
            }
        }

    }

    /**
     * The destroyed flag is checked only between top-level entries, so a walk already under way
     * runs to its end before the loop stops.
     */
    @Override
    protected final Object doInBackground(Object... params) {
        for (String path : this.activity.downloadFolderPaths) {
            if (activity.destroyed) {
                break;
            }
            this.scanApkFiles(new File(path));
        }

        for (File file : new File(this.activity.externalStorageRoot).listFiles()) {
            if (activity.destroyed) {
                break;
            }
            this.scanApkFilesInDir(file, 0);
        }

        return null;
    }

    /**
     * The tips view replaces the list only when no file was published; apps is non-null here
     * because onPreExecute always sets it.
     */
    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute(result);
        DebugLog.logInfo("debug", "scaning apk end");
        if (this.apps != null && this.apps.size() == 0) {
            TextView tipsView = (TextView) this.activity.findViewById(R.id.app_install_tips_textview);
            this.activity.findViewById(R.id.app_install_listview).setVisibility(View.GONE);
            tipsView.setText(R.string.not_scaning_installapp_tips_text);
            tipsView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Storing the new adapter in installAdapter lets onProgressUpdate notify the same instance the
     * list view shows.
     */
    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        if (null == this.apps) {
            this.apps = new ArrayList();
        } else {
            this.apps.clear();
        }

        this.listView = (ListView) this.activity.findViewById(R.id.app_install_listview);
        this.activity.installAdapter = new AppInstallAdapter(this.activity, this.apps);
        this.listView.setAdapter(this.activity.installAdapter);
    }

    @Override
    protected final void onProgressUpdate(Object... values) {
        // Each publishProgress call carries one AppInfo, so only the first element is read.
        AppInfo[] apps = (AppInfo[]) values;
        if (apps[0] != null) {
            this.apps.add(apps[0]);
            DebugLog.logInfo("debug", apps[0].getName() + "---" + apps[0].getPackageName());
            this.activity.installAdapter.notifyDataSetChanged();
        }

        super.onProgressUpdate(apps);
    }

}
