/*
 * Runs UninstallScanTask on creation. Each time it resumes, it removes the adapter's selected item
 * if that package is no longer installed, and shows a tip when the list becomes empty. The
 * launching intent's packageName extra is kept in a field, and destroyed turns true in onDestroy.
 */
package com.valrerix.assistivetouch.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valrerix.assistivetouch.R;
import com.valrerix.assistivetouch.adapter.AppUninstallAdapter;
import com.valrerix.assistivetouch.helper.ActivityTitleHelper;
import com.valrerix.assistivetouch.helper.DeviceController;
import com.valrerix.assistivetouch.model.ItemInfo;

public class AppUninstallActivity extends Activity  {

	AppUninstallAdapter adapter;
	String packageName;
	volatile boolean destroyed;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_uninstall_layout);
		
		ActivityTitleHelper.setupTitleBar(AppUninstallActivity.this);
		ActivityTitleHelper.setupTitleBar(AppUninstallActivity.this,this.getString(R.string.app_uninstall_activity_title));
		
		Intent args = this.getIntent();
		// Null when the launching intent carries no "packageName" extra.
		packageName = args.getStringExtra("packageName");
		destroyed = false;
		
		new UninstallScanTask(this).execute();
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
		
		if(null != adapter) {
			ItemInfo info = adapter.getSelectedItem();
			
			if(null != info) {
				
				// The item's name is used as the package name for this check; an item whose
				// package is still installed stays in the list.
				if(!DeviceController.isPackageInstalled(AppUninstallActivity.this, info.getName())) {
					adapter.removeItem(info);
					
					if(null != adapter.getItems() && adapter.getItems().size() == 0) {
						TextView tips_txt = (TextView)findViewById(R.id.app_uninstall_tips_textview);
						findViewById(R.id.app_uninstall_listview).setVisibility(View.GONE);
						tips_txt.setText(R.string.not_scaning_uninstallapp_tips_text);
						tips_txt.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}
}
