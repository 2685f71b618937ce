/*
 * Click listener for one row of the APK list: it stores the row in the adapter and starts an
 * ACTION_VIEW intent on the file, which the package installer handles.
 */
package com.valrerix.assistivetouch.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.valrerix.assistivetouch.model.AppInfo;

import java.io.File;

/**
 * Opens the system installer for the APK of one row.
 */
final class InstallClickListener implements View.OnClickListener {
    final AppInstallAdapter adapter;
    private final AppInfo item;

    InstallClickListener(AppInstallAdapter adapter, AppInfo app) {
        this.adapter = adapter;
        this.item = app;
    }

    @Override
    public final void onClick(View v) {
        // Recorded first, so the activity can check the package when the installer returns.
        this.adapter.selectedItem = this.item;
        // For archives the package name field holds the APK's path.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Uri.fromFile gives a file URI; the APK MIME type is what routes the intent to the
        // installer.
        intent.setDataAndType(Uri.fromFile(new File(this.item.getPackageName())), "application/vnd.android.package-archive");
        this.adapter.context.startActivity(intent);
    }
}
