/*
 * Opens each result screen with the extras a check would pass, then checks what it shows and what
 * it caches. check sends a real request to the server through CheckTicketManager and parses the
 * reply with Gson. show launches a screen with those extras, and cached reads back the stored
 * check. The tests cover filled screens, screens started with missing extras, and whether the
 * cache's queries close their cursors.
 */
package com.caldetra.xqsAscan;

import static com.caldetra.xqsAscan.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.StrictMode;
import android.view.View;

import com.caldetra.xqsAscan.bean.CheckResult;
import com.caldetra.xqsAscan.bean.TicketCheckCacheInfo;
import com.caldetra.xqsAscan.database.MyDataBaseDao;
import com.caldetra.xqsAscan.http.CheckTicketManager;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** The result screens, shown from the extras of checks the stand-in server answered. */
@RunWith(RobolectricTestRunner.class)
public class ResultScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Checks a code on the server through the app's CheckTicketManager and reads the reply as DataManager does. */
    private CheckResult check(int type, String code) throws Exception {
        // A saved station is needed for the title and for the StationCode stored with a check (D01
        // below).
        TestSupport.saveStation(app);
        Constants.NetAddress = TestSupport.startServer() + "/"; // as MainActivity sets it from Service_IP at start
        // A one-slot array lets the response lambda hand the reply out; the error listener does
        // nothing.
        JSONObject[] reply = new JSONObject[1];
        CheckTicketManager.init().CheckTicket(new JSONObject().put("CheckType", type).put("TicketNo", code)
                .put("DeviceIp", "10.0.0.5"), r -> reply[0] = r, e -> { });
        TestSupport.idleUntil(() -> reply[0] != null);
        return new Gson().fromJson(reply[0].toString(), CheckResult.class);
    }

    private <T extends Activity> T show(Class<T> screen, Intent extras) {
        // setClass points the extras intent at the screen, and setup runs the screen through
        // create, start and resume.
        return Robolectric.buildActivity(screen, extras.setClass(app, screen)).setup().get();
    }


    private static Intent extras(CheckResult cr, String net, String code, int type) {
        return new Intent().putExtra("result", cr).putExtra("NetStatus", net).putExtra("code", code).putExtra("type", type);
    }

    private TicketCheckCacheInfo cached(String code) {
        // Takes the first record Check returns for the code, so the check must already be cached.
        return MyDataBaseDao.getInstance(app).Check(code).get(0);
    }

    @Test
    public void screensShowChecksAndWorkCachesThem() throws Exception {
        // A type 1 ticket answered normally shows its name, a people count of 3 and the station
        // title; pressing 确定 finishes the screen and caches the check as uploaded.
        TicketCheckSuccess ok = show(TicketCheckSuccess.class, extras(check(1, "T1001"), "正常", "T1001", 1));
        assertEquals("T1001", text(ok, R.id.TicketName));
        assertEquals("3", text(ok, R.id.PeopleNum));
        assertEquals("青石山-东门检票口", text(ok, R.id.title));
        TestSupport.withText(ok.getWindow().getDecorView(), "确定").performClick();
        assertTrue(ok.isFinishing());
        assertEquals("True", cached("T1001").UplodaStatus);
        assertEquals("D01", cached("T1001").StationCode);

        // A year card (type 4) opened with 网络异常 is cached as not uploaded and keeps its type.
        TicketYearCheckSuccess year = show(TicketYearCheckSuccess.class, extras(check(4, "a1b2c3d4"), "网络异常", "a1b2c3d4", 4));
        assertEquals("张三", text(year, R.id.owname));
        assertEquals("京A12345", text(year, R.id.carNumber));
        // The validity is two dates on separate lines: 100 days before today and 265 days after
        // it, a span of 365 days.
        assertEquals(LocalDate.now().minusDays(100) + "\n" + LocalDate.now().plusDays(265), text(year, R.id.validDate));
        assertEquals("此卡有效", text(year, R.id.carstatus));
        assertEquals("110101198505051238", text(year, R.id.idCardNumber));
        TestSupport.withText(year.getWindow().getDecorView(), "确定").performClick();
        assertEquals("False", cached("a1b2c3d4").UplodaStatus);
        assertEquals(4, cached("a1b2c3d4").type);

        CheckResult used = check(1, "T1003");
        // The fail screen takes the server's ResponseMsg for T1003 through the news extra, and
        // shows the code after 票号：.
        TicketCheckFail fail = show(TicketCheckFail.class, new Intent().putExtra("news", used.ResponseMsg)
                .putExtra("code", "T1003").putExtra("type", 1));
        assertEquals("此票已检", text(fail, R.id.reasion));
        assertEquals("票号：T1003", text(fail, R.id.codeView));

        ReceiptDetailActivity receipt = show(ReceiptDetailActivity.class, new Intent());
        // Opened with no extras, the receipt screen hides tv_cell.
        assertEquals(View.INVISIBLE, receipt.findViewById(R.id.tv_cell).getVisibility());
    }

    @Test
    public void missingResultsGiveTheirToasts() throws Exception {
        TicketCheckSuccess ok = show(TicketCheckSuccess.class, new Intent().putExtra("code", "T1009").putExtra("type", 1));
        assertEquals("检票信息未能获取！", ShadowToast.getTextOfLatestToast());
        // with no network status given, Work still stores the check, as not uploaded
        TestSupport.withText(ok.getWindow().getDecorView(), "确定").performClick();
        assertEquals("False", cached("T1009").UplodaStatus);
        ShadowToast.reset();
        // The year screen opened with no extras shows both toasts, with the year-card toast last.
        show(TicketYearCheckSuccess.class, new Intent());
        assertTrue(ShadowToast.showedToast("检票信息未能获取！"));
        assertEquals("获取年卡信息失败！", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // A ticket's result has no year-card part.
        show(TicketYearCheckSuccess.class, extras(check(1, "T1002"), "正常", "T1002", 1));
        // With a ticket result present, only the year-card toast appears.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("获取年卡信息失败！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cacheQueriesCloseTheirCursors() throws Exception {
        List<String> leaks = new ArrayList<>();
        // Leaks of SQLite objects are passed straight to the listener, which collects their
        // messages.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                .penaltyListener(Runnable::run, v -> leaks.add(v.getMessage())).build());
        MyDataBaseDao dao = MyDataBaseDao.getInstance(app);
        dao.QueryAll();
        dao.Query("False");
        dao.Check("T1001");
        dao.QueryStationSettingInfo();
        // an unclosed cursor is reported when the collector finalizes it
        for (int i = 0; i < 20 && leaks.isEmpty(); i++) {
            System.gc();
            System.runFinalization();
            Thread.sleep(50);
        }
        // Comparing with an empty list makes a failure print the leak messages.
        assertEquals(new ArrayList<String>(), leaks);
    }
}
