/*
 * Handles an uninstall tap: marks the app as the adapter's selected item, then asks the system to
 * delete its package.
 */
package com.valrerix.assistivetouch.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.valrerix.assistivetouch.helper.StringConcat;
import com.valrerix.assistivetouch.model.ItemInfo;

final class UninstallClickListener implements View.OnClickListener {
    final AppUninstallAdapter adapter;
    private final ItemInfo item;

    UninstallClickListener(AppUninstallAdapter adapter, ItemInfo app) {
        this.adapter = adapter;
        this.item = app;
    }

    @Override
    public final void onClick(View v) {
        this.adapter.selectedItem = this.item;
        Context context = this.adapter.context;
        // The URI joins the "package:" prefix and the item's name; this row stays in the list, as
        // only the adapter's removeItem takes it out.
        Uri packageURI = Uri.parse(StringConcat.concat("package:", this.item.getName()));
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        context.startActivity(uninstallIntent);
    }
}
