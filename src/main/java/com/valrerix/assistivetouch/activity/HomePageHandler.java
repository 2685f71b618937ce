package com.valrerix.assistivetouch.activity;

import android.os.Handler;
import android.os.Message;

import com.valrerix.assistivetouch.R;
import com.valrerix.assistivetouch.custorm.CustomDialog;

/**
 * Acts on the remount result that HomeRootRunnable posts as message 0.
 */
final class HomePageHandler extends Handler {

    final HomePageActivity activity;

    HomePageHandler(HomePageActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                // obj holds the result as an Integer. Only 2 opens the root dialog, and only while
                // the screen is not finishing; 0, 1 and other values are ignored.
                int isRoot = ((Integer) msg.obj).intValue();
                if (isRoot == 2 && !activity.isFinishing()) {
                    CustomDialog dialog = new CustomDialog(activity);
                    dialog.reset();
                    dialog.setPositiveButton(R.string.dialog_button_root,
                            new HomeRootConfirmListener(this, dialog));
                    dialog.setNegativeButton(R.string.dialog_button_cancel,
                            new HomeRootCancelListener(this, dialog));
                    dialog.show();
                }
                break;
            default:
                break;
        }

    }
}
