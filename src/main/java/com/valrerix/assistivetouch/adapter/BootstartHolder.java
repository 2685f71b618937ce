/*
 * Holds one row's views; header rows show only titleView and group rows only contentLayout, so
 * getView sets both visibilities on every bind.
 */
package com.valrerix.assistivetouch.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class BootstartHolder {
    final BootstartAdapter adapter;
    ImageView icon;
    LinearLayout contentLayout;
    RelativeLayout layout;
    TextView nameView;
    TextView titleView;
    Button toggleButton;

    BootstartHolder(BootstartAdapter adapter) {
        this.adapter = adapter;
    }
}
