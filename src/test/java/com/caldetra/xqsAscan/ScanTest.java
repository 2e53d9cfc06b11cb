/*
 * Drives MainActivity under Robolectric. Scans arrive as com.zkc.scancode broadcasts, NFC year
 * cards as new intents, and keys through dispatchKeyEvent. Each test then runs the looper until
 * the expected view text appears. Every MediaPlayer shadow made is collected in players, so
 * assertPlayed can check the newest sound's data source and state. setUp stores a station and the
 * sound resources, then waits for Constants.isConnect, because a scan made while offline only
 * raises a toast. The year-card status test builds TicketYearCheckSuccessHolder directly from JSON
 * whose dates are set relative to today.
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
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.caldetra.xqsAscan.bean.CheckResult;
import com.caldetra.xqsAscan.holder.TicketYearCheckSuccessHolder;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

/** The scan, the year card and the keys on the launcher, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    private Application app;
    /**
     * Filled by the create listener in creation order, so the last entry is the newest sound and
     * the size is the number of sounds made so far.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupport.saveStation(app);
        TestSupport.addSounds(app);
        // setCreateListener is static on ShadowMediaPlayer, so it is set again in every test to
        // point at this instance's list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Broadcasting the connectivity action and waiting for Constants.isConnect makes the
        // shared flag true before any activity starts. The offline case below uses the same path
        // in reverse.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.idleUntil(() -> Constants.isConnect);
    }

    private MainActivity start() {
        // setup() takes the activity through create, start and resume and makes it visible before
        // the test sends anything.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }


    /** Asserts that the last sound made is the raw resource given and that it plays. */
    private void assertPlayed(int raw) {
        // Only the newest player is checked; earlier sounds in the same test are not looked at
        // again.
        ShadowMediaPlayer last = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + raw),
                last.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, last.getState());
    }

    private void scan(String code) {
        // Uses the same action and extra key that CaptureService broadcasts, as ScannerServiceTest
        // checks.
        app.sendBroadcast(new Intent("com.zkc.scancode").putExtra("code", code));
    }

    private void scanAndWait(MainActivity main, String code, int id, String shown) throws Exception {
        scan(code);
        // Waits on the view text rather than a fixed time. The result view is added later, so
        // findViewById can return null until then, and the text tells this scan's result apart
        // from the last one.
        TestSupport.idleUntil(() -> main.findViewById(id) != null && text(main, id).equals(shown));
    }

    @Test
    public void scannedTicketShowsResultPlaysPromptAndCountsPersons() throws Exception {
        MainActivity main = start();
        // The first scan of T1008 succeeds, and its person count of 2 is added to the saved
        // TodayNum, taking it from 0 to 2.
        scanAndWait(main, "T1008", R.id.TicketName, "T1008");
        assertEquals("2", text(main, R.id.PeopleNum));
        assertEquals("正常", text(main, R.id.NetStatus));
        assertPlayed(R.raw.checksuccesssanke);
        assertEquals(2, app.getSharedPreferences(Constants.SettingInfo, Context.MODE_PRIVATE).getInt(Constants.TodayNum, 0));

        // Scanning the same code again is refused, and the code line shows the number with its
        // label.
        scanAndWait(main, "T1008", R.id.reasion, "此票已检");
        assertEquals("票号：T1008", text(main, R.id.codeView));
        assertPlayed(R.raw.ticketused);
    }

    @Test
    public void scanOnIdentityTabIsShownOnScanTab() throws Exception {
        MainActivity main = start();
        // Switching to the identity tab first shows that a scan still lands; the scan tab must be
        // selected again afterwards.
        main.indentity.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        scanAndWait(main, "T1001", R.id.TicketName, "T1001");
        assertTrue(main.scan.isSelected());
    }

    @Test
    public void scanRulesPromptsAndErrors() throws Exception {
        MainActivity main = start();
        // Text after the plus sign is dropped, so T1001+x is shown as T1001.
        scanAndWait(main, "T1001+x", R.id.TicketName, "T1001");
        // Each row pairs a code with its reason text. T1006's reason carries a use date three days
        // ahead, so it is built from today rather than fixed.
        String[][] refusals = {{"T1003", "此票已检"}, {"T1004", "此票已退"}, {"T1005", "此票已过期"},
                {"T1006", "此票使用日期为" + LocalDate.now().plusDays(3)}, {"T1007", "此票尚未付款"}};
        int[] prompts = {R.raw.ticketused, R.raw.ticketreturn, R.raw.ticketoverdue, R.raw.ticketnotstart,
                R.raw.ticketnotpay};
        // refusals and prompts are indexed in step; both arrays have five entries.
        for (int i = 0; i < prompts.length; i++) {
            scanAndWait(main, refusals[i][0], R.id.reasion, refusals[i][1]);
            assertPlayed(prompts[i]);
        }
        // An unknown code shows its reason but makes no sound, so the player count is the same
        // before and after.
        int made = players.size();
        scanAndWait(main, "X9", R.id.reasion, "未查询到此票：X9");
        assertEquals(made, players.size());

        ShadowConnectivityManager net = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Clearing both the mobile and wifi network info and then broadcasting the change makes
        // Constants.isConnect false. A scan after that only raises the network toast.
        net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.idleUntil(() -> !Constants.isConnect);
        scan("T1001");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noStationAsksForOneAndOpensStationScreen() throws Exception {
        // Clearing SettingInfo removes the station that setUp saved, and this happens before the
        // activity starts.
        app.getSharedPreferences(Constants.SettingInfo, Context.MODE_PRIVATE).edit().clear().commit();
        MainActivity main = start();
        scan("T1001");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请先去设置当前站点后，再检票！", ShadowToast.getTextOfLatestToast());
        // The refused scan also starts StationSettingActivity, which is read from the activity's
        // recorded next intent.
        assertEquals(StationSettingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** What the NFC service delivers for a MIFARE Classic card (tech 8 over NfcA, tech 1) with this id. */
    private static Intent tagIntent(byte[] id) throws Exception {
        // The NfcA extras hold SAK 0x08 and ATQA 04 00. This bundle goes to the second tech entry,
        // and the first entry gets an empty bundle.
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0x08);
        nfcA.putByteArray("atqa", new byte[]{0x04, 0x00});
        // createMockTag is hidden from the public SDK, so it is looked up and called by
        // reflection. The id, tech list, extras and service handle 0 become the tag.
        Method mock = Tag.class.getMethod("createMockTag", byte[].class, int[].class, Bundle[].class, long.class);
        Tag tag = (Tag) mock.invoke(null, id, new int[]{8, 1}, new Bundle[]{new Bundle(), nfcA}, 0L);
        // The intent carries both the Tag and the raw id bytes.
        return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_ID, id);
    }

    @Test
    public void yearCardTappedOnLauncherShowsOwnerCardCarDatesAndStatus() throws Exception {
        // The manifest must route TAG_DISCOVERED to MainActivity; only the first match is checked.
        List<ResolveInfo> nfc = app.getPackageManager().queryIntentActivities(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED), 0);
        assertEquals(MainActivity.class.getName(), nfc.get(0).activityInfo.name);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // newIntent delivers the tag to the running activity. The card type field then shows the
        // id as lowercase hex, so bytes a1 b2 c3 d4 appear as a1b2c3d4.
        controller.newIntent(tagIntent(new byte[]{(byte) 0xa1, (byte) 0xb2, (byte) 0xc3, (byte) 0xd4}));
        TestSupport.idleUntil(() -> main.findViewById(R.id.carstatus) != null);
        assertEquals("张三", text(main, R.id.owname));
        assertEquals("a1b2c3d4", text(main, R.id.cartype));
        assertEquals("京A12345", text(main, R.id.carNumber));
        assertEquals("110101198505051238", text(main, R.id.idCardNumber));
        // The valid dates are shown on two lines, start then end, running from 100 days ago to 265
        // days ahead.
        assertEquals(LocalDate.now().minusDays(100) + "\n" + LocalDate.now().plusDays(265), text(main, R.id.validDate));
        assertEquals("此卡有效", text(main, R.id.carstatus));

        // A second card id is refused as expired, and the code line shows that id in hex.
        controller.newIntent(tagIntent(new byte[]{0x0b, (byte) 0xad, (byte) 0xca, (byte) 0xfe}));
        TestSupport.idleUntil(() -> main.findViewById(R.id.reasion) != null);
        assertEquals("年卡编号：0badcafe", text(main, R.id.codeView));
        assertEquals("此票已过期", text(main, R.id.reasion));
        assertPlayed(R.raw.ticketoverdue);

        // a pause empties the scan tab's code list, and the list is told so
        controller.pause().resume();
        // A ListView keeps its own copy of the item count. Comparing it with the adapter's count
        // checks that the view was refreshed after the pause.
        ListView codes = main.findViewById(R.id.showList);
        assertEquals(codes.getAdapter().getCount(), codes.getCount());
    }

    @Test
    public void yearCardStatusFromDatesAndCardStatus() {
        MainActivity main = start();
        // Each row holds the begin and end as day offsets from today, then the CardStatus number,
        // then the expected status text. The first two rows fall outside the dates with status 0.
        // The last three keep today inside the dates, so CardStatus alone decides the result.
        String[][] cases = {{"5", "20", "0", "该年卡尚未启用，启用时间：" + LocalDate.now().plusDays(5)},
                {"-20", "-5", "0", "该年卡已过期，有效期至" + LocalDate.now().minusDays(5)},
                {"-5", "0", "0", "此卡有效"}, // valid all through its end day
                {"-5", "5", "1", "该年卡已退卡"}, {"-5", "5", "3", "该年卡已挂失"}, {"-5", "5", "4", "该年卡已补办"}};
        for (String[] c : cases) {
            // The JSON uses the field names Gson maps onto CheckResult, and its dates use the
            // /Date(ms+0800)/ form that date() builds.
            String json = "{\"ResponseCode\":\"000\",\"tb_w_ticketcheckdetail\":{\"BarCode\":\"年卡\"},"
                    + "\"tb_y_yearcard\":{\"CardOwner\":\"王五\",\"CardStatus\":" + c[2] + ",\"BeginTime\":\""
                    + date(c[0]) + "\",\"EndTime\":\"" + date(c[1]) + "\"}}";
            // A new holder is built and inited into contentParent for every case.
            TicketYearCheckSuccessHolder holder = new TicketYearCheckSuccessHolder(main);
            holder.init((ViewGroup) main.findViewById(R.id.contentParent));
            holder.setData(new Gson().fromJson(json, CheckResult.class), "正常", "c1", 4, 0);
            assertEquals(c[3], text(main, R.id.carstatus));
            // The ID card row stays hidden in every case.
            assertEquals(View.GONE, main.findViewById(R.id.LinIdCardNumber).getVisibility());
        }
    }

    private static String date(String days) {
        // The instant is local midnight of today plus the offset. For example, "-5" gives midnight
        // five days ago, in milliseconds since the epoch. The +0800 suffix is fixed text whatever
        // the JVM's zone is.
        long ms = LocalDate.now().plusDays(Integer.parseInt(days)).atStartOfDay(ZoneId.systemDefault())
                .toInstant().toEpochMilli();
        return "/Date(" + ms + "+0800)/";
    }

    @Test
    public void keysBackTwiceExitsZeroSpeaksScanKeyDebounced() throws Exception {
        MainActivity main = start();
        // Six presses of the 0 key make the speech engine say the greeting checked below.
        for (int i = 0; i < 6; i++) {
            key(main, KeyEvent.KEYCODE_0);
        }
        // The TextToSpeech is read by reflection from the utils field of the object
        // DataManager.init() returns, and its shadow keeps the last spoken text.
        TextToSpeech tts = ReflectionHelpers.getField(ReflectionHelpers.getField(DataManager.init(), "utils"), "tts");
        assertEquals("阳澄湖欢迎您", shadowOf(tts).getLastSpokenText());

        // A false result from dispatchKeyEvent means the key was not consumed.
        assertFalse(key(main, 136)); // the scan key passes, again within 3 s it is swallowed
        assertTrue(key(main, 136));
        // Sleeping 3.1 s passes the three-second window, so the next press goes through again.
        Thread.sleep(3100);
        assertFalse(key(main, 136));

        // The first back press only shows the press-again toast and leaves the activity running;
        // the second press finishes it.
        key(main, KeyEvent.KEYCODE_BACK);
        assertEquals("再按一次退出程序!", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        key(main, KeyEvent.KEYCODE_BACK);
        assertTrue(main.isFinishing());
    }

    private static boolean key(MainActivity main, int code) {
        // Only ACTION_DOWN is sent; no matching ACTION_UP follows.
        return main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }
}
