/*
 * Starts a toggle for the group and position captured when the row was last bound.
 */
package com.valrerix.assistivetouch.adapter;

import android.app.ProgressDialog;
import android.view.View;

import com.valrerix.assistivetouch.R;
import com.valrerix.assistivetouch.model.GroupInfo;

final class BootstartToggleListener implements View.OnClickListener {
    final BootstartAdapter adapter;
    private final GroupInfo group;
    private final int position;

    BootstartToggleListener(BootstartAdapter adapter, GroupInfo group, int position) {
        this.adapter = adapter;
        this.group = group;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        // Selection and dialog are stored on the adapter before the thread starts, because
        // BootstartHandler reads selectedItem and selectedPosition and dismisses the dialog when
        // the result arrives.
        this.adapter.selectedItem = this.group;
        this.adapter.selectedPosition = this.position;
        this.adapter.progressDialog = ProgressDialog.show(this.adapter.context, null, this.adapter.context.getString(R.string.bootstart_app_manager_loading));
        new Thread(new BootstartToggleTask(this.adapter, this.group)).start();
    }
}
