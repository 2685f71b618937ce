/*
 * Runs on a worker thread started by FloatWindowController to stop background app processes and
 * report the outcome. A running process is stopped and counted when its name equals an installed
 * non-system package, it is not in ProcessConfigStore's list, and it is neither this app nor
 * targetPackage. Afterwards the available memory and the count are formatted into a string, which
 * is posted to the controller's handler as MSG_FREE_MEMORY_DONE.
 */
package com.valrerix.assistivetouch.service;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;

import com.valrerix.assistivetouch.R;
import com.valrerix.assistivetouch.config.ProcessConfigStore;
import com.valrerix.assistivetouch.helper.RootShell;
import com.valrerix.assistivetouch.helper.StringConcat;

import java.util.List;

final class KillProcessTask implements Runnable {
    final FloatWindowController controller;
    /**
     * The top package passed in by FloatWindowController. A null value spares nothing extra, since
     * equals(null) is false.
     */
    private final String targetPackage;

    KillProcessTask(FloatWindowController floatWindowController, String targetPackage) {
        controller = floatWindowController;
        this.targetPackage = targetPackage;
    }

    @Override
    public final void run() {
        Context context = controller.context;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Context app = context.getApplicationContext();
        PackageManager pm = app.getPackageManager();
    	List<RunningAppProcessInfo> apps = am.getRunningAppProcesses();

        ProcessConfigStore pcm = new ProcessConfigStore(context);
        List<String> list = pcm.getProcessNames();

        List<PackageInfo> installedPackages;
        int count = 0;
        for (RunningAppProcessInfo info : apps) {
        	installedPackages = pm.getInstalledPackages(0);
        	for (PackageInfo pi : installedPackages) {
                // Because this check sits inside the package loop, it ends the search for this
                // process on the first package, so this app and targetPackage are never stopped.
                if (info.processName.equals(context.getPackageName()) || info.processName.equals(targetPackage)) {
                    break;
                }
                // System packages are skipped, so a process named after one never reaches the
                // match below.
                boolean isSystem = (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                if (isSystem) {
                    continue;
                }

                if (pi.packageName.equals(info.processName)) {
	            	boolean isContains = list.contains(info.processName);
	        		// Names in the stored list are spared. Either way, a matching package ends the
	        		// search for this process.
	        		if (!isContains) {
	                    RootShell.log(StringConcat.concat("kill ", info.pid));
	            		am.restartPackage(info.processName);
	            		// killBackgroundProcesses is only called above API level 7, while
	            		// restartPackage runs on every level.
	            		if (Build.VERSION.SDK_INT > 7) {
	                		am.killBackgroundProcesses(info.processName);
	            		}
	            		count++;
	        		}
	        		break;
                }
			}
        }
        
        MemoryInfo mi = new MemoryInfo();
        am.getMemoryInfo(mi);
        // Converts bytes to MiB by integer division; for example, 1572864000 bytes gives 1500.
        long mem = mi.availMem / 1048576;  

        Resources resources = context.getResources();
        String toast = resources.getString(R.string.actionpoint_free_momery_toast_string,
                                           mem, count);
        
        // The result goes back through the controller's handler instead of being shown from this
        // thread.
        controller.handler.sendMessage(controller.handler.obtainMessage(FloatWindowController.MSG_FREE_MEMORY_DONE, toast));
    }

}
