/*
 * Builds, in the background, the list of user apps and their broadcast receivers for the
 * BootStartAppManager screen. loadBootStartApps walks the installed applications and skips system
 * apps that were never updated, along with the app itself. It turns each remaining app's receiver
 * options into a GroupInfo sent through publishProgress, and onProgressUpdate adds it to the
 * manager's adapter on the UI thread. onPreExecute binds the adapter before any group arrives, and
 * onPostExecute shows a tips text when the adapter is still empty.
 */
package com.valrerix.assistivetouch.activity;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valrerix.assistivetouch.R;
import com.valrerix.assistivetouch.adapter.BootstartAdapter;
import com.valrerix.assistivetouch.model.GroupInfo;
import com.valrerix.assistivetouch.model.Option;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class BootStartScanTask extends AsyncTask {

    private ArrayList apps;

    private ListView listView;

    final BootStartAppManager manager;

    BootStartScanTask(BootStartAppManager manager) {
        super();
        this.manager = manager;
    }

    /**
     * Always returns null, because results leave only through publishProgress. Each app yields at
     * most one group, and only when it has at least one option. A destroyed manager ends the walk
     * at the next app.
     */
    private Integer loadBootStartApps() {
        List<ApplicationInfo> apps = this.manager.getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        if (apps == null) {
            return null;
        }

        PackageManager pm = manager.getPackageManager();

        for(ApplicationInfo appInfo : apps) {
            if (this.manager.destroyed) {
                return null;
            }
            String sourceDir = appInfo.sourceDir;
            // updated system apps and non-system apps count as user apps
            boolean isUserApp = (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
                                    || (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
            if (isUserApp && sourceDir != null
                    && !manager.getPackageName().equalsIgnoreCase(appInfo.packageName)) {
                // A non-null list from findBootReceivers is used as it is, and an empty one yields
                // no group; only a null result falls back to reading receivers from the
                // PackageManager.
                List<Option> components = this.manager.findBootReceivers(appInfo.sourceDir);
                if (components != null) {
                    if (components.size() > 0) {
                        GroupInfo group = new GroupInfo();
                        group.setItems(components);
                        group.setIcon(appInfo.loadIcon(pm));
                        group.setLabel(appInfo.loadLabel(pm).toString());
                        group.setPackageName(appInfo.packageName);
                        // The group's check follows its first option: [enabled, disabled] gives
                        // checked, and [disabled, enabled] gives unchecked.
                        group.setChecked(isFirstEnabled(components));
                        this.publishProgress(new GroupInfo[] { group });
                    }
                } else {
                    try {
                        List rcvOp = new ArrayList();
                        // GET_DISABLED_COMPONENTS keeps disabled receivers in the result so they
                        // show as switched off; this fallback lists every receiver the package
                        // declares.
                        PackageInfo p = pm.getPackageInfo(appInfo.packageName, PackageManager.GET_RECEIVERS | PackageManager.GET_DISABLED_COMPONENTS);
                        ActivityInfo[] receivers = p.receivers;
                        if (receivers != null) {
                            for (int i = 0; i < receivers.length; ++i) {
                                Option rcvOption = new Option();
                                // Only the disabled state gives a disabled option; every other
                                // value counts as enabled.
                                int state = this.manager.getComponentState(appInfo.packageName, receivers[i].name);
                                switch (state) {
                                    case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
                                        rcvOption.setValue(receivers[i].name);
                                        rcvOption.setEnabled(false);
                                        break;
                                    default:
                                        rcvOption.setValue(receivers[i].name);
                                        rcvOption.setEnabled(true);
                                        break;
                                }

                                rcvOp.add(rcvOption);
                            }
                        }

                        if (rcvOp.size() > 0) {
                            GroupInfo group = new GroupInfo();
                            group.setItems(rcvOp);
                            group.setIcon(appInfo.loadIcon(pm));
                            group.setLabel(appInfo.loadLabel(pm).toString());
                            group.setPackageName(appInfo.packageName);
                            group.setChecked(isFirstEnabled(rcvOp));
                            this.publishProgress(new GroupInfo[] { group });
                        }

                    }catch (PackageManager.NameNotFoundException e) {
                        // A package the PackageManager cannot find is logged and skipped, and the
                        // loop goes on with the next app.
                        e.printStackTrace();
                    }
                }
            }

        }
        return null;
    }

    /**
     * Returns the enabled state of the first option, or false for an empty list.
     */
    @SuppressWarnings("rawtypes")
    private static boolean isFirstEnabled(List<?> options) {
        Iterator iterator = options.iterator();
        Option o;
        if (iterator.hasNext()) {
            o = (Option) iterator.next();
            return o.isEnabled();
        }

        return false;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return loadBootStartApps();
    }

    /**
     * Tests the adapter's count rather than apps, since groups arrive through adapter.addItem and
     * not through this list.
     */
    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (manager.adapter != null && manager.adapter.getCount() == 0) {
            TextView tipsView = (TextView) this.manager
                    .findViewById(R.id.bootstart_manager_tips_textview);
            this.manager.findViewById(R.id.bootstart_manager_listview).setVisibility(View.GONE);
            tipsView.setText(R.string.not_scaning_bootstart_app_tips_text);
            tipsView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An adapter kept from an earlier run is reused and only rebound; a new one is built over the
     * cleared apps list only when the manager has none.
     */
    @Override
    protected final void onPreExecute() {
        if (null == this.apps) {
            this.apps = new ArrayList();
        } else {
            this.apps.clear();
        }

        if (manager.adapter == null) {
            this.manager.adapter = new BootstartAdapter(this.manager, this.apps);
        }

        this.listView = (ListView) this.manager.findViewById(R.id.bootstart_manager_listview);
        listView.setAdapter(this.manager.adapter);
    }

    @Override
    protected final void onProgressUpdate(Object... values) {
        // Each publishProgress call carries one group, so only the first element is used.
        GroupInfo[] ops = (GroupInfo[]) values;
        if (ops.length > 0) {
            GroupInfo item = ops[0];
            this.manager.adapter.addItem(item);
        }

        super.onProgressUpdate(ops);
    }

}
