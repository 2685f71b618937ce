/*
 * Caches one uninstall row's views so getView looks them up once per inflated row.
 */
package com.valrerix.assistivetouch.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class AppUninstallHolder {
    final AppUninstallAdapter adapter;
    ImageView icon;
    RelativeLayout layout;
    TextView nameView;
    Button uninstallButton;
    TextView versionView;

    AppUninstallHolder(AppUninstallAdapter adapter) {
        this.adapter = adapter;
    }
}
