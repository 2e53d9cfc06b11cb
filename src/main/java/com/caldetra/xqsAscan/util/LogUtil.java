package com.caldetra.xqsAscan.util;

import android.util.Log;

/**
 * The app's log lines, all under one tag.
 */
public class LogUtil {

    private static final String TAG = "xqsAscan";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
