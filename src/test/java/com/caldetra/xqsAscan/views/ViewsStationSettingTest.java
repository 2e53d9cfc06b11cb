/*
 * Drives StationSettingActivity against the same server and checks what ends up saved in the
 * settings. open waits for the loading dialog to close, pick opens the station popup when it is
 * not already showing and clicks a row, and click presses a button by its label and returns the
 * latest toast. The first test saves stations, cancels, and follows the screen back to
 * MainActivity. The second test starts with only a server address and checks that each missing
 * field gets its own refusal, in order.
 */
package com.caldetra.xqsAscan.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caldetra.xqsAscan.Constants;
import com.caldetra.xqsAscan.R;
import com.caldetra.xqsAscan.TestSupport;
import com.caldetra.xqsAscan.views.activitys.MainActivity;
import com.caldetra.xqsAscan.views.activitys.StationSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The other version's station screen (views StationSettingActivity), started by an explicit intent. */
@RunWith(RobolectricTestRunner.class)
public class ViewsStationSettingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private StationSettingActivity open() throws Exception {
        StationSettingActivity st = Robolectric.buildActivity(StationSettingActivity.class).setup().get();
        // The dialog closes once the station list has been loaded, so the popup and its rows exist
        // after this.
        TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return st;
    }

    private void pick(StationSettingActivity st, int position) {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // With no station saved, the popup opens by itself, so it is clicked open only when it is
        // not already showing.
        if (popup == null || !popup.isShowing()) {
            st.findViewById(R.id.MyStation).performClick();
            popup = shadowOf(app).getLatestPopupWindow();
        }
        ListView list = (ListView) popup.getContentView();
        assertEquals(3, list.getCount());
        // Clicks with the row's view, its position, and the position as its id, as a user tap
        // would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Clicks the screen's button with this text (the buttons have no id, only android:onClick). */
    private static String click(StationSettingActivity st, String label) {
        ArrayList<View> found = new ArrayList<>();
        st.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // The first view whose text matches is clicked, so each label must be unique on the
        // screen.
        found.get(0).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void pickSaveCancelAndGoToScanReturnToViewsMain() throws Exception {
        TestSupport.saveStation(app);
        SharedPreferences sp = app.getSharedPreferences(Constants.SettingInfo, Context.MODE_PRIVATE);
        StationSettingActivity st = open();
        assertEquals("青石山-东门检票口", ((TextView) st.findViewById(R.id.showText1)).getText().toString());
        pick(st, 2);
        assertEquals("索道-上站检票口", ((TextView) st.findViewById(R.id.showSetStation)).getText().toString());
        assertEquals("保存站点成功。", click(st, "保存"));
        assertEquals("D03", sp.getString(Constants.DeptCode, ""));
        pick(st, 1);
        click(st, "保存");
        assertEquals("青石山-西门检票口", sp.getString(Constants.StationSetting, ""));

        // Cancel does not keep the last save: the settings go back to the station saved before it,
        // index 2 with D03.
        assertEquals("取消成功", click(st, "取消"));
        assertEquals("索道-上站检票口", sp.getString(Constants.StationSetting, ""));
        assertEquals("D03", sp.getString(Constants.DeptCode, ""));
        // Cancel also uploads the scanner's content; the test waits for that toast before checking
        // that MainActivity was started.
        TestSupport.idleUntil(() -> ShadowToast.showedToast("上传扫描器内容成功"));
        Intent back = shadowOf(st).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(st.isFinishing());

        StationSettingActivity st2 = open();
        click(st2, "去检票");
        assertEquals(MainActivity.class.getName(),
                shadowOf(st2).getNextStartedActivity().getComponent().getClassName());
        assertTrue(st2.isFinishing());
    }

    @Test
    public void saveRefusesEachMissingSetting() throws Exception {
        app.getSharedPreferences(Constants.SettingInfo, Context.MODE_PRIVATE).edit()
                .putString(Constants.Service_IP, TestSupport.startServer() + "/").commit();
        StationSettingActivity st = open();
        // With no station saved, the popup is showing as soon as the screen opens.
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        assertEquals("请选择站点！", click(st, "保存"));
        pick(st, 0);
        assertEquals("请设置手机IP！", click(st, "保存"));
        ((EditText) st.findViewById(R.id.DeviceIp)).setText("10.0.0.5");
        assertEquals("请设置设备名称！", click(st, "保存"));
        ((EditText) st.findViewById(R.id.EquipName)).setText("gate1");
        assertEquals("请设置设备编号！", click(st, "保存"));
        ((EditText) st.findViewById(R.id.serviceIp)).setText("");
        assertEquals("请设置服务器IP！", click(st, "保存"));
    }
}
