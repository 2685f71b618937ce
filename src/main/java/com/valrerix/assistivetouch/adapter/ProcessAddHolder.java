/*
 * Caches one row's views for ProcessAddAdapter so they are looked up once per inflated row.
 */
package com.valrerix.assistivetouch.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class ProcessAddHolder {
    final ProcessAddAdapter adapter;
    Button button;
    ImageView icon;
    RelativeLayout layout;
    TextView nameView;

    ProcessAddHolder(ProcessAddAdapter adapter) {
        this.adapter = adapter;
    }
}
