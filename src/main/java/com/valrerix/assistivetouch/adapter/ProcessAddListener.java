/*
 * Passes the app's name to ProcessConfigStore.addProcess, then removes the row from the adapter's
 * list and refreshes the view.
 */
package com.valrerix.assistivetouch.adapter;

import android.view.View;

import com.valrerix.assistivetouch.config.ProcessConfigStore;
import com.valrerix.assistivetouch.model.ItemInfo;

final class ProcessAddListener implements View.OnClickListener {
    final ProcessAddAdapter adapter;
    private final ItemInfo item;
    private final int position;

    ProcessAddListener(ProcessAddAdapter adapter, ItemInfo app, int position) {
        this.adapter = adapter;
        this.item = app;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        new ProcessConfigStore(this.adapter.context).addProcess(this.item.getName());
        // An int argument selects List.remove(int), so this removes by index, using the position
        // from the last bind.
        this.adapter.items.remove(this.position);
        this.adapter.notifyDataSetChanged();
    }
}
