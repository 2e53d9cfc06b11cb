/*
 * Sends system broadcasts to the app under Robolectric and checks what the receivers do. Boot
 * starts MainActivity and CaptureService. A connectivity change sets Constants.isConnect and
 * Constants.NetFail and shows a toast. A message posted to StartReceiver's handler marks a cached
 * check as uploaded. Each broadcast is followed by idling the main looper, because the receivers
 * run there.
 */
package com.caldetra.xqsAscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.caldetra.xqsAscan.Service.CaptureService;
import com.caldetra.xqsAscan.Service.StartReceiver;
import com.caldetra.xqsAscan.bean.CheckResult;
import com.caldetra.xqsAscan.bean.TicketCheckCacheInfo;
import com.caldetra.xqsAscan.database.MyDataBaseDao;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The receivers: BootStartReceive and StartReceiver at boot, StartReceiver on connectivity. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bootStartsTheLaunchScreenAndTheScannerService() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The started activity and the started service come from separate queues, so each is
        // checked on its own.
        assertEquals(CaptureService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Builds a NetworkInfo of the given type for ShadowConnectivityManager, connected when up is
     * true and disconnected otherwise.
     */
    private static NetworkInfo net(int type, boolean up) {
        return ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void connectivityBroadcastSetsTheFlagsBothWays() {
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Mobile and Wi-Fi are both set down so that no network is reported, which should give the
        // 网络不可用 toast with isConnect false and NetFail true.
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, net(ConnectivityManager.TYPE_MOBILE, false));
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, net(ConnectivityManager.TYPE_WIFI, false));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
        assertFalse(Constants.isConnect);
        assertTrue(Constants.NetFail);

        // Bringing Wi-Fi alone back up is enough for the 网络正常 toast and for both flags to flip the
        // other way.
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, net(ConnectivityManager.TYPE_WIFI, true));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络正常", ShadowToast.getTextOfLatestToast());
        assertTrue(Constants.isConnect);
        assertFalse(Constants.NetFail);
    }

    @Test
    public void checkResultOnTheReceiversHandlerMarksTheCachedCheckUploaded() {
        TicketCheckCacheInfo cached = new TicketCheckCacheInfo();
        cached.TicketCode = "T1001";
        cached.UplodaStatus = "False";
        // A check cached as not uploaded ("False") is the record the handler message should
        // change.
        MyDataBaseDao.getInstance(app).add(cached);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver is taken as the first one registered for the connectivity action, and is
        // cast to StartReceiver.
        StartReceiver receiver = (StartReceiver) shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).get(0);
        CheckResult result = new Gson().fromJson("{\"tb_w_ticketcheckdetail\":{\"TicketNO\":\"T1001\"}}", CheckResult.class);
        // The message carries what 105 and a CheckResult parsed from JSON whose ticket detail
        // names T1001, the cached code.
        receiver.handler.obtainMessage(105, result).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        // Check looks the record up by its code; its status must now read True.
        assertEquals("True", MyDataBaseDao.getInstance(app).Check("T1001").get(0).UplodaStatus);
    }
}
