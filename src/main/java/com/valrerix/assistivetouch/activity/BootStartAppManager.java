/*
 * Finds broadcast receivers in an APK that listen for BOOT_COMPLETED and reports whether each one
 * is currently enabled. On creation it starts BootStartRootRunnable on a new thread and then runs
 * BootStartScanTask. findBootReceivers parses the APK with PackageParser and asks
 * getComponentState, which queries PackageManager, about each matching receiver. destroyed is set
 * in onDestroy and is volatile so other threads see the write.
 */
package com.valrerix.assistivetouch.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.os.Bundle;
import android.os.Handler;

import com.valrerix.assistivetouch.R;
import com.valrerix.assistivetouch.adapter.BootstartAdapter;
import com.valrerix.assistivetouch.helper.ActivityTitleHelper;
import com.valrerix.assistivetouch.model.Option;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BootStartAppManager extends Activity {

	BootstartAdapter adapter;
	volatile boolean destroyed;
	Handler handler = new BootStartHandler(BootStartAppManager.this);
	
	/**
	 * Returns one Option per BOOT_COMPLETED action found in a receiver's intent filters of the APK,
	 * so one receiver listing it in two filters yields two Options. Returns null for a null path, a
	 * missing file or a failed parse, and an empty list when nothing matches.
	 */
	final List findBootReceivers(String apkPath) {
		List options = null;
		
		if(null == apkPath) return options;
		
		File file = new File(apkPath);
		
		if(!file.exists())
			return options;
		
		PackageParser.Package pkg;
		try {
			pkg = new PackageParser().parsePackage(file, 0);
		} catch (PackageParser.PackageParserException e) {
			return options;
		}
		
		if(null == pkg) return options;
		
		options = new ArrayList();

		// Only receivers are scanned; the APK's activities and services are not examined.
		int cnt = pkg.receivers.size();
		
		for (int i = 0; i < cnt; i++) {
			PackageParser.Activity receiver = pkg.receivers.get(i);
		
			if (receiver != null && !receiver.intents.isEmpty()) {		
				for (int j = 0; j < receiver.intents.size(); j++) {
					PackageParser.ActivityIntentInfo intent_info = receiver.intents.get(j);
				
					try {
						if (intent_info != null) {
							for (int k = 0; k < intent_info.countActions(); k++) {
								String action = intent_info.getAction(k);

								if("android.intent.action.BOOT_COMPLETED".equals(action)) {
									Option o = new Option();
									o.setValue(receiver.info.name);
									// getComponentState returns 0 on failure, which is
									// COMPONENT_ENABLED_STATE_DEFAULT, so an unreadable state
									// shows as enabled.
									int state = this.getComponentState(receiver.info.packageName, receiver.info.name);
									
									// Only an explicit DISABLED state reads as off; DEFAULT,
									// ENABLED and any other value count as enabled.
									switch(state) {
										case PackageManager.COMPONENT_ENABLED_STATE_DEFAULT:
											o.setEnabled(true);
										break;
										case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
											o.setEnabled(false);
										break;
										default:
											o.setEnabled(true);
									}
									
									options.add(o);
								}
							}
						}
					} catch (Exception e) {
						// An exception stops the remaining filters of this receiver only; the
						// outer loop moves on to the next receiver.
						e.printStackTrace();
						break;
					}
				}
			}
		}
		
		return options;
	}

	/**
	 * Returns PackageManager's enabled setting for the named component, or 0 when the lookup
	 * throws, for example for an unknown package.
	 */
	final int getComponentState(String packageName,String className) {
		int state = 0;
		
		try {
			PackageManager pm = this.getPackageManager();
			ComponentName cname = new ComponentName(packageName,className);
	        state = pm.getComponentEnabledSetting(cname);
		} catch (Exception e) {
			e.printStackTrace();
			return state;
		}
		
		return state;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bootstart_manager_layout);
		
		ActivityTitleHelper.setupTitleBar(BootStartAppManager.this);
		ActivityTitleHelper.setupTitleBar(BootStartAppManager.this,this.getString(R.string.bootstart_app_manager_title));

		// The runnable gets its own thread and is started before the scan task is queued; nothing
		// here orders the two after that.
		new Thread(new BootStartRootRunnable(BootStartAppManager.this)).start();

		new BootStartScanTask(this).execute();
	}
	
	protected void onDestroy() {
		super.onDestroy();
		
		destroyed = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
}
