package com.caldetra.xqsAscan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import server.TicketServer;

/** Shared by the tests: the stand-in server on a free loopback port, the saved settings, the host's media info. */
public final class TestSupport {
    private static HttpServer server;

    private TestSupport() {
    }

    /** Starts the stand-in server once per JVM and points every address setting at it. */
    public static String startServer() throws Exception {
        if (server == null) {
            server = TicketServer.start(0, Paths.get("stubs/server/data.txt"));
        }
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        Constants.CheckApkBaseUrl = base + "/ZZS200_HOST/SysManager.svc/rest/GetSystemInfo?sysKey=SOAS_SYS_PHONECHECK";
        Constants.UpdateApkUrl = base + "/Update/zjoy_scan.apk";
        Constants.IdReaderServerIp = "127.0.0.1";
        Constants.IdReaderServerPort = server.getAddress().getPort();
        return base;
    }

    /** Saves a station and the device settings as StationSettingActivity.Save does, with the server address ending in '/'. */
    public static void saveStation(Context context) throws Exception {
        context.getSharedPreferences(Constants.SettingInfo, Context.MODE_PRIVATE).edit()
                .putString(Constants.Service_IP, startServer() + "/")
                .putString(Constants.StationSetting, "青石山-东门检票口")
                .putString(Constants.DeptCode, "D01")
                .putString(Constants.PHONE_IP, "10.0.0.5")
                .putString(Constants.DeviceIp, "10.0.0.5")
                .putString(Constants.EquipName, "gate1")
                .putString(Constants.EquipRecordID, "E1")
                .commit();
    }

    /** Robolectric's MediaPlayer plays a resource only when the host knows its media info. */
    public static void addSounds(Context context) throws Exception {
        for (Field f : R.raw.class.getFields()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                    + context.getPackageName() + "/" + f.getInt(null)), new ShadowMediaPlayer.MediaInfo(200, 0));
        }
    }

    /** Runs the main looper until the condition holds (Volley delivers replies there), or fails after 10 s. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            Thread.sleep(20);
        }
    }

    /** The first view under root showing this text (buttons wired by android:onClick have no id), or null. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = withText(((ViewGroup) root).getChildAt(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** The text a TextView of the activity shows. */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
