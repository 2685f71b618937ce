/*
 * Estimates total app cache size, asks the system to free storage, and clears browser history,
 * searches, two search-suggestion histories and the clipboard. computeCacheSize resets the shared
 * totalSize and latch, starts a CacheSizeCollector, then blocks until CacheStatsObserver has
 * counted the latch down once per installed package, adding each successful cacheSize to
 * totalSize. freeStorage and clearBrowserData work on their own and swallow their failures.
 */
package com.valrerix.assistivetouch.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Browser;
import android.provider.SearchRecentSuggestions;
import android.text.ClipboardManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public final class CacheManager {
	/**
	 * Set by computeCacheSize to one count per installed package; CacheStatsObserver counts it
	 * down once per stats callback.
	 */
	static CountDownLatch latch;
	static long totalSize = 0l;
	public static final long computeCacheSize(Context context) {
		List<ApplicationInfo> packages = context.getPackageManager()
				.getInstalledApplications(0);
		totalSize = 0l;
		latch = new CountDownLatch(packages.size());
		CacheSizeCollector collector = new CacheSizeCollector(context);
		collector.start();
		try {
			// Blocks the calling thread until every package has reported; an interrupt is printed
			// and the total reached so far is returned.
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return totalSize;
	}

	public static final void freeStorage(Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			// The method is looked up by name at run time, so lookup or call failures are printed
			// and not rethrown.
			Method freeStorageAndNotify = Class
					.forName("android.content.pm.PackageManager").getMethod(
							"freeStorageAndNotify", Long.TYPE,
							IPackageDataObserver.class);

			// The request is the data partition's whole capacity less one byte, e.g. 1,000,000
			// blocks of 4096 bytes gives 4,095,999,999; a null directory leaves free at 0 and the
			// request at -1.
			File path = Environment.getDataDirectory();
			long free = 0;
			if (path != null) {
				String pathString = path.getPath();
				StatFs statFs = new StatFs(pathString);

				long blockSize = statFs.getBlockSize();

				long totalBlocks = statFs.getBlockCount();
				free = totalBlocks * blockSize;
			}
			freeStorageAndNotify.invoke(pm, free - 1l, new FreeStorageObserver());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

	}
	
	public static void clearBrowserData(Context context){
		// Each clearing step has its own try, so a failure in one still lets the later ones run;
		// the first three discard the exception silently.
		try{
		Browser.clearHistory(context.getContentResolver());
		Browser.clearSearches(context.getContentResolver());
		}
		catch(Exception e){
			
		}
		
		try{
			
		SearchRecentSuggestions map = new SearchRecentSuggestions(context,
				"com.google.android.maps.SearchHistoryProvider", 1);
		map.clearHistory();
		Uri mapsearchUri = Uri
				.parse("content://com.google.android.maps.SearchHistoryProvider/history");
		context.getContentResolver().delete(mapsearchUri, null, null);
		}
		catch(Exception e){
			
		}
		
		try{
			
			SearchRecentSuggestions map = new SearchRecentSuggestions(context,
					"com.google.android.gmail.SuggestionProvider", 1);
			map.clearHistory();
		}
		catch(Exception e){
			
		}
		
		try{
			
			ClipboardManager clipboard = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText("");
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
	}
	

}
