// Stand-in for the scan engine SDK's SDLguiActivity, the service that drives the scan engine on
// models named "mipi". The engine is a device that is not here: the service runs and a decode
// request has no engine to go to.
package com.zebra.sdl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SDLguiActivity extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void doDecode() {
    }
}
