/*
 * Shows one toast per call; the two-argument form uses Toast.LENGTH_SHORT.
 */
package com.caldetra.xqsAscan.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showToast(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * duration goes to Toast.makeText unchanged.
     */
    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
