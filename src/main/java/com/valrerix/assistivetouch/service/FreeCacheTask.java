/*
 * Runnable that measures the app cache, formats that size with 1024-based units, and posts a toast
 * text to the controller's handler. It then frees storage and clears browser data through
 * CacheManager.
 */
package com.valrerix.assistivetouch.service;

import com.valrerix.assistivetouch.R;
import com.valrerix.assistivetouch.helper.CacheManager;

import java.text.DecimalFormat;

final class FreeCacheTask implements Runnable {

	final FloatWindowController controller;

	FreeCacheTask(FloatWindowController controller) {
		this.controller = controller;
	}

	@Override
	public final void run() {
		long cache = CacheManager.computeCacheSize(controller.context);

		// Human-readable size of the cache about to be freed
		String totalCache;
		DecimalFormat dc = new DecimalFormat("#0.00");
		// The comparisons are strict, so exactly 1024 bytes falls through to the bytes branch and
		// shows as "1024.00B".
		if (cache > 1024 * 1024 * 1024) {
			float _tot = ((float) cache) / (1024 * 1024 * 1024);
			totalCache = dc.format(_tot) + "GB";
		} else if (cache > 1024 * 1024) {
			float _tot = ((float) cache) / (1024 * 1024);
			totalCache = dc.format(_tot) + "MB";
		} else if (cache > 1024) {
			// 1536 bytes gives 1.5, shown as "1.50KB".
			float _tot = ((float) cache) / 1024;
			totalCache = dc.format(_tot) + "KB";
		} else {
			totalCache = dc.format(cache) + "B";
		}
		String text = controller.context.getString(
				R.string.actionpoint_free_cache_toast_string, totalCache);
		// The message is posted before the cleanup runs, so the toast reports the size measured
		// beforehand.
		controller.handler.sendMessage(controller.handler.obtainMessage(
				FloatWindowController.MSG_CLEAN_TRASH_DONE, text));
		CacheManager.freeStorage(controller.context);
		CacheManager.clearBrowserData(controller.context);
	}
	
}
