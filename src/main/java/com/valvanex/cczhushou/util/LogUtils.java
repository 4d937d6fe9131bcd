/*
 * Logs errors under a single tag, but only while HttpUrl.isDebug is set; String.valueOf prints a
 * null message as null.
 */
package com.valvanex.cczhushou.util;

import android.util.Log;

import com.valvanex.cczhushou.network.HttpUrl;

public class LogUtils {
    private static final String TAG = "cczhushou";

    public static void e(String msg) {
        if (HttpUrl.isDebug) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
