/*
 * Lets the user pick a check spot fetched from the server and enter the server address, device IP,
 * device name and record ID, then saves them to shared preferences and a local database. On each
 * start, saved preferences fill the fields and a background thread requests the spot list. That
 * thread polls StatusManager and posts NetOk or NetFail to the handler, which fills the popup list
 * on the main thread. Picking a list item sets selectStation, which Save needs before it stores
 * the spot. Cancel restores an earlier database row, sends it to the scanner on another thread and
 * returns to MainActivity.
 */
package com.caldetra.xqsAscan.views.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldetra.xqsAscan.Constants;
import com.caldetra.xqsAscan.DataManager;
import com.caldetra.xqsAscan.R;
import com.caldetra.xqsAscan.StatusManager;
import com.caldetra.xqsAscan.bean.CheckSpot;
import com.caldetra.xqsAscan.bean.Station;
import com.caldetra.xqsAscan.bean.StationSetting;
import com.caldetra.xqsAscan.database.MyDataBaseDao;
import com.caldetra.xqsAscan.http.CheckTicketManager;
import com.caldetra.xqsAscan.views.adapter.ScenicAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 站点设置页
 */
public class StationSettingActivity extends Activity implements
        View.OnClickListener {
    private Activity act;
    CheckTicketManager checkManager;
    private MyDataBaseDao dao;
    DataManager dataManager;
    private CheckSpot lastSelect;
    private ListView listView;
    private ListView listView1;
    private PopupWindow popWindow;
    private PopupWindow popWindow1;
    /**
     * Set only by tapping a popup item. Save stores the spot name, DeptCode and a database row
     * only when this is non-null, so a name restored from preferences alone is not stored again.
     */
    private CheckSpot selectStation;
    private Station selectStationItem;
    /**
     * Stays null until the first NetOk. onClick treats null as "not loaded" and fetches again
     * instead of opening the popup.
     */
    private ArrayList<CheckSpot> station;
    private ArrayList<Station> stationItem;
    String[] mItems;
    String[] mStation;
    TextView tv_cell;
    TextView title;
    TextView showSetStation;
    TextView showText1;
    RelativeLayout MyStation;
    EditText ServiceIp;
    EditText DeviceIp;
    EditText EquipName;
    EditText EquipRecordID;
    String StationTitle;
    String deviceIp = null;
    String equipName = null;
    String equipRecordId = null;
    String serviceIp = null; //保存服务器IP
    /**
     * Saved station text, read in initData and defaulting to the "not set" placeholder. Save
     * compares it with that placeholder to tell whether a station was ever saved.
     */
    String temp;
    SharedPreferences sp;
    LinearLayout btnReturn;

    private ProgressDialog mProDialog;

    /**
     * NetOk and NetFail come from NetData. The two public scanner codes are reported through this
     * same handler, which SetScanner passes to DataManager's listeners.
     */
    private final int NetOk = 6;
    private final int NetFail = 7;
    private final int GetItemOk = 8;
    private final int GetItemFail = 9;
    public static final int ScanSetingOK = 10;
    public static final int ScanSetingFail = 11;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, the main
     * thread, so every case below may touch views even when posted from a worker thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ScanSetingOK:
                    Toast.makeText(act, "上传扫描器内容成功", Toast.LENGTH_SHORT).show();
                    break;
                case ScanSetingFail:
                    Toast.makeText(act, "上传扫描器内容失败", Toast.LENGTH_SHORT).show();
                    break;
                case NetOk:
                    closeProgressDialog();
                    // Takes the list that DataManager holds after a successful station request,
                    // and builds a new adapter over it on every NetOk.
                    station = dataManager.CheckSpotsList;
                    ScenicAdapter adapter = new ScenicAdapter(act, station);
                    listView.setAdapter(adapter);
                    String chosen = showText1.getText().toString().trim();
                    // The popup opens by itself only while the "please select" placeholder is
                    // shown. If initData restored a saved name, the list loads but stays hidden
                    // until MyStation is tapped.
                    if (chosen.equals("请选择")) {
                        // The same lazy construction appears in onClick. Whichever path runs first
                        // creates the popup, and later calls reuse it.
                        if (popWindow == null) {
                            popWindow = new PopupWindow(listView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                            popWindow.setFocusable(true);
                            popWindow.setOutsideTouchable(true);
                            // Giving the popup a background drawable lets outside touches and the
                            // back key dismiss it on older Android versions.
                            popWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        }
                        if (!popWindow.isShowing()) {
                            popWindow.showAtLocation(showText1, Gravity.CENTER, 0, 0);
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
                    if (stationItem == null) {
                        Toast.makeText(act, "获取内容失败,请重新获取", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    break;
                case GetItemFail:
                    closeProgressDialog();
                    Toast.makeText(act, "获取项目内容失败", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before onStart's initData, because initData writes into the views
        // found here.
        setContentView(R.layout.act_check_station_setting);
        act = this;
        initView();
        btnReturn = (LinearLayout) findViewById(R.id.btnReturn);
        btnReturn.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs every time the page becomes visible. Stored values are reloaded into the
        // fields and the spot list is fetched again, so unsaved edits are replaced on return.
        initData();
        NetData();
    }

    private void initView() {
        checkManager = CheckTicketManager.init();
        dataManager = DataManager.init();
        dao = MyDataBaseDao.getInstance(act);
        title = (TextView) findViewById(R.id.title);
        title.setText("设置");
        tv_cell = (TextView) findViewById(R.id.tv_cell);
        tv_cell.setVisibility(View.GONE);
        showSetStation = (TextView) findViewById(R.id.showSetStation);
        mStation = getResources().getStringArray(R.array.Station);
        mItems = getResources().getStringArray(R.array.item);
        showText1 = (TextView) findViewById(R.id.showText1);
        showText1.setText("请选择");
        MyStation = (RelativeLayout) findViewById(R.id.MyStation);
        MyStation.setOnClickListener(this);
        // These ListViews are built in code, not taken from the layout. listView becomes the
        // popup's content.
        listView = new ListView(act);
        listView1 = new ListView(act);
        DeviceIp = (EditText) findViewById(R.id.DeviceIp);
        EquipName = (EditText) findViewById(R.id.EquipName);
        EquipRecordID = (EditText) findViewById(R.id.EquipRecordID);
        ServiceIp = (EditText) findViewById(R.id.serviceIp);
        init();
    }

    private void initData() {
        sp = getSharedPreferences(Constants.SettingInfo, Context.MODE_PRIVATE);
        deviceIp = sp.getString(Constants.DeviceIp, null); //获取扫描器端IP
        equipName = sp.getString(Constants.EquipName, null); //获取设备名称
        equipRecordId = sp.getString(Constants.EquipRecordID, null); //获取设备记录ID
        // When no server address is saved, the built-in default is used. Copying it into
        // Constants.NetAddress makes requests use the saved address even before Save is pressed.
        serviceIp = sp.getString(Constants.Service_IP, "http://203.0.113.1:8001"); //获取服务器IP
        Constants.NetAddress = serviceIp; //给当前要操作的网络地址赋值
        temp = sp.getString(Constants.StationSetting, "还未设置-请设置"); //取出保存的站点内容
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
        // Always true, because getString above has a non-null default.
        if (serviceIp != null) {
            ServiceIp.setText(serviceIp);
        }
        showSetStation.setText(temp);
        // Only a real saved name replaces the placeholder in the picker.
        if (temp.contentEquals("还未设置-请设置") == false) {
            showText1.setText(temp); //在本页面显示保存的内容
        }
    }

    private void init() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckSpot s = (CheckSpot) listView.getItemAtPosition(position);
                selectStation = s;
                // Appending "" turns a null FullName into the text "null" instead of throwing.
                showText1.setText(s.FullName + "");
                String name = showText1.getText().toString().trim();
                // The text was just replaced by the spot name, so this branch fails only if that
                // name itself equals the placeholder.
                if (name.equals("请选择") == false) {
                    showSetStation.setText(name);
                } else {
                    showSetStation.setText("还未设置-请设置");
                }
                // popWindow is non-null here, because listView is only visible inside it.
                popWindow.dismiss();
            }
        });
    }

    public void Save(View view) // 保存设置
    {
        String s1 = showText1.getText().toString().trim();
        serviceIp = ServiceIp.getText().toString().trim(); //获取服务器Ip
        deviceIp = DeviceIp.getText().toString().trim();
        equipName = EquipName.getText().toString().trim();
        equipRecordId = EquipRecordID.getText().toString().trim();

        // The server address is checked first. An empty one rejects the whole save and stores
        // nothing.
        if (!TextUtils.isEmpty(serviceIp)) //当IP不为空
        {
            Constants.NetAddress = serviceIp; //给当前要操作的网络地址赋值
            // The address is stored before the other checks, so it stays saved even when a later
            // check returns early.
            sp.edit().putString(Constants.Service_IP, serviceIp).commit(); //保存服务器IP
            // Rejects only when nothing was ever saved and nothing is picked now. A previously
            // saved station passes even with the picker still on the placeholder.
            if (temp.equals("还未设置-请设置") && s1.equals("请选择")) { // 当上一次的记忆数据等于还未设置-请设置   说明还没有保存内容。 同时显示的内容等于请选择也就是没有选择
                Toast.makeText(act, "请选择站点！", Toast.LENGTH_SHORT).show();
                return; //停止运行代码
            }

            if (TextUtils.isEmpty(deviceIp)) {
                Toast.makeText(this, "请设置手机IP！", Toast.LENGTH_SHORT).show();
                return; //停止运行代码
            }

            if (TextUtils.isEmpty(equipName)) {
                Toast.makeText(this, "请设置设备名称！", Toast.LENGTH_SHORT).show();
                return; //停止运行代码
            }

            if (TextUtils.isEmpty(equipRecordId)) {
                Toast.makeText(this, "请设置设备编号！", Toast.LENGTH_SHORT).show();
                return; //停止运行代码
            }

            StationTitle = s1; // 把当前设置的站点的文字赋值给站点标题
            // The same device IP is stored under both PHONE_IP and DeviceIp keys.
            sp.edit().putString(Constants.PHONE_IP, deviceIp).commit(); // 保存手机端的IP地址

            if (selectStation != null) {
                sp.edit().putString(Constants.StationSetting, StationTitle).commit(); // 保存当前选择的站点名称文字
                showSetStation.setText(StationTitle); //把当前设置的站点文字显示到页面
                String DeptCode = selectStation.DeptCode; //获取到站点部门的编号
                sp.edit().putString(Constants.DeptCode, DeptCode).commit(); //保存站点部门的编号。
                // The name plus DeptCode row is what Cancel later reads back to restore a setting.
                StationSetting setinfo = new StationSetting();
                setinfo.StationSetting = StationTitle;  // 保存当前选择的站点名称
                setinfo.StationItemCode = DeptCode;
                dao.addStaionSettingInfo(setinfo); //保存到数据库
            }
            sp.edit().putString(Constants.DeviceIp, deviceIp).commit(); // 保存当前的IP地址
            sp.edit().putString(Constants.EquipName, equipName).commit();
            sp.edit().putString(Constants.EquipRecordID, equipRecordId).commit();
            Toast.makeText(act, "保存站点成功。", Toast.LENGTH_SHORT).show();
        } else //服务器IP
        {
            Toast.makeText(this, "请设置服务器IP！", Toast.LENGTH_SHORT).show();
        }
    }

    public void Cancel(View view) //取消按钮
    {
        ArrayList<StationSetting> list;
        list = dao.QueryStationSettingInfo(); //查询所有保存的信息
        // An empty table does nothing: no preferences change and the page stays open.
        if (list.size() > 0) {
            StationSetting setinfo;
            int size = list.size();
            // With one row, that row is used. With more, the second-to-last row in query order is
            // used. For example, size 3 gives index 1.
            if (size == 1) {
                setinfo = list.get(size - 1); //从0开始
            } else //大于一个数
            {
                setinfo = list.get(size - 2); // 当有大于一个站点信息时，获取上一个站点
            }
            sp.edit().putString(Constants.StationSetting, setinfo.StationSetting).commit(); // 保存的站点内容
            sp.edit().putString(Constants.StationItemCode, setinfo.StationItemCode).commit(); // 保存的站点编号
            // DeptCode and StationItemCode both receive the row's item code.
            sp.edit().putString(Constants.DeptCode, setinfo.StationItemCode).commit();
            showSetStation.setText(setinfo.StationSetting); //把当前设置的站点文字显示到页面上面
            // 当前选择Item文字
            int index = setinfo.StationSetting.indexOf("-");
            String sta = setinfo.StationSetting.substring(0, index); // 获取站点名称用于显示
            showText1.setText(sta); //站点名称
            Toast.makeText(act, "取消成功", Toast.LENGTH_SHORT).show();

            // The same item code is sent under both keys.
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("SpotCode",setinfo.StationItemCode);
            hashMap.put("ScannerNo",setinfo.StationItemCode);
            // This runs on a background thread. The result comes back through the handler as
            // ScanSetingOK or ScanSetingFail.
            SetScanner(hashMap);

            // Leaves right away, without waiting for the scanner result. That result's toast uses
            // act as its context.
            go2Main();
        }
    }

    public void GoToScan(View view) //检票按钮
    {
        go2Main();
    }

    private void go2Main() {
        Intent go2 = new Intent(act, MainActivity.class);
        // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a new one,
        // and finish removes this page from the back stack.
        go2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); //避免出现两个一样的MainActivity的页面
        startActivity(go2);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.MyStation:
                // With no list yet, tapping starts a new fetch. NetOk then opens the popup only if
                // the placeholder is still shown.
                if (station == null) {
                    NetData();
                    return;
                }
                if (popWindow == null) {
                    popWindow = new PopupWindow(listView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    popWindow.setFocusable(true);
                    popWindow.setOutsideTouchable(true);
                    popWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                if (!popWindow.isShowing()) {
                    popWindow.showAtLocation(showText1, Gravity.CENTER, 0, 0);
                }
                break;
            case R.id.btnReturn:
                finish();
                break;
            default:
                break;
        }
    }

    private void NetData() //网络请求
    {
        // Shown non-cancelable; only NetOk or NetFail in the handler close it.
        showProgressDialog("正在联网获取内容，请耐心等待。");
        new Thread() {
            @Override
            public void run() {
                try {
                    //站点
                    StatusManager.setStationStatus(StatusManager.init);
                    checkManager.getStation(dataManager.GetStationSuccessListener(), dataManager.GetStationErrorListener());
                    // Checks every 200 ms, with no time limit, until the listeners move the status
                    // past init and Readying.
                    while (StatusManager.getStationStatus() == StatusManager.Readying
                            || StatusManager.getStationStatus() == StatusManager.init) {
                        sleep(200);
                    }
                    if (StatusManager.getStationStatus() == StatusManager.Ready) {
                        handler.sendEmptyMessage(NetOk);
                    }

                    if (StatusManager.getStationStatus() == StatusManager.Fail) {
                        handler.sendEmptyMessage(NetFail);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Builds the request on a separate thread; Cancel supplies the SpotCode and ScannerNo entries.
     */
    private void SetScanner(final HashMap<String, String> hashMap) {
        //给扫描器设置内容
        new Thread(){
            @Override
            public void run() {
                checkManager.ScannerSet(hashMap,
                        dataManager.GetScannerSetListener(handler),
                        dataManager.GetScannersetErrorListener(handler));
            }
        }.start();
    }

    /**
     * Clearing the field makes the next showProgressDialog build a fresh dialog.
     */
    public void closeProgressDialog() {
        if (null != mProDialog) {
            mProDialog.dismiss();
            mProDialog = null;
        }
    }

    public void showProgressDialog(String message) {
        showProgressDialog(message, false);
    }

    /**
     * Reuses one dialog. If it is already showing, only the message text changes.
     */
    public void showProgressDialog(String message, boolean if_cancel) {
        if (null == mProDialog) {
            mProDialog = new ProgressDialog(this);
        }
        if (!mProDialog.isShowing()) {
            mProDialog.dismiss();
            mProDialog.setMessage(message);
            mProDialog.setIndeterminate(false);
            mProDialog.setCancelable(if_cancel);
            mProDialog.setIcon(R.drawable.waiting);
            mProDialog.show();
        } else {
            mProDialog.setMessage(message);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database access obtained in initView when the page is destroyed.
        if (dao != null) {
            dao.Close();
        }
    }
}
