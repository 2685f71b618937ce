/*
 * Passes the app's name to ProcessConfigStore.removeProcess, then drops the row from the adapter's
 * list and refreshes the view.
 */
package com.valrerix.assistivetouch.adapter;

import android.view.View;

import com.valrerix.assistivetouch.config.ProcessConfigStore;
import com.valrerix.assistivetouch.model.ItemInfo;

final class ProcessRemoveListener implements View.OnClickListener {
    final ProcessRemoveAdapter adapter;
    private final ItemInfo item;
    private final int position;

    ProcessRemoveListener(ProcessRemoveAdapter adapter, ItemInfo app, int position) {
        this.adapter = adapter;
        this.item = app;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        new ProcessConfigStore(this.adapter.context).removeProcess(this.item.getName());
        // An int argument selects List.remove(int), so the row is removed by its index from the
        // last bind, not by equality.
        this.adapter.items.remove(this.position);
        this.adapter.notifyDataSetChanged();
    }
}
