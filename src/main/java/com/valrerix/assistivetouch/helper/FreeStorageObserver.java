/*
 * Completion callback passed by CacheManager.freeStorage; it ignores the package name and the
 * success flag.
 */
package com.valrerix.assistivetouch.helper;

import android.content.pm.IPackageDataObserver;

final class FreeStorageObserver extends IPackageDataObserver.Stub {
    @Override
    public final void onRemoveCompleted(String packageName, boolean succeded) {
    }
}
