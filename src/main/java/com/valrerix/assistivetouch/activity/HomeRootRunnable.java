/*
 * Runs RootUtils.remountSystem for the home activity and sends the result, autoboxed, as message 0
 * to activity.handler; HomePageHandler opens the root dialog only for result 2.
 */
package com.valrerix.assistivetouch.activity;

import android.os.Message;

import com.valrerix.assistivetouch.helper.RootUtils;

final class HomeRootRunnable implements Runnable {

    final HomePageActivity activity;

    HomeRootRunnable(HomePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        int isRoot = RootUtils.remountSystem(this.activity);
        Message msg = new Message();
        msg.what = 0;
        msg.obj = isRoot;
        activity.handler.sendMessage(msg);
    }
}
