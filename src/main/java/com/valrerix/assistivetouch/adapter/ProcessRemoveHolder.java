/*
 * Caches one row's views for ProcessRemoveAdapter so lookups happen once per inflated row.
 */
package com.valrerix.assistivetouch.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class ProcessRemoveHolder {
    final ProcessRemoveAdapter adapter;
    Button button;
    ImageView icon;
    RelativeLayout layout;
    TextView nameView;

    ProcessRemoveHolder(ProcessRemoveAdapter adapter) {
        this.adapter = adapter;
    }
}
