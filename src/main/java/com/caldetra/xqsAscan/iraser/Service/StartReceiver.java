/*
 * Handles received broadcasts. On boot-completed it starts CaptureService. For every broadcast it
 * checks mobile and wifi state, sets Constants.isConnect and NetFail, and shows a toast. upLoad
 * resends cached ticket checks through MainActivity.TicketCheck and posts codes 101 to 104 to
 * handler when it stops early. handler marks a ticket updated in dao on code 105. upLoad reads the
 * dao, sp and conn fields.
 */
package com.caldetra.xqsAscan.iraser.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.caldetra.xqsAscan.Constants;
import com.caldetra.xqsAscan.MainActivity;
import com.caldetra.xqsAscan.Service.CaptureService;
import com.caldetra.xqsAscan.bean.CheckResult;
import com.caldetra.xqsAscan.bean.TicketCheckCacheInfo;
import com.caldetra.xqsAscan.database.MyDataBaseDao;

import java.util.ArrayList;

public class StartReceiver extends BroadcastReceiver {

    private MyDataBaseDao dao;
    private Context context;
    private SharedPreferences sp;
    ConnectivityManager conn;
    /**
     * Static counter written to the log on boot.
     */
    public static int  count  = 0;

    /**
     * 收到开机广播时启动CaptureService，并根据网络状态更新连接标志
     */
    @Override
    public void onReceive(Context context, Intent intent){
        // Fetched on each broadcast; upLoad and handler rely on this field.
        dao = MyDataBaseDao.getInstance(context);
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            Intent capture = new Intent(context, CaptureService.class);
            // A service start does not use this activity flag.
            capture.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startService(capture);
            Log.d("-----count---------","第"+count+"\n");
        }
        ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Offline only when neither mobile nor wifi is connected; a null NetworkInfo counts as
        // disconnected.
        if( (gprs == null || !gprs.isConnected()) && (wifi == null || !wifi.isConnected()) )
        {
            Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
            Constants.isConnect = false;
            Constants.NetFail = true;
        }
        else{
            Toast.makeText(context, "网络正常", Toast.LENGTH_SHORT).show();
            Constants.isConnect=true;
            // NetFail is set when the network is lost and cleared once it is back.
            if (Constants.NetFail){
                Constants.NetFail = false;
            }
        }

    }

    private void upLoad() {
        ArrayList<TicketCheckCacheInfo> upCount;
        // Entries matched by "False" are the ones resent; an empty result posts 101, and a missing
        // DeptCode posts 102.
        upCount = dao.Query("False");
        int len = upCount.size();
        if(len == 0){
            handler.sendEmptyMessage(101);
            return;
        }
        String OrgCode = sp.getString(Constants.DeptCode, "");
        if (OrgCode.equals("")){
            handler.sendEmptyMessage(102);
            return;
        }
        for (int i = 0 ; i < len ; i++) {
            // Network state is checked again before each entry, and the first loss stops the loop.
            // For example, with five cached entries and the network lost before the third, only
            // two are resent.
            NetworkInfo info = conn.getActiveNetworkInfo();
            if (info == null){
                handler.sendEmptyMessage(103);
                break;
            }
            if (!info.isConnected()){
                handler.sendEmptyMessage(104);
                break;
            }
            TicketCheckCacheInfo number = upCount.get(i);
            String TicketCode = number.TicketCode;
            int type = number.type;
            new MainActivity().TicketCheck(TicketCode,type,false);

        }
        // Reached after a break as well, but not after the early returns.
        dao.Close();
    }

    public static int times = 0;


    /**
     * Bound to the looper of the thread that creates the receiver. Only 105, carrying a
     * CheckResult, is handled, and other codes are ignored.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 105:
                    CheckResult result = (CheckResult) msg.obj;
                    String TicketCode = result.getTicketNo();
                    // A result without a ticket number leaves the database unchanged.
                    if (null != TicketCode)
                        dao.Update(TicketCode);
                    break;
            }
        }
    };
}
