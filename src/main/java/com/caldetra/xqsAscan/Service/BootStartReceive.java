/*
 * Reacts to any broadcast it is registered for by logging, then starting the activity that this
 * package declares as its launcher, using the receiver's own context; the incoming intent is never
 * inspected.
 */
package com.caldetra.xqsAscan.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

public class BootStartReceive extends BroadcastReceiver {

    /**
     * Starts this app's own launch activity.
     */
    public void onReceive(Context context, Intent intent) {
        Log.e("demouser", "手机开启了");
        PackageManager packageManager = context.getPackageManager();
        //意图
        Intent intents = packageManager.getLaunchIntentForPackage(context.getPackageName());
        context.startActivity(intents);

    }
}
