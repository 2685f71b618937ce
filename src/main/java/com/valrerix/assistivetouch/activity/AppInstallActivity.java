/*
 * Lists APK files from external storage that would install an app not yet on the device, or a
 * newer version of one that is. onCreate shows a tip and stops when storage is not mounted;
 * otherwise it starts ApkScanTask. fillApkInfo turns one file path into a filled AppInfo and
 * reports whether it belongs in the list. onResume re-checks the adapter's selected item and
 * removes it once that exact version is installed.
 */
package com.valrerix.assistivetouch.activity;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.valrerix.assistivetouch.R;
import com.valrerix.assistivetouch.adapter.AppInstallAdapter;
import com.valrerix.assistivetouch.helper.ActivityTitleHelper;
import com.valrerix.assistivetouch.helper.StorageUtils;
import com.valrerix.assistivetouch.helper.StringConcat;
import com.valrerix.assistivetouch.model.AppInfo;

import java.io.File;
import java.text.DecimalFormat;

public class AppInstallActivity extends Activity {
	
	/**
	 * onResume skips its check while this is null.
	 */
	AppInstallAdapter installAdapter = null;
	/**
	 * Set false in onCreate and true in onDestroy; volatile so threads other than the UI thread
	 * see the change without locking.
	 */
	volatile boolean destroyed = false;
	final String externalStorageRoot = Environment.getExternalStorageDirectory().toString();
	
	/**
	 * Fills info from the APK whose path is stored in its packageName field. Returns true only
	 * when the file parses and the device does not already hold the same or a higher version code.
	 * The fields are reused: title gets the size, label the package name, name the display label,
	 * intent the version code as text, and summary the version name plus a tip.
	 */
	final boolean fillApkInfo(AppInfo info) {
		File file = new File(info.getPackageName());
		if(!file.exists()) return false;
		// Converts bytes to megabytes shown with one decimal: 1,572,864 bytes gives 1.5 and the
		// title "1.5MB". The title is set before parsing, so it stays on info even when false is
		// returned later.
		float s = file.length() / 1024.0f / 1024.0f;
		DecimalFormat fnum = new DecimalFormat("#0.0");
		info.setTitle(fnum.format(s) + "MB");
		
		String apkPath = info.getPackageName();
		// A null result or any exception from parsing means the file is not a usable APK, and
		// false is returned.
		PackageParser parser = new PackageParser();
		PackageParser.Package pkg = null;
		try {
			pkg = parser.parsePackage(file, 0);
			if (pkg == null) {
				return false;
			}
		} catch(Exception e) {
			return false;
		}
		
		ApplicationInfo ai = pkg.applicationInfo;
		
		info.setLabel(pkg.packageName);
		
		Resources resources = getResources();
		
		// A separate AssetManager pointed at the APK gives a Resources object that resolves the
		// APK's own label and icon ids, using this activity's display metrics and configuration.
		AssetManager assmgr = new AssetManager();
		assmgr.addAssetPath(apkPath);
		Resources res = new Resources(assmgr, resources.getDisplayMetrics(), resources.getConfiguration());
		CharSequence label = null;
		if (ai.labelRes != 0) {
			try {
				label = res.getText(ai.labelRes);
			} catch (Resources.NotFoundException e) {
			}
		}
		// Fallback order for the label is the APK's label resource, then its non-localized label,
		// then its package name.
		if (label == null) {
			label = (ai.nonLocalizedLabel != null) ? ai.nonLocalizedLabel : ai.packageName;
		}
		info.setName(label.toString());
		
		// An icon id that is unset, or missing from the APK, falls back to the system default app
		// icon.
		if (ai.icon != 0) {	
			try {
				info.setIcon(res.getDrawable(ai.icon));
			} catch (Resources.NotFoundException e) {
				info.setIcon(getResources().getDrawable(android.R.drawable.sym_def_app_icon));
			}
		} else {
			info.setIcon(resources.getDrawable(android.R.drawable.sym_def_app_icon));
		}
		assmgr.close();
		
		// intent holds the version code as a decimal string; the check below and onResume parse it
		// back with Integer.parseInt.
		info.setIntent(StringConcat.concat(pkg.mVersionCode));
		info.setSummary(pkg.mVersionName);
		
		PackageManager pm = this.getPackageManager();
		PackageInfo packageInfo = null;
		
		try {
			// NameNotFoundException just leaves packageInfo null, which is read as not installed.
			packageInfo = pm.getPackageInfo(info.getLabel(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		if(null != packageInfo) {
			// An APK whose version code is equal to or lower than the installed one is dropped.
			// APK 12 against installed 12 returns false; APK 13 against installed 12 stays in the
			// list with the higher-version tip.
			if(Integer.parseInt(info.getIntent()) <= packageInfo.versionCode) {
				return false;
			} else {
				info.setSummary(StringConcat.concat(getString(R.string.app_version_name,info.getSummary()), " ", getString(R.string.app_install_version_hight_tip)));
			}
		} else {
			info.setSummary(StringConcat.concat(getString(R.string.app_version_name,info.getSummary()), " ", getString(R.string.app_not_install_tip)));
		}
		
		return true;
	}
	
	/**
	 * Directories under the external storage root, each built as the root plus a relative path
	 * ending in a slash.
	 */
	final String[] gameFolderPaths = {
		StringConcat.concat(externalStorageRoot, "/gameloft/"),
		StringConcat.concat(externalStorageRoot, "/OpenRecovery/"),
		StringConcat.concat(externalStorageRoot, "/Camera/"),
		StringConcat.concat(externalStorageRoot, "/LOST.DIR/"),
		StringConcat.concat(externalStorageRoot, "/DCIM/")};
	
	/**
	 * Download directories under the external storage root, built the same way as gameFolderPaths.
	 */
	final String[] downloadFolderPaths = {
		StringConcat.concat(externalStorageRoot, "/AndroidOptimizer/backup/"), 
		StringConcat.concat(externalStorageRoot, "/digua/downs/"), 
		StringConcat.concat(externalStorageRoot, "/download/"), 
		StringConcat.concat(externalStorageRoot, "/Yingyonghui/apk/"), 
		StringConcat.concat(externalStorageRoot, "/QQBrowser/"), 
		StringConcat.concat(externalStorageRoot, "/91market/apps/"), 
		StringConcat.concat(externalStorageRoot, "/baidu/flyflow/downloads/"), 
		StringConcat.concat(externalStorageRoot, "/baidu/hao123/downloads/"), 
		StringConcat.concat(externalStorageRoot, "/baidu/SearchBox/downloads/"), 
		StringConcat.concat(externalStorageRoot, "/BZH/MARKET/"), 
		StringConcat.concat(externalStorageRoot, "/DolphinBrowserCN/download/"), 
		StringConcat.concat(externalStorageRoot, "/DolphinBrowserPad/download/"), 
		StringConcat.concat(externalStorageRoot, "/gfan/market/"), 
		StringConcat.concat(externalStorageRoot, "/ggmarket/"),
		StringConcat.concat(externalStorageRoot, "/gomarket/download/"),
		StringConcat.concat(externalStorageRoot, "/LEDOWN/download/"),
		StringConcat.concat(externalStorageRoot, "/mumayi/download/"),
		StringConcat.concat(externalStorageRoot, "/MxBrowser/Downloads/"),
		StringConcat.concat(externalStorageRoot, "/nDuoaMarket/"),
		StringConcat.concat(externalStorageRoot, "/qihoo_browser/download/"),
		StringConcat.concat(externalStorageRoot, "/qixiazi/download/"),
		StringConcat.concat(externalStorageRoot, "/TDDOWNLOAD/"),
		StringConcat.concat(externalStorageRoot, "/tencent/QQAppMarketHD/apk/"),
		StringConcat.concat(externalStorageRoot, "/TTDownload/installapk/"),
		StringConcat.concat(externalStorageRoot, "/ucappstore/apk/"),
		StringConcat.concat(externalStorageRoot, "/UCDLFiles/"),
		StringConcat.concat(externalStorageRoot, "/UCDownloads/"),
		StringConcat.concat(externalStorageRoot, "/wandoujia/app/"),
		StringConcat.concat(externalStorageRoot, "/XMarket/download/")};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_install_layout);
		
		ActivityTitleHelper.setupTitleBar(AppInstallActivity.this);
		ActivityTitleHelper.setupTitleBar(AppInstallActivity.this,this.getString(R.string.app_install_activity_title));
		
		// Cleared before the scan starts, as the counterpart of the true set in onDestroy.
		destroyed = false;
		
		// Without mounted storage there is nothing to scan: the list is hidden, the tip is shown,
		// and no ApkScanTask is started.
		if(!StorageUtils.isExternalStorageMounted()) {
			TextView tips_txt = (TextView)findViewById(R.id.app_install_tips_textview);
			findViewById(R.id.app_install_listview).setVisibility(View.GONE);
			tips_txt.setText(R.string.not_sdcard_tips_text);
			tips_txt.setVisibility(View.VISIBLE);
			return;
		}
		
		new ApkScanTask(this).execute();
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
		
		// Runs each time the activity comes back to the front; only the adapter's selected item is
		// checked.
		if(null != installAdapter) {
			AppInfo info = installAdapter.getSelectedItem();
			
			if(null != info) {
				PackageManager pm = this.getPackageManager();
				PackageInfo packageInfo = null;
				
				try {
					packageInfo = pm.getPackageInfo(info.getLabel(), 0);
				} catch (PackageManager.NameNotFoundException e) {
				}
				
				if(null != packageInfo) {
					// Removal needs an exact match between the installed version code and the one
					// parsed from the APK; any other installed version keeps the item.
					if(packageInfo.versionCode == Integer.parseInt(info.getIntent())) {
						installAdapter.removeItem(info);
						
						// When the last item goes, the list is replaced by the no-more-apps tip.
						if(null != installAdapter.getItems() && installAdapter.getItems().size() == 0) {
							TextView tips_txt = (TextView)findViewById(R.id.app_install_tips_textview);
							findViewById(R.id.app_install_listview).setVisibility(View.GONE);
							tips_txt.setText(R.string.not_scaning_installapp_tips_text);
							tips_txt.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	}
	
}
