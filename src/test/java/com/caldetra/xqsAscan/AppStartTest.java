/*
 * Starts the app under Robolectric against the server TestSupport starts, and checks the
 * launcher's first start: the default title, the selected scan tab, the scanner service started, a
 * receiver for the scan action registered, and the update package download queued.
 */
package com.caldetra.xqsAscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.widget.TextView;

import com.caldetra.xqsAscan.Service.CaptureService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

/** The start: MyApplication, then the launcher MainActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsTabsTitleAndStartsScanner() throws Exception {
        String base = TestSupport.startServer();
        Application app = RuntimeEnvironment.getApplication();
        // The application must be MyApplication, whose onCreate runs RequestManager.init, so the
        // request queue exists before the activity's requests.
        assertTrue(app instanceof MyApplication);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView title = main.findViewById(R.id.title);
        System.out.println("Screen: title=" + title.getText() + " tabs=" + main.scan.getText() + " | "
                + main.check.getText() + " | " + main.indentity.getText() + " | " + main.checkLog.getText());
        // With no station saved, the title shows this prompt text.
        assertEquals("还未设置-请设置", title.getText().toString());
        assertTrue(main.scan.isSelected());
        assertEquals(CaptureService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // A receiver for the com.zkc.scancode action must be registered by the end of start-up.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.getIntentFilter().hasAction("com.zkc.scancode")));
        // the update check (Constants.CheckApkBaseUrl) finds version 2 > 1 and downloads its package
        ShadowDownloadManager downloads = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
        // The update check runs through asynchronous requests, so the test idles until exactly one
        // download is queued.
        TestSupport.idleUntil(() -> downloads.getRequestCount() == 1);
        assertEquals(base + "/Update/zjoy_scan.apk", shadowOf(downloads.getRequest(0)).getUri().toString());
    }
}
