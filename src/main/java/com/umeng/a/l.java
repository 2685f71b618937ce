/*
 * Package-private interface declaring one method that takes an Android Context.
 */
package com.umeng.a;

import android.content.Context;

interface l {
    void d(Context context);
}
