/*
 * Cancel button of the root dialog BootStartHandler opens; it only dismisses the dialog and leaves
 * the screen as it was.
 */
package com.valrerix.assistivetouch.activity;

import android.view.View;

import com.valrerix.assistivetouch.custorm.CustomDialog;

final class RootCancelListener implements View.OnClickListener {

    final BootStartHandler handler;

    private final CustomDialog dialog;

    RootCancelListener(BootStartHandler handler, CustomDialog dialog) {
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
