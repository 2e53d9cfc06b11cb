/*
 * Drives SettingActivity against a local HTTP server from TestSupport, with checks cached in
 * MyDataBaseDao as rows whose UplodaStatus is False. Tapping Upload shows a popup with a
 * RoundProgressBar. When the server accepts, the rows turn True and the popup offers UpOk, which
 * sets the upload icon back from its red form. If nothing is cached or the server cannot be
 * reached, the popup shows a message instead, and Again retries. The update test serves a file
 * that is not a package and expects it to be refused and removed.
 */
package com.caldetra.xqsAscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caldetra.xqsAscan.bean.TicketCheckCacheInfo;
import com.caldetra.xqsAscan.database.MyDataBaseDao;
import com.caldetra.xqsAscan.view.RoundProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import server.TicketServer;

/** The settings screen: upload of cached checks through UplodaTool, Update, ShowVersion, SettingCheck. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    private Application app;
    private MyDataBaseDao dao;
    private SettingActivity act;

    /** Saves the station, caches the given checks as not uploaded and opens the settings screen. */
    private void open(String... tickets) throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupport.saveStation(app);
        Constants.NetAddress = TestSupport.startServer() + "/"; // as MainActivity sets it from Service_IP at start
        dao = MyDataBaseDao.getInstance(app);
        dao.deleteAll(); // the cache outlives a test method in this JVM
        for (String t : tickets) {
            cache(t);
        }
        act = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private void cache(String ticket) {
        TicketCheckCacheInfo info = new TicketCheckCacheInfo();
        info.TicketCode = ticket;
        info.StationCode = "D01";
        // The status is the string False, which is the key dao.Query uses to find rows still
        // waiting for upload.
        info.UplodaStatus = "False";
        info.type = 1;
        dao.add(info);
    }

    private View popupView(int id) {
        PopupWindow p = shadowOf(app).getLatestPopupWindow();
        // Returns null while no popup is showing, so idleUntil can wait for a given view in the
        // newest popup.
        return p != null && p.isShowing() ? p.getContentView().findViewById(id) : null;
    }

    private void click(String text) {
        // Clicks the view that TestSupport.withText finds by this text under the decor view.
        TestSupport.withText(act.getWindow().getDecorView(), text).performClick();
    }

    @Test
    public void uploadsWaitingChecksWithRingThenShowsVersionAndOpensStation() throws Exception {
        open("T1001", "T1002");
        ImageView icon = act.findViewById(R.id.showData);
        // Two waiting rows make the icon the red upload drawable; after the upload it is the plain
        // one.
        assertEquals(R.drawable.upload_red, shadowOf(icon.getDrawable()).getCreatedFromResId());
        act.findViewById(R.id.Upload).performClick();
        assertTrue(popupView(R.id.progressBar1) instanceof RoundProgressBar);
        TestSupport.idleUntil(() -> popupView(R.id.UpOk) != null);
        // Both rows are now marked True, and none is left False.
        assertEquals(0, dao.Query("False").size());
        assertEquals(2, dao.Query("True").size());
        popupView(R.id.UpOk).performClick();
        assertEquals(R.drawable.upload, shadowOf(icon.getDrawable()).getCreatedFromResId());

        click("版本信息");
        assertEquals("当前版本号名称是1.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        act.findViewById(R.id.SettingCheck).performClick();
        assertEquals(StationSettingActivity.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void uploadSaysNothingWaitsFailsWhileServerDownAndAgainRetries() throws Exception {
        open();
        act.findViewById(R.id.Upload).performClick();
        TestSupport.idleUntil(() -> popupView(R.id.showText) != null);
        assertEquals("没有需要上传的检票数据", ((TextView) popupView(R.id.showText)).getText().toString());
        popupView(R.id.Last).performClick();

        cache("T1008");
        int closedPort;
        // Binding port 0 gets a free port, and closing the socket leaves nothing listening there,
        // so the upload cannot connect.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        String live = Constants.NetAddress;
        // The upload reads Constants.NetAddress when it runs. This attempt uses the closed port,
        // and the retry below succeeds once the live address is put back.
        Constants.NetAddress = "http://127.0.0.1:" + closedPort + "/";
        act.findViewById(R.id.Upload).performClick();
        assertTrue(popupView(R.id.progressBar1) != null);
        TestSupport.idleUntil(() -> popupView(R.id.showText) != null);
        assertEquals("上传失败，请检查网络后重试", ((TextView) popupView(R.id.showText)).getText().toString());
        // A failed upload leaves the cached row unsent.
        assertEquals(1, dao.Query("False").size());

        Constants.NetAddress = live;
        popupView(R.id.Again).performClick();
        TestSupport.idleUntil(() -> popupView(R.id.UpOk) != null);
        assertEquals(0, dao.Query("False").size());
    }

    @Test
    public void updateRefusesAndDeletesAFileThatIsNotThisAppsSignedPackage() throws Exception {
        open();
        Path notApk = Files.createTempFile("zjoy_scan", ".apk");
        // The file holds plain text, so it cannot pass as the app's signed package.
        Files.write(notApk, "not a package".getBytes());
        TicketServer.packageFile = notApk;
        click("下载更新");
        TestSupport.idleUntil(() -> ShadowToast.showedToast("下载失败"));
        // After the failure toast, no apk is left in external storage, the download dialog is
        // closed, and no installer activity has been started.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "zjoy_scan.apk").exists());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shadowOf(act).getNextStartedActivity() == null);
    }
}
