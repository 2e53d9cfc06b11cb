/*
 * Lets the user pick a check station from a list fetched over the network and enter the server
 * address, phone IP, device name and device record number, then stores these in shared preferences
 * and the local database. onStart reloads the saved values into the fields and starts a background
 * fetch that polls StatusManager. The fetch then posts a result code to the handler, which runs on
 * the UI thread, closes the progress dialog and fills the popup list. Tapping a list row updates
 * the shown station and keeps the CheckSpot for Save. Cancel restores an earlier saved setting
 * from the database, reports it to the server through SetScanner and returns to MainActivity.
 */
package com.caldetra.xqsAscan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldetra.xqsAscan.bean.CheckSpot;
import com.caldetra.xqsAscan.bean.Station;
import com.caldetra.xqsAscan.bean.StationSetting;
import com.caldetra.xqsAscan.database.MyDataBaseDao;
import com.caldetra.xqsAscan.http.CheckTicketManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @Function 站点设置Activity
 */

public class StationSettingActivity extends Activity implements
        OnClickListener {
    LinearLayout btnReturn;
    TextView title;
    TextView tv_cell;
    /**
     * 设置的站点名称
     */
    TextView showSetStation;
    /**
     * 选择的站点名称
     */
    TextView showText1;
    /**
     * 选择站点的列表
     */
    private PopupWindow popWindow, popWindow1;
    private Station selectStationItem;
    /**
     * 选中的站点
     */
    private CheckSpot selectStation;
    private Activity act;
    private ListView listView;
    private ListView listView1;
    String[] mItems;
    String[] mStation;
    String StationTitle;
    EditText ServiceIp, DeviceIp, EquipName, EquipRecordID;
    String deviceIp = null;
    String equipName = null;
    String equipRecordId = null;
    String serviceIp = null;
    /**
     * Null until the first successful fetch; onClick uses null to decide between fetching again
     * and showing the popup.
     */
    private ArrayList<CheckSpot> station;
    private ArrayList<Station> stationItem;
    CheckTicketManager checkManager;
    SharedPreferences sp;
    DataManager dataManager;
    /**
     * Saved station text read in initData; Save compares it with the not-set placeholder to decide
     * whether a station was ever saved.
     */
    String temp;
    public static final int ScanSetingOK = 10;
    public static final int ScanSetingFail = 11;
    RelativeLayout MyStation;
    /**
     * The handler's message codes 6 to 9 must stay distinct from each other and from ScanSetingOK
     * and ScanSetingFail.
     */
    private final int NetOk = 6;
    private final int NetFail = 7;
    private final int GetItemOk = 8;
    private final int GetItemFail = 9;
    private CheckSpot lastSelect;
    private ProgressDialog mProDialog;
    private MyDataBaseDao dao;

    /**
     * Created while the activity is built, so handleMessage runs on the UI thread and may touch
     * views; the worker threads only post message codes to it.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NetOk:
                    closeProgressDialog();
                    // The message carries only a code, so the list is read from the DataManager
                    // singleton.
                    station = dataManager.CheckSpotsList;
                    MyAdapter adapter = new MyAdapter(act, station);
                    listView.setAdapter(adapter);
                    // The popup opens by itself only while showText1 still shows the select
                    // placeholder. When initData put a saved station there, the list is filled but
                    // stays hidden until MyStation is tapped.
                    if (showText1.getText().toString().trim().equals("请选择")) {
                        // Built once and then reused, always wrapping the same listView.
                        if (popWindow == null) {
                            popWindow = new PopupWindow(listView,
                                    LayoutParams.MATCH_PARENT,
                                    LayoutParams.WRAP_CONTENT);
                            popWindow.setFocusable(true);
                            popWindow.setOutsideTouchable(true);
                            popWindow.setBackgroundDrawable(new ColorDrawable(
                                    Color.TRANSPARENT));
                        }
                        // 设置layout在PopupWindow中显示的位置
                        if (!popWindow.isShowing()) {
                            popWindow.showAtLocation(showText1, Gravity.CENTER,
                                    0, 0);
                        }
                    }
                    break;
                case NetFail:
                    closeProgressDialog();
                    Toast.makeText(act, "获取站点内容失败", Toast.LENGTH_SHORT).show();
                    break;
                case GetItemOk:
                    closeProgressDialog();
                    stationItem = dataManager.StationItemList;
                    // A Ready status with a null list is still reported to the user as a failure.
                    if (stationItem == null) {
                        Toast.makeText(act, "获取内容失败,请重新获取", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    break;
                case GetItemFail:
                    closeProgressDialog();
                    Toast.makeText(act, "获取项目内容失败", Toast.LENGTH_SHORT).show();
                    break;
                case ScanSetingOK:
                    Toast.makeText(act, "上传扫描器内容成功", Toast.LENGTH_SHORT).show();
                    break;
                case ScanSetingFail:
                    Toast.makeText(act, "上传扫描器内容失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };

    /**
     * initView must run before onStart, because initData writes into the views that initView looks
     * up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_check_station_setting);
        act = this;
        initView();
        btnReturn = (LinearLayout) findViewById(R.id.btnReturn);
        btnReturn.setOnClickListener(this);
    }

    /**
     * Runs on every start, so the fields are refilled from preferences and the station list is
     * fetched again each time the activity comes back.
     */
    @Override
    protected void onStart() {
        super.onStart();
        initData();
        NetData();
    }

    /**
     * listView is created in code rather than inflated, so the popup can wrap it directly. init
     * runs last because it needs listView to exist.
     */
    private void initView() {
        checkManager = CheckTicketManager.init();
        dataManager = DataManager.init();
        dao = MyDataBaseDao.getInstance(act);
        title = (TextView) findViewById(R.id.title);
        title.setText("设置");
        tv_cell = (TextView) findViewById(R.id.tv_cell);
        tv_cell.setVisibility(View.INVISIBLE);
        showSetStation = (TextView) findViewById(R.id.showSetStation);
        mStation = getResources().getStringArray(R.array.Station);
        mItems = getResources().getStringArray(R.array.item);
        showText1 = (TextView) findViewById(R.id.showText1);
        showText1.setText("请选择");
        MyStation = (RelativeLayout) findViewById(R.id.MyStation);
        MyStation.setOnClickListener(this);
        listView = new ListView(act);
        listView1 = new ListView(act);
        DeviceIp = (EditText) findViewById(R.id.DeviceIp);
        EquipName = (EditText) findViewById(R.id.EquipName);
        EquipRecordID = (EditText) findViewById(R.id.EquipRecordID);
        ServiceIp = (EditText) findViewById(R.id.serviceIp);
        init();
    }

    private void initData() {
        sp = getSharedPreferences(Constants.SettingInfo, MODE_PRIVATE);
        deviceIp = sp.getString(Constants.DeviceIp, null);
        equipName = sp.getString(Constants.EquipName, null);
        equipRecordId = sp.getString(Constants.EquipRecordID, null);
        // The server address falls back to a built-in default. It is copied into the static
        // Constants.NetAddress before onStart calls NetData.
        serviceIp = sp.getString(Constants.Service_IP,
                "http://203.0.113.10:8001");
        Constants.NetAddress = serviceIp;
        temp = sp.getString(Constants.StationSetting, "还未设置-请设置");
        if (deviceIp != null) {
            DeviceIp.setText(deviceIp);
        }
        if (equipName != null) {
            EquipName.setText(equipName);
        }
        if (equipRecordId != null) {
            EquipRecordID.setText(equipRecordId);
        }
        if (StationTitle != null) {
            showSetStation.setText(StationTitle);
        }
        if (serviceIp != null) {
            ServiceIp.setText(serviceIp);
        }
        // Overwrites whatever the StationTitle branch set, so the stored setting or the not-set
        // placeholder always ends up in showSetStation.
        showSetStation.setText(temp);
        // Only a real saved station replaces the select placeholder in showText1. That also stops
        // the handler from opening the popup by itself.
        if (!temp.contentEquals("还未设置-请设置")) {
            showText1.setText(temp);
        }
    }

    /**
     * A row click stores the tapped CheckSpot in selectStation, which Save needs for the
     * department code. The label is then copied to showSetStation and the popup is closed.
     */
    private void init() {
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View arg1,
                                    int postion, long arg3) {
                CheckSpot stationBean =
                        (CheckSpot) listView.getItemAtPosition(postion);
                selectStation = stationBean;
                showText1.setText(stationBean.FullName + "");
                // FullName + "" always yields a non-null string, so the else branch runs only when
                // a station's FullName equals the placeholder text itself.
                String temp = showText1.getText().toString().trim();
                if (!temp.equals("请选择")) {
                    showSetStation.setText(temp);
                } else {
                    showSetStation.setText("还未设置-请设置");
                }
                popWindow.dismiss();
            }

        });

    }

    /**
     * Checks the fields in a fixed order and stops with a toast at the first gap. The server
     * address is stored before any other check, so it persists even when a later check fails.
     * Example: a valid server IP with an empty device name stores the address, then returns at the
     * device-name toast.
     */
    public void Save(View v) {
        String station = showText1.getText().toString().trim();
        serviceIp = ServiceIp.getText().toString().trim();
        deviceIp = DeviceIp.getText().toString().trim();
        equipName = EquipName.getText().toString().trim();
        equipRecordId = EquipRecordID.getText().toString().trim();
        if (TextUtils.isEmpty(serviceIp)) {
            Toast.makeText(this, "请设置服务器IP！", Toast.LENGTH_SHORT).show();
            return;
        } else {
            Constants.NetAddress = serviceIp;
            sp.edit().putString(Constants.Service_IP, serviceIp).commit();
        }
        // Blocks saving only when no station was ever saved and none is shown now. A previously
        // saved station lets Save pass without a new pick.
        if (temp.equals("还未设置-请设置") && station.equals("请选择")) {
            Toast.makeText(act, "请选择站点！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(deviceIp)) {
            Toast.makeText(this, "请设置手机IP！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(equipName)) {
            Toast.makeText(this, "请设置设备名称！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(equipRecordId)) {
            Toast.makeText(this, "请设置设备编号！", Toast.LENGTH_SHORT).show();
            return;
        }
        StationTitle = station;
        // PHONE_IP and DeviceIp both receive the same trimmed device IP.
        sp.edit().putString(Constants.PHONE_IP, deviceIp).commit();
        // Without a pick in this session, the stored station and DeptCode stay unchanged and no
        // database row is added. Each save after a pick adds one row, and Cancel reads these rows
        // back.
        if (selectStation != null) {//如果没有选择站点，只能用上次设置的站点
            sp.edit().putString(Constants.StationSetting, StationTitle).commit();
            showSetStation.setText(StationTitle);
            String deptCode = selectStation.DeptCode;
            sp.edit().putString(Constants.DeptCode, deptCode).commit();
            StationSetting info = new StationSetting();
            info.StationSetting = StationTitle;
            info.StationItemCode = deptCode;
            dao.addStaionSettingInfo(info);
        }
        sp.edit().putString(Constants.DeviceIp, deviceIp).commit();
        sp.edit().putString(Constants.EquipName, equipName).commit();
        sp.edit().putString(Constants.EquipRecordID, equipRecordId).commit();
        Constants.beforeNum = "";
        Toast.makeText(act, "保存站点成功。", Toast.LENGTH_SHORT).show();

    }

    /**
     * Rolls back to the setting before the latest save. With several stored rows it takes the
     * second to last; with one row it takes that row. Example: rows A, B, C give size 3 and index
     * 1, so B is used. With no rows nothing happens, not even a toast.
     */
    public void Cancel(View v) {
        ArrayList<StationSetting> mStationSetting = dao.QueryStationSettingInfo();
        StationSetting setinfo = null;
        if (mStationSetting.size() > 0) {
            int size = mStationSetting.size();
            if (size == 1) {
                setinfo = mStationSetting.get(size - 1);
            } else {
                setinfo = mStationSetting.get(size - 2);
            }
            sp.edit().putString(Constants.StationSetting,
                    setinfo.StationSetting).commit();
            sp.edit().putString(Constants.StationItemCode,
                    setinfo.StationItemCode).commit();
            sp.edit().putString(Constants.DeptCode, setinfo.StationItemCode).commit();
            showSetStation.setText(setinfo.StationSetting);
            //设置显示信息 StationItem
            int index = setinfo.StationSetting.indexOf("-");
            String station = setinfo.StationSetting.substring(0, index);
            showText1.setText(station);
            Toast.makeText(act, "取消成功", Toast.LENGTH_SHORT).show();
            // Tells the server which spot was restored; SpotCode and ScannerNo both carry the
            // stored item code.
            HashMap<String, String> parms = new HashMap<String, String>();
            parms.put("SpotCode", setinfo.StationItemCode);
            parms.put("ScannerNo", setinfo.StationItemCode);
            // SetScanner does not wait for the request. go2Main runs at once and finishes this
            // activity while the request may still be pending.
            SetScanner(parms);
            go2Main();
        }
    }

    public void GoToScan(View v) {
        go2Main();
    }

    /**
     * REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a new one, and
     * finish removes this screen from the back stack.
     */
    private void go2Main() {
        Intent go2 = new Intent(act, MainActivity.class);
        go2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(go2);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnReturn:
                finish();
                break;
            // With no list yet, a tap fetches again, and the handler opens the popup only while
            // the placeholder is shown. Otherwise the popup for the cached list is shown.
            case R.id.MyStation:
                if (station == null) {
                    NetData();
                } else {
                    if (popWindow == null) {
                        popWindow = new PopupWindow(listView,
                                LayoutParams.MATCH_PARENT,
                                LayoutParams.WRAP_CONTENT);
                        popWindow.setFocusable(true);
                        popWindow.setOutsideTouchable(true);
                        popWindow.setBackgroundDrawable(new ColorDrawable(
                                Color.TRANSPARENT));
                    }
                    // 设置layout在PopupWindow中显示的位置
                    if (!popWindow.isShowing()) {
                        popWindow.showAtLocation(showText1, Gravity.CENTER, 0,
                                0);
                    }
                }
                break;
        }
    }

    /**
     * 网络访问获取车站
     */
    private void NetData() {
        showProgressDialog("正在联网获取内容，请耐心等待。");
        new Thread() {
            @Override
            public void run() {
                try {
                    // Resetting to init before the request keeps a Ready or Fail left from an
                    // earlier fetch from ending the wait loop at once.
                    StatusManager.setStationStatus(StatusManager.init);
                    checkManager.getStation(
                            dataManager.GetStationSuccessListener(),
                            dataManager.GetStationErrorListener());
                    while (StatusManager.getStationStatus() ==
                            StatusManager.Readying || StatusManager
                            .getStationStatus() == StatusManager.init) {
                        sleep(200);
                    }
                    // Only Ready and Fail post a message, and the handler then closes the progress
                    // dialog.
                    if (StatusManager.getStationStatus() ==
                            StatusManager.Ready) {
                        handler.sendEmptyMessage(NetOk);
                    }
                    if (StatusManager.getStationStatus() ==
                            StatusManager.Fail) {
                        handler.sendEmptyMessage(NetFail);
                    }
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Uses the same poll-and-post pattern as NetData, but with the item status and GetItemOk or
     * GetItemFail. It reads selectStation.DeptId, so a station must be picked first.
     */
    private void getStationItem() {
        showProgressDialog("正在联网，请耐心等待。");
        new Thread() {
            @Override
            public void run() {
                try {
                    StatusManager.setStationItemStatus(StatusManager.init);
                    checkManager.getStationItem(selectStation.DeptId,
                            dataManager.GetStationItemSuccessListener(),
                            dataManager.GetStationItemErrorListener());
                    while (StatusManager.getStationItemStatus() ==
                            StatusManager.Readying || StatusManager
                            .getStationItemStatus() == StatusManager.init) {
                        sleep(200);
                    }
                    if (StatusManager.getStationItemStatus() ==
                            StatusManager.Ready) {
                        handler.sendEmptyMessage(GetItemOk);
                    }
                    if (StatusManager.getStationItemStatus() ==
                            StatusManager.Fail) {
                        handler.sendEmptyMessage(GetItemFail);
                    }
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * No progress dialog is shown. The outcome comes back through the handler as ScanSetingOK or
     * ScanSetingFail.
     */
    private void SetScanner(final HashMap<String, String> map) {
        new Thread() {
            @Override
            public void run() {
                checkManager.ScannerSet(map,
                        dataManager.GetScannerSetListener(handler),
                        dataManager.GetScannersetErrorListener(handler));
            }
        }.start();

    }

    @Override
    protected void onDestroy() {
        // Closes the database helper obtained in initView. Save and Cancel use dao, so they cannot
        // work after this point.
        super.onDestroy();
        if (dao != null) {
            dao.Close();
        }
    }

    /**
     * Setting the field to null makes the next showProgressDialog build a fresh dialog.
     */
    public void closeProgressDialog() {
        if (mProDialog != null) {
            mProDialog.dismiss();
            mProDialog = null;
        }
    }


    public void showProgressDialog(String msg) {
        showProgressDialog(msg, false);
    }


    /**
     * Both fetches share one dialog. If it is already showing, only its message changes, so the
     * first closeProgressDialog call closes it for both requests.
     */
    public void showProgressDialog(String msg, boolean isCancelable) {
        if (mProDialog == null) {
            mProDialog = new ProgressDialog(this);
        }
        if (!mProDialog.isShowing()) {
            mProDialog.dismiss();
            mProDialog.setMessage(msg);
            mProDialog.setIndeterminate(false);
            mProDialog.setCancelable(isCancelable);
            mProDialog.setIcon(R.drawable.waiting);
            mProDialog.show();
        } else {
            mProDialog.setMessage(msg);

        }
    }
}
