/*
 * Calls RootUtils.remountSystem and posts its int result, boxed, as message 0 to the manager's
 * BootStartHandler, which opens the root dialog only for result 2.
 */
package com.valrerix.assistivetouch.activity;

import android.os.Message;

import com.valrerix.assistivetouch.helper.RootUtils;

final class BootStartRootRunnable implements Runnable {

    final BootStartAppManager manager;

    BootStartRootRunnable(BootStartAppManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        int isRoot = RootUtils.remountSystem(this.manager);
        Message msg = new Message();
        msg.what = 0;
        msg.obj = Integer.valueOf(isRoot);
        manager.handler.sendMessage(msg);
    }
}
