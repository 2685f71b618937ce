/*
 * Root button of the dialog BootStartHandler opens: it launches the superuser app with the
 * BootStartAppManager as context, then dismisses the dialog.
 */
package com.valrerix.assistivetouch.activity;

import android.view.View;

import com.valrerix.assistivetouch.custorm.CustomDialog;
import com.valrerix.assistivetouch.helper.RootUtils;

final class RootConfirmListener implements View.OnClickListener {

    final BootStartHandler handler;

    private final CustomDialog dialog;

    RootConfirmListener(BootStartHandler handler, CustomDialog dialog) {
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        RootUtils.launchSuperuserApp(handler.manager);
        dialog.dismiss();
    }
}
