/*
 * Reports whether the external storage state is exactly "mounted".
 */
package com.valrerix.assistivetouch.helper;

import android.os.Environment;

public final class StorageUtils
{
    public static boolean isExternalStorageMounted()
    {
        return Environment.getExternalStorageState().equals("mounted");
    }

}
