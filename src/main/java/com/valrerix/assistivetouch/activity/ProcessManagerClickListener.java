/*
 * Stores the number of process names in ProcessConfigStore into the activity's lastCount, then
 * opens ProcessWhiteActivity; the count is taken before that screen opens, so it reflects the list
 * before any change made there.
 */
package com.valrerix.assistivetouch.activity;

import android.content.Intent;
import android.view.View;

import com.valrerix.assistivetouch.config.ProcessConfigStore;

final class ProcessManagerClickListener implements View.OnClickListener {

    final ProcessManagerActivity activity;

    ProcessManagerClickListener(ProcessManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        ProcessConfigStore store = new ProcessConfigStore(activity);
        activity.lastCount = store.getProcessNames().size();
        activity.startActivity(new Intent(this.activity, ProcessWhiteActivity.class));
    }
}
