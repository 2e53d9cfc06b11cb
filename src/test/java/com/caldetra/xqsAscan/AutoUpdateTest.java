/*
 * Tests AutoUpdate and UpdateDialog against the TestSupport server, whose reply offers version 2.
 * One test lets the update download finish with a file that is not a package and expects it to be
 * refused. Another sets the installed version equal to the offer, then points the check at a path
 * with no service, and expects two toasts and no download. The last drives the dialog's buttons
 * and the back key.
 */
package com.caldetra.xqsAscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.caldetra.xqsAscan.update.AutoUpdate;
import com.caldetra.xqsAscan.update.UpdateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import server.TicketServer;

/** The update check at start (AutoUpdate), and UpdateDialog. */
@RunWith(RobolectricTestRunner.class)
public class AutoUpdateTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void newerVersionIsDownloadedAndAPackageSignedOtherwiseIsRefused() throws Exception {
        String base = TestSupport.startServer();
        Path notApk = Files.createTempFile("zjoy_scan", ".apk");
        Files.write(notApk, "not a package".getBytes());
        // TicketServer.packageFile picks the file the server sends for the package path; here it
        // holds plain bytes, not a valid package.
        TicketServer.packageFile = notApk;
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowDownloadManager dm = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        TestSupport.idleUntil(() -> dm.getRequestCount() == 1);
        long id = 0; // the host's first download id
        ShadowDownloadManager.ShadowRequest request = shadowOf(dm.getRequest(id));
        assertEquals(base + "/Update/zjoy_scan.apk", request.getUri().toString());

        // The host's download service fetches the package to the destination, then broadcasts its completion.
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            // The test does the download itself, fetching the URL into the request's destination,
            // because Robolectric's DownloadManager only records the request.
            Files.copy(in, new File(request.getDestination().getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The status is set before the broadcast so that a query for this id reports a finished
        // download.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        TestSupport.idleUntil(() -> ShadowToast.showedToast("安装包校验失败"));
        // After the refused package, the download status returns to UnKnow and the completion
        // receiver is unregistered, so no later completion broadcast is acted on.
        assertEquals(AutoUpdate.getInstance().UnKnow, AutoUpdate.getInstance().getDownloadStatus());
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
    }

    @Test
    public void sameVersionAndServerErrorAreReported() throws Exception {
        String base = TestSupport.startServer();
        // Raising the installed versionCode to 2 matches the server's offered version, so no
        // update is due.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        AutoUpdate au = AutoUpdate.getInstance();
        // AutoUpdate is a singleton; setmActivity gives it the screen it reports through.
        au.setmActivity(Robolectric.buildActivity(ReceiptDetailActivity.class).setup().get());
        au.StartWork();
        TestSupport.idleUntil(() -> ShadowToast.showedToast("已经是最新版本"));

        // Pointing this static URL at a path the server does not serve makes the check fail.
        Constants.CheckApkBaseUrl = base + "/ZZS200_HOST/NoSuchService.svc/rest/GetSystemInfo";
        au.StartWork();
        TestSupport.idleUntil(() -> ShadowToast.showedToast("请求自动更新失败"));
        // Neither the same-version run nor the failed run may queue a download.
        assertEquals(0, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void updateDialogShowsItsTextCallsItsListenersAndIgnoresBack() {
        UpdateDialog update = new UpdateDialog("修复检票记录上传", Robolectric.buildActivity(ReceiptDetailActivity.class).setup().get());
        // A two-slot array lets the lambdas record which button fired: index 0 for Update and 1
        // for Cancel.
        boolean[] clicked = new boolean[2];
        update.setUpdateListener(v -> clicked[0] = true);
        update.setCancelListener(v -> clicked[1] = true);
        update.ShowDialog();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("修复检票记录上传", ((TextView) shown.findViewById(R.id.updateDescribe)).getText().toString());
        shown.findViewById(R.id.Update).performClick();
        assertTrue(clicked[0] && !clicked[1]);
        shown.findViewById(R.id.Cancel).performClick();
        assertTrue(clicked[1]);
        // A full back press, down then up, must leave the dialog showing; CloseDialog is what
        // dismisses it.
        shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(shown.isShowing());
        update.CloseDialog();
        assertFalse(shown.isShowing());
    }
}
