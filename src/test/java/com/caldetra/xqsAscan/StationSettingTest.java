/*
 * Drives StationSettingActivity with only Service_IP saved. The screen loads the server's check
 * spots into a popup ListView by itself, and open waits for that popup. pick clicks a row through
 * its adapter view, set fills an EditText, and save presses the save button and returns the newest
 * toast. The tests check the order in which empty fields are refused, what a save writes to
 * SettingInfo and to the station table in MyDataBaseDao, and what cancel puts back before
 * returning to MainActivity.
 */
package com.caldetra.xqsAscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caldetra.xqsAscan.bean.StationSetting;
import com.caldetra.xqsAscan.database.MyDataBaseDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The station setting screen, against the stand-in server's check spots. */
@RunWith(RobolectricTestRunner.class)
public class StationSettingTest {
    private Application app;
    private StationSettingActivity act;
    private ListView spots;

    /** Opens the screen with only the server address saved and waits for the spot list to pop up. */
    private SharedPreferences open() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SharedPreferences sp = app.getSharedPreferences(Constants.SettingInfo, Context.MODE_PRIVATE);
        // The address ends with a slash, the same form SettingTest gives Constants.NetAddress.
        sp.edit().putString(Constants.Service_IP, TestSupport.startServer() + "/").commit();
        act = Robolectric.buildActivity(StationSettingActivity.class).setup().get();
        TestSupport.idleUntil(() -> popup() != null && popup().isShowing());
        // The popup's content view is the ListView itself.
        spots = (ListView) popup().getContentView();
        return sp;
    }

    private PopupWindow popup() {
        return shadowOf(app).getLatestPopupWindow();
    }

    private void pick(int position) {
        // Passes the row's own adapter view and position, with the position also used as the id.
        spots.performItemClick(spots.getAdapter().getView(position, null, spots), position, position);
    }

    private void set(int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
    }

    private String save() {
        TestSupport.withText(act.getWindow().getDecorView(), "保存").performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void spotsLoadPickSaveTwiceCancelRestoresFirstAndGoToScan() throws Exception {
        SharedPreferences sp = open();
        // The server offers three spots.
        assertEquals(3, spots.getCount());
        pick(1);
        assertEquals("青石山-西门检票口", ((TextView) act.findViewById(R.id.showText1)).getText().toString());
        assertTrue(!popup().isShowing());
        set(R.id.DeviceIp, "10.0.0.5");
        set(R.id.EquipName, "gate1");
        set(R.id.EquipRecordID, "E1");
        // Saving with spot 1 stores dept code D02 and the device name in the preferences.
        assertEquals("保存站点成功。", save());
        assertEquals("D02", sp.getString(Constants.DeptCode, ""));
        assertEquals("gate1", sp.getString(Constants.EquipName, ""));
        // A second save, with spot 0, overwrites the preferences with spot 0's name and D01.
        pick(0);
        assertEquals("保存站点成功。", save());
        assertEquals("青石山-东门检票口", sp.getString(Constants.StationSetting, ""));
        assertEquals("D01", sp.getString(Constants.DeptCode, ""));
        // Both saves are kept in the station table, oldest first, so the last two rows are spot 1
        // and then spot 0.
        List<StationSetting> saved = MyDataBaseDao.getInstance(app).QueryStationSettingInfo();
        assertEquals("青石山-西门检票口", saved.get(saved.size() - 2).StationSetting);
        assertEquals("青石山-东门检票口", saved.get(saved.size() - 1).StationSetting);

        // Cancel sets the station back to spot 1 and D02 rather than the spot 0 just saved, then
        // starts MainActivity and finishes.
        TestSupport.withText(act.getWindow().getDecorView(), "取消").performClick();
        assertEquals("青石山-西门检票口", sp.getString(Constants.StationSetting, ""));
        assertEquals(MainActivity.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertTrue(act.isFinishing());
        assertEquals("D02", sp.getString(Constants.DeptCode, ""));
        // The upload success toast arrives after cancel returns, so the test waits for it.
        TestSupport.idleUntil(() -> ShadowToast.showedToast("上传扫描器内容成功"));

        // A fresh screen shows the station currently held in the preferences.
        StationSettingActivity again = Robolectric.buildActivity(StationSettingActivity.class).setup().get();
        assertEquals("青石山-西门检票口", ((TextView) again.findViewById(R.id.showSetStation)).getText().toString());
        TestSupport.withText(again.getWindow().getDecorView(), "去检票").performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void saveRefusesEachEmptyFieldWithItsToast() throws Exception {
        SharedPreferences sp = open();
        set(R.id.serviceIp, "");
        assertEquals("请设置服务器IP！", save());
        set(R.id.serviceIp, TestSupport.startServer() + "/");
        assertEquals("请选择站点！", save());
        pick(2);
        assertEquals("请设置手机IP！", save());
        set(R.id.DeviceIp, "10.0.0.5");
        assertEquals("请设置设备名称！", save());
        set(R.id.EquipName, "gate1");
        assertEquals("请设置设备编号！", save());
        // None of the refused saves has written a station.
        assertEquals(null, sp.getString(Constants.StationSetting, null));
        set(R.id.EquipRecordID, "E1");
        assertEquals("保存站点成功。", save());
        assertEquals("D03", sp.getString(Constants.DeptCode, ""));
    }
}
