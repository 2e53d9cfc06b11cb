/*
 * On boot, starts CaptureService, or SDLguiActivity through startService on models whose name
 * contains "mipi". On every broadcast it checks mobile and Wi-Fi connectivity, shows a toast and
 * sets the shared flags Constants.isConnect and Constants.NetFail. The handler passes the ticket
 * number from a message-105 CheckResult to the DAO. It uses the dao assigned in onReceive, so
 * onReceive must run before such a message is handled.
 */
package com.caldetra.xqsAscan.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zebra.sdl.SDLguiActivity;
import com.caldetra.xqsAscan.Constants;
import com.caldetra.xqsAscan.bean.CheckResult;
import com.caldetra.xqsAscan.database.MyDataBaseDao;

public class StartReceiver extends BroadcastReceiver {

    ConnectivityManager conn;
    private MyDataBaseDao dao;
    private SharedPreferences sp;
    public static int times = 0;
    public static int count = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        dao = MyDataBaseDao.getInstance(context);
        // Broadcasts other than boot-completed skip the start step but still run the connectivity
        // check below.
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            if (Build.MODEL.contains("mipi")) {
                Intent _intent = new Intent(context, SDLguiActivity.class);
                _intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startService(_intent);
            }else {
                Intent _intent = new Intent(context, CaptureService.class);
                _intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startService(_intent);
            }
        }

        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // The device counts as offline only when neither the mobile nor the Wi-Fi entry exists and
        // is connected; either one connected is enough.
        if (!(mobNetInfo != null && mobNetInfo.isConnected()) && !(wifiNetInfo != null && wifiNetInfo.isConnected())) {
            // 当前网络不可用
            Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
            Constants.isConnect = false;
            // NetFail records that the network went down and stays true until a later broadcast
            // finds a connection.
            Constants.NetFail = true;
        } else {
            Toast.makeText(context, "网络正常", Toast.LENGTH_SHORT).show();
            Constants.isConnect = true;
            if (Constants.NetFail) {
                Constants.NetFail = false;
            }
        }
    }

    private Context context;

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only messages whose what is 105 are handled. Nothing is updated when the detail or
            // its TicketNO is null.
            if (msg.what == 105) {
                CheckResult result = ((CheckResult) msg.obj);
                if (result.tb_w_ticketcheckdetail != null) {
                    String ticNo = result.tb_w_ticketcheckdetail.TicketNO;
                    if (ticNo != null)
                        dao.Update(ticNo);
                }
            }
        }
    };
}
