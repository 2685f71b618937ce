package com.valrerix.assistivetouch.activity;

import android.os.Handler;
import android.os.Message;

import com.valrerix.assistivetouch.R;
import com.valrerix.assistivetouch.custorm.CustomDialog;

/**
 * Acts on the remount result that BootStartRootRunnable posts as message 0. It runs on the looper
 * of the thread that created it.
 */
final class BootStartHandler extends Handler  {

    final BootStartAppManager manager;

    BootStartHandler(BootStartAppManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                // obj holds the remount result as an Integer. Only 2 opens the root dialog, and
                // only while the screen is not destroyed; 0, 1 and other values do nothing.
                int isRoot = ((Integer) msg.obj).intValue();
                if (isRoot == 2 && !this.manager.destroyed) {
                    CustomDialog dialog = new CustomDialog(this.manager);
                    dialog.reset();
                    dialog.setPositiveButton(R.string.dialog_button_root,
                            new RootConfirmListener(this, dialog));
                    dialog.setNegativeButton(R.string.dialog_button_cancel,
                            new RootCancelListener(this, dialog));
                    dialog.show();
                }

                break;
            default:
                break;
        }
    }

}
