/*
 * Receives one package's stats and adds its cacheSize to CacheManager.totalSize on success, then
 * counts down CacheManager.latch either way, so failed packages still release computeCacheSize's
 * wait.
 */
package com.valrerix.assistivetouch.helper;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;

final class CacheStatsObserver extends IPackageStatsObserver.Stub {
	final CacheSizeCollector collector;

	CacheStatsObserver(CacheSizeCollector collector) {
		 this.collector = collector;
	}

	@Override
	public final void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
		if (succeeded && stats != null) {
			CacheManager.totalSize += stats.cacheSize;
		}

		CacheManager.latch.countDown();
	}
}
