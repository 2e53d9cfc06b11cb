/*
 * Triggers one decode per broadcast: through SDLguiActivity.doDecode on models whose name contains
 * "mipi", otherwise through CaptureService.openScan, which needs CaptureService created first.
 */
package com.caldetra.xqsAscan.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zebra.sdl.SDLguiActivity;

public class RemoteControlReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
            if (Build.MODEL.contains("mipi")) {
                SDLguiActivity.doDecode();
            }else {
                CaptureService.openScan();
            }
    }
}
