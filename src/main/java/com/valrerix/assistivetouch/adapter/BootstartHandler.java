/*
 * On success, flips the selected group's checked flag and every Option in it and lowers the count
 * of the section the group leaves. It then removes the group's row, removes that section's header
 * if the section is now empty, and re-inserts the group with addItem, which raises the other count
 * and adds a header when needed. On failure it shows an error toast and leaves the list unchanged.
 * The progress dialog is dismissed in both cases.
 */
package com.valrerix.assistivetouch.adapter;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.valrerix.assistivetouch.R;
import com.valrerix.assistivetouch.model.Option;

import java.util.List;

/**
 * Applies the result of one boot-start toggle on the adapter's thread, after BootstartToggleTask
 * finishes.
 */
final class BootstartHandler extends Handler {
    final BootstartAdapter adapter;

    BootstartHandler(BootstartAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Only message 0 is handled. BootstartToggleTask sends it once, after all options are
        // processed.
        switch (msg.what) {
            case 0:
                this.adapter.progressDialog.dismiss();
                if (this.adapter.resultCode == 1) {
                    if (this.adapter.selectedItem.isChecked()) {
                        this.adapter.selectedItem.setChecked(false);
                        for (Option item : (List<Option>) this.adapter.selectedItem.getItems()) {
                            item.setEnabled(false);
                        }
                        this.adapter.enabledCount = this.adapter.enabledCount - 1;
                    } else {
                        this.adapter.selectedItem.setChecked(true);
                        for (Option item : (List<Option>) this.adapter.selectedItem.getItems()) {
                            item.setEnabled(true);
                        }
                        this.adapter.disabledCount = this.adapter.disabledCount - 1;
                    }
                    // The row goes first so the header checks see the list without it;
                    // selectedPosition must still point at the group, so the list must not change
                    // between the click and this message.
                    this.adapter.items.remove(this.adapter.selectedPosition);
                    // Only one count fell, so at most one header is removed. Example: [enabled
                    // header, B, disabled header, C] with B disabled: enabledCount becomes 0, B
                    // and the header at 0 are removed, and addItem appends B, giving [disabled
                    // header, C, B].
                    if (this.adapter.enabledCount == 0 && !this.adapter.enabledHeaderMissing) {
                        this.adapter.items.remove(0);
                        this.adapter.enabledHeaderMissing = true;
                    } else if (this.adapter.disabledCount == 0 && !this.adapter.disabledHeaderMissing) {
                        // The disabled header follows the enabled header and groups (index 3 with
                        // enabledCount 2), or is at 0 when there is no enabled header.
                        if (this.adapter.items.size() > this.adapter.enabledCount + 1) {
                            this.adapter.items.remove(this.adapter.enabledCount + 1);
                        } else {
                            this.adapter.items.remove(this.adapter.enabledCount);
                        }
                        this.adapter.disabledHeaderMissing = true;
                    }
                    this.adapter.addItem(this.adapter.selectedItem);
                    Toast.makeText(this.adapter.context, R.string.bootstart_app_manager_exec_successed, Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(this.adapter.context, R.string.bootstart_app_manager_exec_error, Toast.LENGTH_SHORT).show();
                return;
            default:
                return;
        }
    }
}
