/*
 * Thread that walks the installed applications and issues one size query per package, each with
 * its own CacheStatsObserver that holds this collector.
 */
package com.valrerix.assistivetouch.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Asks the size of every installed application; each answer reaches a CacheStatsObserver, which
 * adds the cache size and counts CacheManager's latch down.
 */
final class CacheSizeCollector extends Thread {

	private final Context context;

	CacheSizeCollector(Context context) {
		this.context = context;
	}

	@Override
	public final void run() {
		PackageManager pm = context.getPackageManager();
		for (ApplicationInfo info : pm.getInstalledApplications(0)) {
			// The query answers asynchronously through the observer, so run can finish before all
			// sizes have arrived.
			pm.getPackageSizeInfo(info.packageName, new CacheStatsObserver(this));
		}
	}
}
