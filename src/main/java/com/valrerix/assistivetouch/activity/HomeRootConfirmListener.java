/*
 * Root button of the dialog HomePageHandler opens: it launches the superuser app with the
 * handler's activity as context, then dismisses the dialog.
 */
package com.valrerix.assistivetouch.activity;

import android.view.View;

import com.valrerix.assistivetouch.custorm.CustomDialog;
import com.valrerix.assistivetouch.helper.RootUtils;

final class HomeRootConfirmListener implements View.OnClickListener {

    final HomePageHandler handler;

    private final CustomDialog dialog;

    HomeRootConfirmListener(HomePageHandler handler, CustomDialog dialog) {
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        RootUtils.launchSuperuserApp(handler.activity);
        dialog.dismiss();
    }
}
