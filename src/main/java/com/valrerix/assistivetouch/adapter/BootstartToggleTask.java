/*
 * Applies one group's switch through root and reports the outcome to the adapter. For each option
 * it makes sure USB debugging is on, asks RootUtils to set that option of the package, and then
 * restores debugging if this task switched it on. The result of each call is written to the
 * adapter's shared resultCode field. The empty message 0 then tells the adapter's handler to read
 * that field, so resultCode must be set before the message goes out.
 */
package com.valrerix.assistivetouch.adapter;

import android.content.ContentResolver;
import android.provider.Settings;

import com.valrerix.assistivetouch.helper.DebugLog;
import com.valrerix.assistivetouch.helper.RootUtils;
import com.valrerix.assistivetouch.model.GroupInfo;
import com.valrerix.assistivetouch.model.Option;

import java.util.List;

/**
 * Sets each option of the group to the opposite of the group's checked state, then posts message 0
 * to the adapter's handler.
 */
final class BootstartToggleTask implements Runnable {
    /**
     * Supplies the context for the settings lookup and receives both resultCode and the message 0.
     */
    final BootstartAdapter adapter;
    private final GroupInfo group;

    BootstartToggleTask(BootstartAdapter adapter, GroupInfo group) {
        this.adapter = adapter;
        this.group = group;
    }

    @Override
    public final void run() {
        // The adb setting is read again for every option, so debugging is switched on and off
        // around each call.
        for (Option item : (List<Option>) this.group.getItems()) {
            DebugLog.logInfo("debug", this.group.getPackageName() + "--" + item.getValue() + "---" + item.isEnabled());
            ContentResolver resolver = this.adapter.context.getContentResolver();
            boolean adbDebuggingState;
            try {
                // getInt without a default throws when the setting is missing; that is rethrown
                // unchecked, which leaves run before the handler message is sent.
                adbDebuggingState = 1 == Settings.Secure.getInt(resolver, "adb_enabled");
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
            // USB debugging is switched on temporarily and switched off again afterwards
            boolean resetDebuggingState = true;
            // Debugging is switched off afterwards only if it was off before and this task
            // switched it on.
            if (!adbDebuggingState) {
                // If switching on fails, the option is still attempted with debugging as it was,
                // and nothing is switched back afterwards.
                if (RootUtils.setAdbEnabled(resolver, true)) {
                    // Waits 1 s after switching debugging on. Switching it back off is followed by
                    // a 5 s wait.
                    RootUtils.sleepQuietly(1000L);
                } else {
                    resetDebuggingState = false;
                }
            } else {
                resetDebuggingState = false;
            }
            try {
                // The first failing option stops the loop, so the handler sees its result.
                this.adapter.resultCode = RootUtils.setPackageEnabled(!this.group.isChecked(), this.group.getPackageName(), item.getValue());
                // Any code other than 1 counts as failure; the break still passes through the
                // finally, so debugging is restored before the loop is left.
                if (this.adapter.resultCode != 1) break;
            } finally {
                if (resetDebuggingState) {
                    // Being in finally, this also runs when setPackageEnabled throws, so a
                    // temporary switch-on is undone on that path too.
                    RootUtils.setAdbEnabled(resolver, false);
                    RootUtils.sleepQuietly(5000L);
                }
            }
        }
        // With an empty option list this is still sent, and resultCode keeps its previous value.
        this.adapter.handler.sendEmptyMessage(0);
    }
}
