/*
 * Builds a DeviceInfo for the home activity and calls its load when the runnable runs.
 */
package com.valrerix.assistivetouch.activity;

import com.valrerix.assistivetouch.helper.DeviceInfo;

final class HomeLoadRunnable implements Runnable {

    final HomePageActivity activity;

    HomeLoadRunnable(HomePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        new DeviceInfo(activity).load();
    }
}
