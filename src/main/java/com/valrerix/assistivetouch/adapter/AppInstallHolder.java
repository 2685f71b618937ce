/*
 * Caches the views of one inflated install row so getView looks them up once per row, not on every
 * bind.
 */
package com.valrerix.assistivetouch.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class AppInstallHolder {
    final AppInstallAdapter adapter;
    ImageView icon;
    Button installButton;
    RelativeLayout layout;
    TextView nameView;
    TextView versionView;

    AppInstallHolder(AppInstallAdapter adapter) {
        this.adapter = adapter;
    }
}
