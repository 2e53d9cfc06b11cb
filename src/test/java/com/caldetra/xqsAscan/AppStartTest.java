package com.caldetra.xqsAscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.TextView;

import com.caldetra.xqsAscan.Service.CaptureService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1, the start: MyApplication, then the launcher MainActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsTabsTitleAndStartsScanner() throws Exception {
        TestSupport.startServer();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView title = main.findViewById(R.id.title);
        System.out.println("Screen: title=" + title.getText() + " tabs=" + main.scan.getText() + " | "
                + main.check.getText() + " | " + main.indentity.getText() + " | " + main.checkLog.getText());
        assertEquals("还未设置-请设置", title.getText().toString());
        assertTrue(main.scan.isSelected());
        assertEquals(CaptureService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
