/*
 * Runs a ticket-checking screen with four tabs: scan, number entry, identity card and history.
 * Each tab swaps its fragment into one container, and every check goes through TicketCheck. Checks
 * start from three sources: a hardware scanner broadcast handled by mReceiver, a card read
 * reported to the reader callbacks (often started by an NFC intent in onNewIntent), and direct
 * calls to the public TicketCheck. TicketCheck reads station settings from SharedPreferences,
 * builds a JSON request and passes it to CheckTicketManager together with DataManager listeners
 * that are given handler. handler clears the scan lock and the dialog, then forwards the result to
 * the check listener of the selected tab. ticketCode and codeType are shared between request and
 * reply.
 */
package com.caldetra.xqsAscan.views.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.device.ScanManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelio.piccreaderid.DicotCardInfo;
import com.jalnelio.piccreaderid.DicotReader;
import com.jalnelio.piccreaderid.OnDicotReadCardListener;
import com.caldetra.xqsAscan.Constants;
import com.caldetra.xqsAscan.DataManager;
import com.caldetra.xqsAscan.R;
import com.caldetra.xqsAscan.bean.CheckResult;
import com.caldetra.xqsAscan.database.MyDataBaseDao;
import com.caldetra.xqsAscan.http.CheckTicketManager;
import com.caldetra.xqsAscan.listener.CheckListener;
import com.caldetra.xqsAscan.util.LogUtil;
import com.caldetra.xqsAscan.util.NetUtils;
import com.caldetra.xqsAscan.views.fragment.HistoryFragment;
import com.caldetra.xqsAscan.views.fragment.IdentityFragment;
import com.caldetra.xqsAscan.views.fragment.NumberCheckFragment;
import com.caldetra.xqsAscan.views.fragment.ScanQRFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements View.OnClickListener, OnDicotReadCardListener {

    /**
     * Default extra key for the barcode text; registerReceiver replaces it when the scanner
     * reports its own non-empty tag.
     */
    private static final String BARCODE_STRING_TAG = "barcode_string";
    /**
     * Fallback broadcast action, registered when the scanner returns no action name or an empty
     * one.
     */
    private static final String ACTION_DECODE = "android.intent.ACTION_DECODE_DATA";

    /**
     * Message codes for handler: CheckOK carries a CheckResult in obj, while CheckFail and
     * IntefaceError carry a String message.
     */
    public static final int CheckOK = 8;
    public static final int CheckFail = 9;
    public static final int IntefaceError = 10;

    /**
     * The one progress dialog used by the show and close methods. It is null after
     * closeProgressDialog, so the next show builds a fresh dialog.
     */
    private ProgressDialog mProDialog;
    private DicotReader dicotReader;
    private Vibrator vibrator;
    /**
     * Set in initView and used as the Context for toasts, intents and system services, so handler
     * and mReceiver depend on initView having run.
     */
    private Activity act;
    public SharedPreferences sp;
    RelativeLayout cellClick;

    TextView title;
    TextView mTabScan;
    TextView mTabIdentity;
    TextView mTabHistory;
    TextView mTabNumber;
    int count = 0;
    /**
     * Time of the last back press that showed the exit toast. Starting at 0 means the first press
     * always shows the toast.
     */
    private long exitTime = 0;
    private LinearLayout brnReturn;
    private ScanQRFragment mScanQRFragment;
    private NumberCheckFragment mNumberCheckFragment;
    private IdentityFragment mIdentityFragment;
    private HistoryFragment mHistoryFragment;
    /**
     * Taken from the fragments in initView; handler calls the one for the selected tab. The
     * history tab has no listener, so a result that arrives while it is selected is not forwarded.
     */
    private CheckListener mScanCheckListener;
    private CheckListener mNumberCheckListener;
    private CheckListener mIdentityCheckListener;
    FragmentManager fm;
    public CheckTicketManager checkManager;
    public DataManager dataManager;
    /**
     * Set when a scanner broadcast starts a check. It is cleared by every message handler
     * receives, or at once when the device is offline; while set, further scans are ignored.
     */
    boolean isLocked = false;

    private ScanManager mScanManager = null;
    private String barcodeTag = BARCODE_STRING_TAG;
    /**
     * ticketCode and codeType are written when a request starts and read when its reply arrives. A
     * check started before the previous reply lands overwrites them.
     */
    private String ticketCode;
    public int codeType;

    String phoneIp;
    String code;
    String deviceIp;
    String equipName;
    String equipRecordID;
    String StationTitle;

    String serveIp;
    private MyDataBaseDao dao;
    ConnectivityManager conn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Registers this activity as the listener, so card results come back through
        // onReadCardSuccess and onReadCardError.
        dicotReader = new DicotReader(MainActivity.this, "YOUR_DICOT_APP_ID", Constants.IdReaderServerIp, Constants.IdReaderServerPort, this);
        mScanManager = new ScanManager();
        // 0: scan results are delivered by broadcast
        mScanManager.switchOutputMode(0);
        // The scanner is opened only if it is not already open. A failed open only shows a toast
        // and startup continues.
        boolean isScanOpen = mScanManager.getScannerState();

        if (!isScanOpen) {
            boolean isSuccess = mScanManager.openScanner();
            if (!isSuccess) {
                Toast.makeText(this, "scan not init", Toast.LENGTH_SHORT).show();
            }
        }

        // Views are set up before the receiver is registered, because onReceive reads mTabHistory.
        initView();
        registerReceiver(true);

    }

    /**
     * Reads the station title, using the placeholder default when it is unset, and wires the
     * clicks. It creates the four fragments and takes their check listeners once, so handler
     * always talks to these same fragment instances. It ends on the scan tab.
     */
    private void initView() {

        act = MainActivity.this;
        sp = getSharedPreferences(Constants.SettingInfo, MODE_PRIVATE);
        StationTitle = sp.getString(Constants.StationSetting, "还未设置-请设置");

        title = (TextView) findViewById(R.id.title);
        title.setText(StationTitle);
        cellClick = (RelativeLayout) findViewById(R.id.cellClick);
        cellClick.setOnClickListener(this);

        mTabScan = (TextView) findViewById(R.id.scan);
        mTabScan.setOnClickListener(this);
        mTabNumber = (TextView) findViewById(R.id.check);
        mTabNumber.setOnClickListener(this);
        mTabIdentity = (TextView) findViewById(R.id.indentity);
        mTabIdentity.setOnClickListener(this);
        mTabHistory = (TextView) findViewById(R.id.checkLog);
        mTabHistory.setOnClickListener(this);

        brnReturn = (LinearLayout) findViewById(R.id.btnReturn);
        brnReturn.setVisibility(View.GONE);
        checkManager = CheckTicketManager.init();
        dataManager = DataManager.init();
        mScanQRFragment = new ScanQRFragment();
        mNumberCheckFragment = new NumberCheckFragment();
        mIdentityFragment = new IdentityFragment();
        mHistoryFragment = new HistoryFragment();

        mScanCheckListener = mScanQRFragment.getCheckListener();
        mNumberCheckListener = mNumberCheckFragment.getCheckListener();
        mIdentityCheckListener = mIdentityFragment.getCheckListener();

        fm = getSupportFragmentManager();
        dao = MyDataBaseDao.getInstance(act);
        conn = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Called last because it needs fm, title and the scanner to be ready.
        selectScan();

    }

    @Override
    public void onClick(View v) {
        // The title cell opens station settings; the other four ids switch tabs.
        if (v.getId() == R.id.cellClick) {
            Intent go2 = new Intent(act, StationSettingActivity.class);
            startActivity(go2);
        } else if (v.getId() == R.id.scan) {
            selectScan();
        } else if (v.getId() == R.id.check) {
            selectNumber();
        } else if (v.getId() == R.id.indentity) {
            selectIdentity();
        } else if (v.getId() == R.id.checkLog) {
            selectHistory();
        }
    }

    /**
     * Selects the scan tab and deselects the other three; handler and mReceiver use this selection
     * state to route results. The scanner is reopened because the other tabs close it. Hiding the
     * keyboard uses title's window token, and any exception is only printed.
     */
    public void selectScan() {
        mTabScan.setSelected(true);
        mTabNumber.setSelected(false);
        mTabIdentity.setSelected(false);
        mTabHistory.setSelected(false);
        fm.beginTransaction().replace(R.id.replace, mScanQRFragment).commit();
        if (mScanManager != null) {
            mScanManager.openScanner();
        }

        try {
            //隐藏软键盘
            InputMethodManager ipm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
            ipm.hideSoftInputFromWindow(title.getWindowToken(), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Closes the scanner while the number tab is shown. Unlike the other tab switches, this one
     * leaves the soft keyboard as it is.
     */
    public void selectNumber() {
        mTabNumber.setSelected(true);
        mTabScan.setSelected(false);
        mTabIdentity.setSelected(false);
        mTabHistory.setSelected(false);
        fm.beginTransaction().replace(R.id.replace, mNumberCheckFragment).commit();
        if (mScanManager != null) {
            mScanManager.closeScanner();
        }
    }

    private void selectIdentity() {
        mTabIdentity.setSelected(true);
        mTabHistory.setSelected(false);
        mTabNumber.setSelected(false);
        mTabScan.setSelected(false);
        fm.beginTransaction().replace(R.id.replace, mIdentityFragment).commit();
        if (mScanManager != null) {
            mScanManager.closeScanner();
        }

        try {
            //隐藏软键盘
            InputMethodManager ipm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
            ipm.hideSoftInputFromWindow(title.getWindowToken(), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Closes the scanner; mReceiver also drops every broadcast while this tab is selected.
     */
    private void selectHistory() {
        mTabHistory.setSelected(true);
        mTabIdentity.setSelected(false);
        mTabNumber.setSelected(false);
        mTabScan.setSelected(false);
        fm.beginTransaction().replace(R.id.replace, mHistoryFragment).commit();
        if (mScanManager != null) {
            mScanManager.closeScanner();
        }

        try {
            //隐藏软键盘
            InputMethodManager ipm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
            ipm.hideSoftInputFromWindow(title.getWindowToken(), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Stores the ticket number under TicketNo before the request so that message 105 can read it
     * back for the database update. Constants.count goes up on each call and is sent as seq. type
     * is 1 from the scanner and 3 from the card reader. isToast controls the progress dialog and
     * is passed on to both listeners.
     */
    public void TicketCheck(final String ticketNum, final int type, final boolean isToast) {


        sp.edit().putString(Constants.TicketNo, ticketNum).commit();
        Constants.count++;

        try {
            //隐藏软键盘
            InputMethodManager ipm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
            ipm.hideSoftInputFromWindow(title.getWindowToken(), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (isToast) {
            showProgressDialog("正在联网检票,请稍等。");
        }

        // Settings are reread on every call, so changes made in StationSettingActivity apply
        // without a restart. The server address, or its default, is copied into
        // Constants.NetAddress.
        phoneIp = sp.getString(Constants.PHONE_IP, "");
        code = sp.getString(Constants.DeptCode, "");
        deviceIp = sp.getString(Constants.DeviceIp, "");
        equipName = sp.getString(Constants.EquipName, "");
        equipRecordID = sp.getString(Constants.EquipRecordID, "");
        StationTitle = sp.getString(Constants.StationSetting, "还未设置-请设置");
        serveIp = sp.getString(Constants.Service_IP, "http://203.0.113.10:8001");
        Constants.NetAddress = serveIp;

        // The runnable runs at once on the calling thread. It is also kept in the field that
        // onKeyDown passes to removeCallbacks.
        runnable = new Runnable() {
            @Override
            public void run() {
                // Both the check-spot code and the phone IP must be non-empty. On a fresh install
                // both are "", so message 11 is sent, which unlocks, closes the dialog and opens
                // the settings screen.
                if ((!TextUtils.isEmpty(code)) && (!TextUtils.isEmpty(phoneIp))) {
                    ticketCode = ticketNum;
                    codeType = type;
                    // A JSONException from put is only printed; the request is still sent with the
                    // fields added up to that point.
                    JSONObject parameters = new JSONObject();
                    try {
                        parameters.put("CheckSpotCode", code);
                        parameters.put("CheckType", type);
                        parameters.put("DeviceIp", deviceIp);
                        parameters.put("EquipName", equipName);
                        parameters.put("EquipRecordID", equipRecordID);
                        parameters.put("TicketNo", ticketNum);
                        parameters.put("seq", Constants.count);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Both listeners get handler, the check type, isToast and this activity; the
                    // result comes back later as a handler message.
                    checkManager.CheckTicket(
                            parameters,
                            dataManager.GetTicketCheckListener(handler, type,
                                    isToast, MainActivity.this),
                            dataManager.GetTicketCheckErrorListener(handler, type,
                                    isToast, MainActivity.this));

                } else {
                    handler.sendEmptyMessage(11);
                }
            }
        };
        runnable.run();
    }

    /**
     * Every message first clears isLocked and closes the dialog, whatever its code, so any reply
     * re-enables scanning. The no-argument Handler is bound to the thread that creates the
     * activity.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            isLocked = false;
            closeProgressDialog();
            switch (msg.what) {
                // Sent by TicketCheck when the station settings are incomplete.
                case 11:
                    Toast.makeText(act, "请先去设置当前站点后，再检票！", Toast.LENGTH_SHORT).show();
                    Intent go2s = new Intent(act, StationSettingActivity.class);
                    startActivity(go2s);
                    break;

                // A null CheckResult is ignored; otherwise the selected tab's Sucess gets the
                // result with the fixed status text and 0.
                case CheckOK:
                    if (codeType == 4) {
                        CheckResult clr = (CheckResult) msg.obj;
                        if (clr != null) {
                            if (mTabScan.isSelected()) {
                                mScanCheckListener.Sucess(clr, "正常",
                                        ticketCode, codeType, 0);

                            } else if (mTabNumber.isSelected()) {
                                mNumberCheckListener.Sucess(clr, "正常",
                                        ticketCode, codeType, 0);

                            } else if (mTabIdentity.isSelected()) {
                                mIdentityCheckListener.Sucess(clr, "正常",
                                        ticketCode, codeType, 0);
                            }
                        }
                    } else {
                        CheckResult clr = (CheckResult) msg.obj;
                        if (clr != null) {
                            if (mTabScan.isSelected()) {
                                mScanCheckListener.Sucess(clr, "正常",
                                        ticketCode, codeType, 0);

                            } else if (mTabNumber.isSelected()) {
                                mNumberCheckListener.Sucess(clr, "正常",
                                        ticketCode, codeType, 0);

                            } else if (mTabIdentity.isSelected()) {
                                mIdentityCheckListener.Sucess(clr, "正常",
                                        ticketCode, codeType, 0);
                            }
                        }
                    }
                    break;
                // The failure text in obj goes to Faild on the selected tab, along with the
                // current ticketCode and codeType.
                case CheckFail:
                    String news = (String) msg.obj;
                    if (mTabScan.isSelected()) {
                        mScanCheckListener.Faild(news, ticketCode, codeType);

                    } else if (mTabNumber.isSelected()) {
                        mNumberCheckListener.Faild(news, ticketCode, codeType);

                    } else if (mTabIdentity.isSelected()) {
                        mIdentityCheckListener.Faild(news, ticketCode,
                                codeType);
                    }
                    break;
                case IntefaceError:
                    String error = (String) msg.obj;
                    if (mTabScan.isSelected()) {
                        mScanCheckListener.Faild(error, ticketCode, codeType);

                    } else if (mTabNumber.isSelected()) {
                        mNumberCheckListener.Faild(error, ticketCode, codeType);

                    } else if (mTabIdentity.isSelected()) {
                        mIdentityCheckListener.Faild(error, ticketCode,
                                codeType);
                    }
                    break;
                // Reads back the ticket number stored at the start of TicketCheck, defaulting to
                // "", and passes it to dao.Update.
                case 105:
                    String TicketNo = sp.getString(Constants.TicketNo, "");
                    if (TicketNo != null) {
                        dao.Update(TicketNo);
                    }
                    break;
                // Codes 106, 12 and 107 only show a toast.
                case 106:
                    Toast.makeText(act, "此票无效！", Toast.LENGTH_SHORT).show();
                    break;
                case 12:
                    Toast.makeText(act, "网络异常", Toast.LENGTH_SHORT).show();
                    break;
                case 107:
                    Toast.makeText(act, "此票已检！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Two back presses within 2000 ms close the app. For example, a press at 5000 ms shows the
     * toast; a press at 6500 ms differs by 1500 and finishes; a press at 7200 ms instead differs
     * by 2200 and shows the toast again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - exitTime >= 2000) {
                Toast.makeText(MainActivity.this, "再按一次退出程序!",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
                handler.removeCallbacks(runnable);
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Closes the database, then registerReceiver(false) stops decoding, closes the scanner and
        // unregisters the receiver.
        super.onDestroy();

        if (dao != null) {
            dao.Close();
        }
        registerReceiver(false);
    }

    private Runnable runnable;

    /**
     * When enable is true, asks the scanner for its broadcast action and barcode extra key, using
     * the defaults for null or empty values. When false, it stops decoding, closes the scanner and
     * unregisters. Both branches do nothing if mScanManager is null.
     */
    private void registerReceiver(boolean enable) {
        if (enable && mScanManager != null) {
            IntentFilter filter = new IntentFilter();
            // scanner parameter ids: broadcast action name, barcode string tag
            int[] idbuf = new int[]{200000, 200002};

            String[] value_buf = mScanManager.getParameterString(idbuf);
            if (value_buf != null && value_buf[0] != null && !value_buf[0].equals("")) {
                filter.addAction(value_buf[0]);
            } else {
                filter.addAction(ACTION_DECODE);
            }
            // The tag is replaced only when the scanner returns a non-empty value; otherwise
            // BARCODE_STRING_TAG stays in use.
            if (value_buf != null && value_buf[1] != null && !value_buf[1].equals("")) {
                barcodeTag = value_buf[1];
            }
            registerReceiver(mReceiver, filter);
        } else if (mScanManager != null) {

            mScanManager.stopDecode();
            mScanManager.closeScanner();
            unregisterReceiver(mReceiver);
        }
    }

    /**
     * Drops a broadcast while the history tab is selected, when the barcode is empty, or while a
     * check holds the lock.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String barcodeStr = intent.getStringExtra(barcodeTag);
            if (!mTabHistory.isSelected()) {

                if (TextUtils.isEmpty(barcodeStr)) {
                    return;
                }
                if (isLocked) {
                    return;
                }
                // The vibrator service is fetched once and then reused.
                if (vibrator == null) {
                    vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                }
                vibrator.vibrate(200);
                ticketCode = barcodeStr;
                // Locking before the network call means a scan made while a request is pending is
                // dropped.
                isLocked = true;
                count += 1;
                // keep only the part before '+'
                if (barcodeStr.contains("+")) {
                    int index = barcodeStr.indexOf("+");
                    barcodeStr = barcodeStr.substring(0, index);
                }
                LogUtil.d("barcodeStr =" + barcodeStr);

                // When offline, the lock is released at once and no request is made.
                boolean flag = NetUtils.isConnected(MainActivity.this);
                if (flag) {
                    TicketCheck(barcodeStr, 1, true);
                } else {
                    isLocked = false;
                    Toast.makeText(act, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }

        }
    };

    /**
     * Nulling the field makes the next showProgressDialog create a new dialog.
     */
    public void closeProgressDialog() {
        if (mProDialog != null) {
            mProDialog.dismiss();
            mProDialog = null;
        }
    }

    public void showProgressDialog(String message) {
        showProgressDialog(message, false);
    }

    /**
     * If the dialog is already showing, only its message changes; otherwise it is configured and
     * shown. The one-argument overload makes it non-cancelable.
     */
    public void showProgressDialog(String message, boolean isCancelable) {

        if (mProDialog == null) {
            mProDialog = new ProgressDialog(this);
        }
        if (!mProDialog.isShowing()) {
            mProDialog.dismiss();
            mProDialog.setMessage(message);
            mProDialog.setIndeterminate(false);
            mProDialog.setCancelable(isCancelable);
            mProDialog.setIcon(R.drawable.waiting);
            mProDialog.show();
        } else {
            mProDialog.setMessage(message);
        }
    }

    /**
     * A card number is checked as type 3 with the dialog. If there is no number, the dialog opened
     * by onNewIntent is closed. The reader is always asked for the next read, and its exceptions
     * are only printed. Unlike scans, this path checks neither isLocked nor connectivity.
     */
    @Override
    public void onReadCardSuccess(DicotCardInfo dicotCardInfo) {
        if (dicotCardInfo != null && !TextUtils.isEmpty(dicotCardInfo.getNumber())) {
            TicketCheck(dicotCardInfo.getNumber(), 3, true);
        } else {
            closeProgressDialog();
        }
        try {
            dicotReader.onNextReader();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the dialog and shows the reader's message; "" + s turns a null message into the text
     * "null".
     */
    @Override
    public void onReadCardError(int number, String s) {
        closeProgressDialog();

        Toast.makeText(MainActivity.this, "" + s, Toast.LENGTH_SHORT).show();
        try {
            dicotReader.onNextReader();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        dicotReader.onPause();
    }

    /**
     * Refreshes the title when returning, for example from station settings. An empty stored title
     * leaves the old text in place.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (sp != null && title != null) {
            StationTitle = sp.getString(Constants.StationSetting, "还未设置-请设置");
            if (!TextUtils.isEmpty(StationTitle)) {
                title.setText(StationTitle);
            }
        }
        dicotReader.onResume();
    }

    /**
     * Shows the dialog before the read starts; the read result arrives through the card callbacks,
     * and an exception closes the dialog.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showProgressDialog("正在联网检票,请稍等。");
        try {
            dicotReader.nfcReadCard(intent);
        } catch (Exception e) {
            e.printStackTrace();
            closeProgressDialog();
        }
    }

}
