/*
 * Screen for the process white list: it reuses the process manager layout under its own title and
 * hands loading to a ProcessWhiteTask started in onCreate.
 */
package com.valrerix.assistivetouch.activity;

import android.app.Activity;
import android.os.Bundle;

import com.valrerix.assistivetouch.R;
import com.valrerix.assistivetouch.adapter.ProcessRemoveAdapter;
import com.valrerix.assistivetouch.helper.ActivityTitleHelper;

public class ProcessWhiteActivity extends Activity {

    ProcessRemoveAdapter processAdapter;

    /**
     * Volatile so a read on another thread sees the true written in onDestroy; onCreate resets it
     * to false before the task starts.
     */
    volatile boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_process_manager_layout);
        ActivityTitleHelper.setupTitleBar(this);
        ActivityTitleHelper.setupTitleBar(this,
                getString(R.string.process_white_title));

        destroyed = false;
        new ProcessWhiteTask(this).execute();
    }

    @Override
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
