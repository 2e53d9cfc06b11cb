/*
 * Tests MainActivity's number, identity and log tabs, starting connected in the same way as
 * ScanTest and counting sounds through the MediaPlayer create listener. type picks a number-kind
 * radio, fills InputTicketCode, presses Check and then runs the looper. The phone and ID number
 * rules are checked directly on DateUtil. The identity test starts a Python card-reader script on
 * a linked device path saved in the serial port preferences. The log test makes ten card checks
 * and one scan, then reads the log list.
 */
package com.caldetra.xqsAscan;

import static com.caldetra.xqsAscan.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caldetra.xqsAscan.util.DateUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;

/** The number, identity and log tabs of the launcher, and the number rules. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    /**
     * Counts the MediaPlayer instances made in this test; the log test uses it to know that each
     * check has finished.
     */
    private int sounds;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupport.saveStation(app);
        TestSupport.addSounds(app);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds++);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.idleUntil(() -> Constants.isConnect);
    }


    private static String rowText(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void type(MainActivity main, int radio, String number) {
        // The looper is idled after Check, so any toast or posted work from it is done before the
        // test asserts.
        main.findViewById(radio).performClick();
        ((TextView) main.findViewById(R.id.InputTicketCode)).setText(number);
        main.findViewById(R.id.Check).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void numberTabChecksTicketAndRefusesBadNumbersLocally() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.check.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(main, R.id.ticketNum, "T1001");
        TestSupport.idleUntil(() -> main.findViewById(R.id.TicketName) != null);
        assertEquals("T1001", text(main, R.id.TicketName));
        assertEquals("3", text(main, R.id.PeopleNum));
        // A ticket looked up by number shows no icon row.
        assertEquals(View.GONE, main.findViewById(R.id.iconParent).getVisibility());

        // Constants.count must be the same after the three bad numbers, so none of them got past
        // the local checks.
        int sent = Constants.count;
        type(main, R.id.phoneNum, "12800138000");
        assertEquals("请检查输入的手机号!", ShadowToast.getTextOfLatestToast());
        // This differs from the valid 110101199001011237 only in its last digit, the check digit.
        type(main, R.id.cerNum, "110101199001011235");
        assertEquals("请检查输入的身份证号!", ShadowToast.getTextOfLatestToast());
        type(main, R.id.cerNum, "");
        assertEquals("请输入编号!", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, Constants.count);
    }

    @Test
    public void phoneAndIdNumberRules() {
        assertTrue(DateUtil.isPhoneNumber("13800138000"));
        assertFalse(DateUtil.isPhoneNumber("12800138000"));
        assertFalse(DateUtil.isPhoneNumber("1380013800"));
        assertTrue(DateUtil.personIdValidation("110101199001011237"));
        assertTrue(DateUtil.personIdValidation("11010519491231002X"));
        assertTrue(DateUtil.personIdValidation("11010519491231002x"));
        assertFalse(DateUtil.personIdValidation("110101199001011234")); // wrong check digit
        assertFalse(DateUtil.personIdValidation("110101199002301236")); // 30 February
        // The 15-digit form is accepted too. Its month digits here are 01, while 13 in the next
        // case is refused.
        assertTrue(DateUtil.personIdValidation("110101900101123"));
        assertFalse(DateUtil.personIdValidation("110101901301123")); // month 13
        // A letter other than X or x in the last place is refused.
        assertFalse(DateUtil.personIdValidation("11010119900101123A"));
    }

    @Test
    public void identityTabReadsCardAndChecksItsIdNumber() throws Exception {
        File link = new File(tmp.getRoot(), "ttyID");
        // The script is given the link path and the card's name and id. Its first output line must
        // be ready before the test goes on.
        Process module = new ProcessBuilder("python3", "stubs/devices/idcard_module.py", link.getPath(),
                "--name", "王小二", "--id", "110101199001011237").redirectErrorStream(true).start();
        try {
            assertEquals("ready", new BufferedReader(new InputStreamReader(module.getInputStream())).readLine());
            // The reader path is saved under the DEVICE key of the serial port preferences before
            // the activity starts.
            app.getSharedPreferences("android_serialport_api.sample_preferences", Context.MODE_PRIVATE).edit()
                    .putString("DEVICE", link.getPath()).commit();
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity main = controller.get();
            main.indentity.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the read loop starts 2 s after the tab
            Thread.sleep(3000); // a user waits on the tab while the loop spins
            main.findViewById(R.id.btread).performClick();
            // Reading the card shows ticket T1002 for one person.
            TestSupport.idleUntil(() -> main.findViewById(R.id.TicketName) != null);
            assertEquals("T1002", text(main, R.id.TicketName));
            assertEquals("1", text(main, R.id.PeopleNum));
            assertEquals("正常", text(main, R.id.NetStatus));
            // Afterwards the status line reports that there is no card or that the card was
            // already read.
            TestSupport.idleUntil(() -> text(main, R.id.textView1).equals("无卡或卡片已读过"));
            controller.pause();
        } finally {
            // The script is killed whatever the outcome, so it does not outlive the test.
            module.destroy();
        }
    }

    @Test
    public void logTabShowsTodayCountAndTenNewestChecksOfThisDevice() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 1; i <= 10; i++) {
            // Ten checks of the same year card id are made, each awaited by its sound so that
            // checks do not overlap.
            main.TicketCheck("a1b2c3d4", 4, true);
            int played = i;
            TestSupport.idleUntil(() -> sounds == played);
        }
        // One ticket scan, which makes the eleventh sound, becomes the newest entry.
        app.sendBroadcast(new Intent("com.zkc.scancode").putExtra("code", "T1001"));
        TestSupport.idleUntil(() -> sounds == 11);
        main.checkLog.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The day total of 3 is the scanned ticket's person count, so the ten card checks add
        // nothing to it.
        assertEquals("今日总人数 ：3人", text(main, R.id.total));
        ListView list = main.findViewById(R.id.checkLogList);
        TestSupport.idleUntil(() -> list.getAdapter() != null);
        ListAdapter rows = list.getAdapter();
        // Eleven checks were made but the list holds ten, newest first. Row 0 is the scan and row
        // 9 a card check, so the oldest card check has been dropped.
        assertEquals(10, rows.getCount());
        View newest = rows.getView(0, null, list);
        assertEquals("T1001", rowText(newest, R.id.ticketNum));
        assertEquals("成人团队票", rowText(newest, R.id.TicketName));
        assertEquals("3", rowText(newest, R.id.PeopleNum));
        assertEquals("a1b2c3d4", rowText(rows.getView(9, null, list), R.id.ticketNum));
    }
}
