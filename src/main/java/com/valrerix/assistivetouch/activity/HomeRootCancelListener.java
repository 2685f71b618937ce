/*
 * Cancel button of the root dialog that HomePageHandler opens; it dismisses the dialog and takes
 * no other action.
 */
package com.valrerix.assistivetouch.activity;

import android.view.View;

import com.valrerix.assistivetouch.custorm.CustomDialog;

final class HomeRootCancelListener implements View.OnClickListener {

    final HomePageHandler handler;

    private final CustomDialog dialog;

    HomeRootCancelListener(HomePageHandler handler, CustomDialog dialog) {
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
