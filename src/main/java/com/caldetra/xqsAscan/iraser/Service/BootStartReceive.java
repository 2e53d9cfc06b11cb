package com.caldetra.xqsAscan.iraser.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class BootStartReceive extends BroadcastReceiver {
	
	public BootStartReceive() {
		super();
	}

	@Override
    public void onReceive(Context context, Intent intent)
	{
         //启动本应用的启动Activity
		 PackageManager pm = context.getPackageManager();
		 // This package's launch Intent, which is null if it has no launcher Activity.
		 Intent it = pm.getLaunchIntentForPackage(context.getPackageName());
	
	     context.startActivity(it);

	}

}
