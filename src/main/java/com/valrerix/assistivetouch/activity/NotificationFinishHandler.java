/*
 * Overrides dispatchMessage, so normal dispatch runs first, and then a message with what 1
 * finishes the ATNotification; other messages get only the normal dispatch.
 */
package com.valrerix.assistivetouch.activity;

import android.os.Handler;
import android.os.Message;

final class NotificationFinishHandler extends Handler {

    final ATNotification notification;

    NotificationFinishHandler(ATNotification notification) {
        super();
        this.notification = notification;
    }

    @Override
    public final void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what) {
            case 1:
                this.notification.finish();
                break;
            default:
                break;
        }
    }

}
