/*
 * Shows the process list through ProcessManagerTask and rebuilds it when the number of saved
 * process names has changed while the screen was away. The clickable process_white_layout is made
 * visible and wired to ProcessManagerClickListener, and destroyed is set in onDestroy.
 */
package com.valrerix.assistivetouch.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.valrerix.assistivetouch.R;
import com.valrerix.assistivetouch.adapter.ProcessAddAdapter;
import com.valrerix.assistivetouch.config.ProcessConfigStore;
import com.valrerix.assistivetouch.helper.ActivityTitleHelper;

import java.util.List;

public class ProcessManagerActivity extends Activity {

	ProcessAddAdapter adapter;
	volatile boolean destroyed;
	/**
	 * -1 means no count is recorded yet; onResume compares against the store only once this is 0
	 * or more.
	 */
	int lastCount = -1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_process_manager_layout);
		
		ActivityTitleHelper.setupTitleBar(ProcessManagerActivity.this);
		ActivityTitleHelper.setupTitleBar(ProcessManagerActivity.this,this.getString(R.string.process_white_manager_title));
		
		destroyed = false;
		
		RelativeLayout viewLayout = (RelativeLayout)findViewById(R.id.process_white_layout);
		viewLayout.setVisibility(View.VISIBLE);
		viewLayout.setOnClickListener(new ProcessManagerClickListener(this));
		new ProcessManagerTask(this).execute();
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

		if (lastCount >= 0) {
			List plist = new ProcessConfigStore(this).getProcessNames();
			
			// For example, lastCount 3 with the store now holding 4 names drops the adapter and
			// reruns the task; an unchanged count keeps the current list.
			if (lastCount != plist.size()) {
				adapter = null;
				new ProcessManagerTask(this).execute();
			}
		}
	}
	
}
