/*
 * Runs a ticket-checking screen that takes ticket numbers from scan broadcasts, NFC card reads, or
 * the keypad and identity fragments, and sends each one to the server through CheckTicketManager.
 * Every check goes through TicketCheck, which saves the number, builds a JSON request and gives
 * DataManager's listeners the shared handler. Replies come back to that handler as messages, and
 * their what and arg1 values choose which fragment's CheckListener receives the result. A lock is
 * set when a scan arrives and released by every handler message, so further scan broadcasts are
 * dropped while a check is pending. The selected state of the four tab views holds the current
 * mode, and the handler reads that state to route results.
 */
package com.caldetra.xqsAscan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.zyapi.CommonApi;

import com.zebra.sdl.SDLguiActivity;
import com.caldetra.xqsAscan.Service.CaptureService;
import com.caldetra.xqsAscan.bean.CheckResult;
import com.caldetra.xqsAscan.bean.TicketCheckCacheInfo;
import com.caldetra.xqsAscan.database.MyDataBaseDao;
import com.caldetra.xqsAscan.fragment.CheckLogFragment;
import com.caldetra.xqsAscan.fragment.IndentityFragment;
import com.caldetra.xqsAscan.fragment.IraserScanFragment;
import com.caldetra.xqsAscan.fragment.NumberCheckFragment;
import com.caldetra.xqsAscan.http.CheckTicketManager;
import com.caldetra.xqsAscan.listener.CheckListener;
import com.caldetra.xqsAscan.update.AutoUpdate;
import com.caldetra.xqsAscan.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
	TextView title;
	String StationTitle;
	RelativeLayout cellClick;
	private LinearLayout brnReturn;
	TextView scan, check, checkLog, indentity;
	FragmentManager fm;// fragment管理器
	IraserScanFragment mIraserScanFragment;// 扫码
	NumberCheckFragment mNumberCheckFragment;// 键盘输入
	CheckLogFragment mCheckLogFragment;// 检票记录
	IndentityFragment mIndentityFragment;// 身份证
	public SharedPreferences sp;// 首选项
	private Activity act;
	private ProgressDialog mProDialog;
	public CheckTicketManager checkManager;// 检票请求
	/**
	 * Static copy of handler, assigned in onCreate, so code outside this activity can post
	 * messages to it; it refers to the most recently created instance.
	 */
	public static Handler mainHanlder;// 检票handler
	public DataManager dataManager;// 语音处理
	/**
	 * Taken from the fragments in initView; the handler chooses one of them according to which tab
	 * view is selected.
	 */
	private CheckListener scanCheckListener, numberCheckListener, identityCheckListener;// 检票回调
	private ScanBroadcastReceiver scanBroadcastReceiver = null;// 广播接收者
	public ArrayList<String> scanList;// 扫码数据集合
	public StringBuffer MyCodeBuffer;// 扫码结果
	private int peopleNum = 0;// 人数默认为0
	/**
	 * Set when a scan broadcast is accepted and cleared at the start of every handler message, so
	 * scans that arrive during a check are dropped rather than queued.
	 */
	boolean isLocked = false;// 设定对点击事件的锁定，默认不锁定
	private long exitTime = 0;// 退出
	private long secretTime = 0;// 计时
	private int secretDownNum = 0;
	private MyDataBaseDao dao;
	/**
	 * Ticket number of the request in flight, written inside TicketCheck's runnable together with
	 * codeType and read by the handler when the reply arrives.
	 */
	private String ticketCode;
	public int codeType;
	public final static int FLAG_HOMEKEY_DISPATCHED = 0x80000000;
	// ---------------------参数在此-----------------------------
	String phoneIp, code, deviceIp, equipName, equipRecordID, serveIp;
	ConnectivityManager conn;
	private NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent; // 延期的意图

	/**
	 * Message codes the handler treats as check success, check failure and interface error; an
	 * arg1 of 3 on these sends the result to the keypad or identity fragment instead of the scan
	 * or keypad pair.
	 */
	public static final int CheckOK = 8, CheckFail = 9, IntefaceError = 10;

	/**
	 * 加锁，检票完成前忽略扫码广播
	 */
	public void lock() {
		this.isLocked = true;
	}

	public void releaseLock() {
		this.isLocked = false;
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			releaseLock();
			closeProgressDialog();
			switch (msg.what) {
			// Starts upload of cached tickets; upLoad may itself post codes 101 to 104 back to
			// this handler.
			case 1:
				upLoad();
				break;

			case 106:
				Toast.makeText(act, "此票无效！", Toast.LENGTH_SHORT).show();
				break;
			// 检票成功
			case CheckOK:
				Constants.beforeNum = ticketCode;
				// arg1 of 3 marks a check started from the keypad or identity screen: the keypad
				// listener gets it when the check tab is selected, otherwise the identity listener
				// does.
				if (msg.arg1 == 3) {
					CheckResult result = (CheckResult) msg.obj;
					if (result != null) {
						if (check.isSelected()) {
							numberCheckListener.Sucess(result, "正常", ticketCode, codeType, 0);
						} else {
							identityCheckListener.Sucess(result, "正常", ticketCode, codeType, 0);
						}
					}
				} else {
					// Card reads (type 4) report a people count of 0, while other types pass
					// peopleNum. Example: a scanned code with the scan tab selected goes to
					// scanCheckListener with peopleNum.
					if (codeType == 4) {
						CheckResult result = (CheckResult) msg.obj;
						if (result != null) {
							if (scan.isSelected()) {
								scanCheckListener.Sucess(result, "正常", ticketCode, codeType, 0);
							} else {
								numberCheckListener.Sucess(result, "正常", ticketCode, codeType, 0);
							}
						}
					} else {
						CheckResult result = (CheckResult) msg.obj;
						if (result != null) {
							if (scan.isSelected()) {
								scanCheckListener.Sucess(result, "正常", ticketCode, codeType, peopleNum);
							} else {
								numberCheckListener.Sucess(result, "正常", ticketCode, codeType, peopleNum);
							}
						}
					}
				}
				break;
			// 检票失败
			case CheckFail:
				// Clears buffered scan data, then reports the message text as the reason, using
				// the same tab-based routing as success.
				DataClear();
				String news = (String) msg.obj;
				if (msg.arg1 == 3) {
					if (check.isSelected()) {
						numberCheckListener.Faild(news, ticketCode, codeType);
					} else {
						identityCheckListener.Faild(news, ticketCode, codeType);
					}
				} else {
					if (scan.isSelected()) {
						scanCheckListener.Faild(news, ticketCode, codeType);
					} else {
						numberCheckListener.Faild(news, ticketCode, codeType);
					}
				}
				break;
			// 接口异常
			case IntefaceError:
				DataClear();
				String mError = (String) msg.obj;
				if (msg.arg1 == 3) {
					if (check.isSelected()) {
						numberCheckListener.Faild(mError, ticketCode, codeType);
					} else {
						identityCheckListener.Faild(mError, ticketCode, codeType);
					}
				} else {
					if (scan.isSelected()) {
						scanCheckListener.Faild(mError, ticketCode, codeType);
					} else {
						numberCheckListener.Faild(mError, ticketCode, codeType);
					}
				}
				break;
			// 网络异常
			case 12:
				Toast.makeText(act, "网络异常", Toast.LENGTH_SHORT).show();
				break;
			case 101:
				Toast.makeText(act, "没有可上传数据", Toast.LENGTH_SHORT).show();
				break;
			case 102:
				Toast.makeText(act, "因为检票站点码为空，不能检票上传！", Toast.LENGTH_SHORT).show();
				break;
			case 103:
				Toast.makeText(act, "没有网络,上传失败", Toast.LENGTH_SHORT).show();
				break;
			case 104:
				Toast.makeText(act, "没有网络,上传失败", Toast.LENGTH_SHORT).show();
				break;
			case 105:
				// Reads back the ticket number that TicketCheck committed just before sending and
				// updates its record in the local database.
				String ticNo = sp.getString(Constants.TicketNo, "");
				if (ticNo != null) {
					dao.Update(ticNo);
				}
				break;
			case 107:
				Toast.makeText(act, "此票已检！", Toast.LENGTH_SHORT).show();
				break;
			case 11:// 还没有设置站点
				// Sent from TicketCheck when the station code or phone IP setting is empty; the
				// check is abandoned and the station settings screen is opened.
				DataClear();
				Toast.makeText(act, "请先去设置当前站点后，再检票！", Toast.LENGTH_SHORT).show();
				// ---------转到设置检票编码-------------
				Intent go2s = new Intent(act, StationSettingActivity.class);
				startActivity(go2s);
				break;
			default:
				break;
			}
		}
	};
	int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the value also declared as FLAG_HOMEKEY_DISPATCHED on the window; onKeyDown
		// consumes KEYCODE_HOME.
		this.getWindow().setFlags(FLAG_HOMEKEY_DISPATCHED, FLAG_HOMEKEY_DISPATCHED);
		setContentView(R.layout.activity_main);
		act = this;
		// Published before anything else runs, so later posts to mainHanlder reach this activity.
		mainHanlder = handler;
		/*
		 * 开启读卡模块
		 */
		if (Build.MODEL.equals("NF4000")) {
			openGPIO();
		} else {
			Toast.makeText(this, "当前型号不支持", Toast.LENGTH_SHORT).show();
		}
		/*
		 * 开启扫码服务并注册广播
		 */
		initIraserScan();
		// Removes the fixed-path package file before the updater is started.
		DeleteFile();
		AutoUpdate au = AutoUpdate.getInstance();
		au.setmActivity(this);
		au.StartWork();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so settings changed in StationSettingActivity are reread and the
		// fragments and listeners are rebuilt when the user comes back.
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		sp = getSharedPreferences(Constants.SettingInfo, MODE_PRIVATE);
		phoneIp = sp.getString(Constants.PHONE_IP, "");
		code = sp.getString(Constants.DeptCode, "");
		deviceIp = sp.getString(Constants.DeviceIp, "");
		equipName = sp.getString(Constants.EquipName, "");
		equipRecordID = sp.getString(Constants.EquipRecordID, "");
		StationTitle = sp.getString(Constants.StationSetting, "还未设置-请设置");
		serveIp = sp.getString(Constants.Service_IP, "http://203.0.113.10:8001");
		// Stored in Constants.NetAddress so the server address is available outside this activity.
		Constants.NetAddress = serveIp;
		title = (TextView) findViewById(R.id.title);
		title.setText(StationTitle);
		cellClick = (RelativeLayout) findViewById(R.id.cellClick);
		cellClick.setOnClickListener(this);
		scan = (TextView) findViewById(R.id.scan);
		scan.setOnClickListener(this);
		check = (TextView) findViewById(R.id.check);
		check.setOnClickListener(this);
		checkLog = (TextView) findViewById(R.id.checkLog);
		checkLog.setOnClickListener(this);
		indentity = (TextView) findViewById(R.id.indentity);
		indentity.setOnClickListener(this);
		brnReturn = (LinearLayout) findViewById(R.id.btnReturn);
		brnReturn.setVisibility(View.GONE);
		checkManager = CheckTicketManager.init();
		dataManager = DataManager.init();
		mCheckLogFragment = new CheckLogFragment();
		mIraserScanFragment = new IraserScanFragment();
		mNumberCheckFragment = new NumberCheckFragment();
		mIndentityFragment = new IndentityFragment();
		// Listeners must be fetched after the new fragments are built, because each listener
		// belongs to one fragment instance and the handler calls these fields.
		scanCheckListener = mIraserScanFragment.getCheckListener();
		numberCheckListener = mNumberCheckFragment.getCheckListener();
		identityCheckListener = mIndentityFragment.getCheckListener();
		fm = getSupportFragmentManager();
		dao = MyDataBaseDao.getInstance(act);
		conn = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
		MyCodeBuffer = new StringBuffer();
		scanList = new ArrayList<String>();
		// 检测NumCheck的值，false为扫码检票，true为键盘检票
		boolean WhoSelect = sp.getBoolean("NumCheck", false);
		if (WhoSelect) {
			selectCheck();
		} else {
			selectScan();
		}
	}

	/**
	 * nfc读取
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Obtains the adapter and pending intent on each new intent; a missing NFC adapter or a
		// disabled one is only logged and does not stop processing.
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		pendingIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		if (nfcAdapter == null)
			Log.d("TAG", "不支持nfc");
		if (nfcAdapter != null && (!nfcAdapter.isEnabled()))
			Log.d("TAG", "请在系统设置中先启用NFC功能！");
		// Only tag and tech discovery intents reach processIntent; other intents delivered to this
		// activity are ignored.
		if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())
				|| NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
			processIntent(intent);
		}

	}

	private void upLoad() {
		// Loads the cached records queried with "False" and sends each one in order with isToast
		// false, so no progress dialog appears.
		ArrayList<TicketCheckCacheInfo> data = dao.Query("False");
		int size = data.size();
		String TicketCode;
		int type;
		if (size == 0) {
			handler.sendEmptyMessage(101);
			return;
		}
		String code = sp.getString(Constants.DeptCode, "");
		if (code.equals("")) {
			handler.sendEmptyMessage(102);
			return;
		}
		// 依次检票上传
		for (int i = 0; i < size; i++) {
			NetworkInfo NetInfo = conn.getActiveNetworkInfo();
			if (NetInfo == null) {
				handler.sendEmptyMessage(103);
				break;
			} else if (!NetInfo.isConnected()) {
				handler.sendEmptyMessage(104);
				break;
			} else {
				TicketCheckCacheInfo info = data.get(i);
				TicketCode = info.TicketCode;
				type = info.type;
				TicketCheck(TicketCode, type, false);
			}
		}
		// The DAO is closed after the loop, including after an early break.
		dao.Close();
	}

	private void processIntent(Intent intent) {
		MifareClassic mfc = null;
		Tag tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		mfc = MifareClassic.get(tagFromIntent);
		try {
			String metaInfo = "";
			String uid2 = "ID：" + bytesToHexString(tagFromIntent.getId());
			String[] techList = tagFromIntent.getTechList();
			boolean haveMifareClassic = false;
			uid2 += "\r\nTECH：";
			// Walks the tag's tech list and stops at the first entry containing MifareClassic;
			// cards without such an entry get a toast and are not checked.
			for (String tech : techList) {
				uid2 += tech + ",";
				if (tech.indexOf("MifareClassic") >= 0) {
					haveMifareClassic = true;
					break;
				}
			}
			if (!haveMifareClassic) {
				Toast.makeText(this, "this card type is not MifareClassic", Toast.LENGTH_LONG).show();
				return;
			}

			// Connects before reading the type and sector count; the finally block closes the
			// connection on every path, including early returns and exceptions.
			mfc.connect();
			int type = mfc.getType();
			int secCount = mfc.getSectorCount();
			String typeS = "";
			switch (type) {
			case MifareClassic.TYPE_CLASSIC:
				typeS = "TYPE_CLASSIC";
				break;
			case MifareClassic.TYPE_PLUS:
				typeS = "TYPE_PLUS";
				break;
			case MifareClassic.TYPE_PRO:
				typeS = "TYPE_PRO";
				break;
			case MifareClassic.TYPE_UNKNOWN:
				typeS = "TYPE_UNKNOWN";
				break;
			}
			// Without an ID extra there is nothing to check, so the method returns without sending
			// a request.
			byte[] myNFCID = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
			if (myNFCID == null)
				return;
			// 卡号按字节倒序后转为十进制
			int cardId = (int) Long.parseLong(bytesToHexString(myNFCID), 16);
			int int1 = (cardId >> 24) & 0xFF;
			int int2 = (cardId >> 8) & 0xFF00;
			int int3 = (cardId << 8) & 0xFF0000;
			int int4 = (cardId << 24) & 0xFF000000;
			int reversedId = int1 | int2 | int3 | int4;
			// Integer.toHexString treats the int as unsigned, so a reversed value with the top bit
			// set still gives a positive decimal string.
			String decimalCode = String.valueOf(Long.parseLong(Integer.toHexString(reversedId), 16));
			String hexCode = bytesToSpacedHexString(myNFCID);
			// A card read while the identity tab is selected switches to scan mode, so the scan
			// fragment shows the number.
			if (indentity.isSelected())
				selectScan();
			mIraserScanFragment.setData(decimalCode);
			if (Constants.isConnect) {
				// The server receives the spaced hex with its spaces removed and type 4, while the
				// scan fragment shows the decimal form; when offline, message 12 shows a network
				// toast instead.
				TicketCheck(hexCode.replaceAll(" ", ""), 4, true);
			} else {
				handler.sendEmptyMessage(12);
			}
			metaInfo += "ID(dec):" + Long.parseLong(Integer.toHexString(reversedId), 16) + "\n";
			metaInfo += "ID(hex):" + bytesToSpacedHexString(myNFCID) + "\n";
			metaInfo += "Type：" + typeS + "\n";
			metaInfo += "Sector：" + secCount + "\n";
			metaInfo += " Block：" + mfc.getBlockCount() + "\n";
			metaInfo += "Size： " + mfc.getSize() + "B";

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mfc != null) {
				try {
					mfc.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Writes two lowercase hex digits per byte, each followed by a space, including after the last
	 * byte: {0x0A, 0xFF} gives "0a ff ". Null or empty input returns null.
	 */
	private String bytesToSpacedHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0)
			return null;
		char[] buffer = new char[2];
		for (int i = 0; i < src.length; i++) {
			buffer[0] = Character.forDigit((src[i] >>> 4) & 0x0F, 16);
			buffer[1] = Character.forDigit(src[i] & 0x0F, 16);
			stringBuilder.append(buffer);
			stringBuilder.append(" ");
		}
		return stringBuilder.toString();
	}

	/**
	 * Uses the same encoding without separators, so {0x0A, 0xFF} gives "0aff". The >>> followed by
	 * the mask keeps the high nibble correct for negative bytes.
	 */
	private String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0)
			return null;
		char[] buffer = new char[2];
		for (int i = 0; i < src.length; i++) {
			buffer[0] = Character.forDigit((src[i] >>> 4) & 0x0F, 16);
			buffer[1] = Character.forDigit(src[i] & 0x0F, 16);
			stringBuilder.append(buffer);
		}
		return stringBuilder.toString();
	}

	/**
	 * 打开扫码头服务
	 */
	private void initIraserScan() {
		// Ensures the scanner service and both receivers are set up only once per instance;
		// onDestroy uses this field to tell whether they were registered.
		if (scanBroadcastReceiver != null)
			return;
		// Models whose name contains "mipi" start a different scanner component; all other models
		// start CaptureService.
		if (Build.MODEL.contains("mipi")) {
			Intent newIntent_scan = new Intent(MainActivity.this, SDLguiActivity.class);
			newIntent_scan.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startService(newIntent_scan);
		} else {
			Intent newIntent_scan = new Intent(MainActivity.this, CaptureService.class);
			newIntent_scan.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startService(newIntent_scan);
		}
		
		scanBroadcastReceiver = new ScanBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zkc.scancode");
		registerReceiver(scanBroadcastReceiver, intentFilter);
		
		// 广播接收者监听屏幕
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.SCREEN_ON");
		filter.addAction("android.intent.action.SCREEN_OFF");
		registerReceiver(receiver, filter);
	}

	class ScanBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Scans are ignored on the check-log tab and while a check is pending; the handler's
			// releaseLock reopens them.
			if (checkLog.isSelected()) {
				return;
			}
			if (isLocked) {
				return;
			}
			count++;
			lock();
			// Everything from the first plus sign onward is dropped, so "ABC+12" becomes "ABC".
			String text = intent.getExtras().getString("code");
			if (text.contains("+")) {
				int lastIndex = text.indexOf("+");
				String substring = text.substring(0, lastIndex);
				text = substring;
			}
			LogUtil.d("text=" + text);
			// A scan on the keypad or identity tab switches to scan mode and hides the soft
			// keyboard, so the result reaches the scan fragment.
			if (check.isSelected() || indentity.isSelected()) {
				selectScan();
				try {
					InputMethodManager imm = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(title.getWindowToken(), 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// When offline, the code is still stored as ticketCode, and message 12 both shows a
			// toast and releases the lock taken above.
			if (Constants.isConnect) {
				TicketCheck(text, 1, true);
			} else {
				ticketCode = text;
				handler.sendEmptyMessage(12);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cellClick) {
			Intent go2 = new Intent(act, StationSettingActivity.class);
			startActivity(go2);
		}
		if (v.getId() == R.id.scan) {
			selectScan();
		}
		if (v.getId() == R.id.check) {
			selectCheck();
		}
		if (v.getId() == R.id.indentity) {
			selectIndentity();
		}
		if (v.getId() == R.id.checkLog) {
			selectCheckLog();
		}
	}

	/** 选择一种完全从扫码头检票 **/
	public void selectScan() {
		// The handler reads these selected flags to route results, so exactly one tab is marked.
		// NumCheck false is saved so the next start opens in scan mode.
		scan.setSelected(true);
		check.setSelected(false);
		checkLog.setSelected(false);
		indentity.setSelected(false);
		fm.beginTransaction().replace(R.id.replace, mIraserScanFragment).commit();
		sp.edit().putBoolean("NumCheck", false).commit();
		try {
			InputMethodManager ipm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
			ipm.hideSoftInputFromWindow(title.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 选择一种从键盘检票 **/
	public void selectCheck() {
		// Saves NumCheck true; onKeyDown also reads this value to decide whether key 135 is
		// swallowed.
		check.setSelected(true);
		scan.setSelected(false);
		checkLog.setSelected(false);
		indentity.setSelected(false);
		fm.beginTransaction().replace(R.id.replace, mNumberCheckFragment).commit();
		sp.edit().putBoolean("NumCheck", true).commit();
	}

	/** 身份证 **/
	private void selectIndentity() {
		// The identity tab is not saved, so after a restart the screen falls back to the last
		// saved scan or keypad mode.
		indentity.setSelected(true);
		check.setSelected(false);
		scan.setSelected(false);
		checkLog.setSelected(false);
		fm.beginTransaction().replace(R.id.replace, mIndentityFragment).commit();
	}

	/**
	 * 选择检票记录
	 */
	private void selectCheckLog() {
		// While this tab is selected, ScanBroadcastReceiver ignores scan broadcasts.
		checkLog.setSelected(true);
		check.setSelected(false);
		scan.setSelected(false);
		indentity.setSelected(false);
		fm.beginTransaction().replace(R.id.replace, mCheckLogFragment).commit();
		try {
			InputMethodManager ipm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
			ipm.hideSoftInputFromWindow(title.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Runnable runnable;

	/**
	 * ---------检票---------------
	 */
	public void TicketCheck(final String TicketNum, final int type, boolean isToast) {
		// The number is committed before sending so that message 105 can read it back later and
		// update the local record.
		sp.edit().putString(Constants.TicketNo, TicketNum).commit();
		// Global counter sent as the request's seq value; it grows by one with each check attempt.
		Constants.count++;
		// 检票显示
		if (isToast)
			showProgressDialog("正在联网检票,请稍等。");
		// The runnable is executed directly on the caller's thread below rather than posted, so
		// the request starts before TicketCheck returns.
		runnable = new Runnable() {
			@Override
			public void run() {
				// 设置检票站点编码
				if (TextUtils.isEmpty(code) || TextUtils.isEmpty(phoneIp)) {
					handler.sendEmptyMessage(11);
					return;
				}
				// Recorded here so the handler can route and report this ticket when the reply
				// message arrives.
				ticketCode = TicketNum;
				codeType = type;
				// 传递到网络请求的参数
				JSONObject parameters = new JSONObject();
				try {
					parameters.put("CheckSpotCode", code);// 检票站码
					parameters.put("CheckType", type);// 检票方式 1扫码 4读卡
					// 设备ip
					parameters.put("DeviceIp", deviceIp);
					parameters.put("EquipName", equipName);// 检票设备别名
					parameters.put("EquipRecordID", equipRecordID);// 检票设备编号
					parameters.put("TicketNo", TicketNum);
					// 请求序列id
					parameters.put("seq", Constants.count);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 启动网络请求
				checkManager.CheckTicket(parameters, dataManager.GetTicketCheckListener(handler, type, isToast, MainActivity.this),
						dataManager.GetTicketCheckErrorListener(handler, type, isToast, MainActivity.this));
			}
		};
		runnable.run();
	}

	/**
	 * 清空缓存的数据
	 */
	public void DataClear() {
		// Resets the scan buffers after a failure; the delete is skipped when the buffer is
		// already empty.
		scanList.clear();// 清空扫码头记录
		int length = MyCodeBuffer.length();
		if (length > 0) {
			MyCodeBuffer.delete(0, length);
		}
	}

	private long downScanTime;

	/*
	 * ------------按键监听-------------
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key 136 is debounced: the first press sets downScanTime, a press less than 3000 ms after
		// the last accepted one is consumed, and a later press becomes the new reference time.
		if (keyCode == 136) {
			// 防止反复扫码
			long clickTime = System.currentTimeMillis();
			if(downScanTime == 0)
			{
				downScanTime = clickTime;
			}
			else if((clickTime - downScanTime) < 3000)
			{
				LogUtil.d("小于3秒的点击事件，忽略了");
				return true;
			}
			else if((clickTime - downScanTime) > 3000)
			{
				LogUtil.d("大于3秒的点击事件，同意了");
				downScanTime = clickTime;
			}
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A back press more than 2000 ms after the previous one only shows a warning; a second
			// press within 2000 ms finishes the activity.
			if (System.currentTimeMillis() - exitTime >= 2000) {
				Toast.makeText(this, "再按一次退出程序!", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
				handler.removeCallbacks(runnable);
			} else {
				finish();
			}
			return true;

		} else if (keyCode == KeyEvent.KEYCODE_HOME) {// Home
			return true;
		}
		// Key 0 is always consumed. A press within 2000 ms of the previous one adds to the count;
		// the fifth counted press speaks a greeting through DataManager and resets the count.
		if (keyCode == KeyEvent.KEYCODE_0) {// 连按5次播报欢迎语
			if ((System.currentTimeMillis() - secretTime) <= 2000) {
				secretTime = System.currentTimeMillis();
				secretDownNum++;
				if (secretDownNum == 5) {
					dataManager.speak("阳澄湖欢迎您");
					secretDownNum = 0;
					LogUtil.e("播报了");
				}
			} else {
				secretTime = System.currentTimeMillis();
			}
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_CALL) {// 接听键
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_ENDCALL) {// 结束键
			return true;

		}
		// Key 135 is swallowed only in scan mode; in keypad mode it goes to the default handling.
		boolean WhoSelect = sp.getBoolean("NumCheck", false);
		if (keyCode == 135 && !(WhoSelect)) {// F5

			return true;

		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// End-call is consumed here before dispatch, so it never reaches onKeyDown.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_ENDCALL:
			return true;
		default:
			break;
		}

		return super.dispatchKeyEvent(event);

	}

	/**
	 * 关闭进度对话框
	 */
	public void closeProgressDialog() {
		// Setting the reference to null makes the next showProgressDialog build a new dialog.
		if (mProDialog != null) {
			mProDialog.dismiss();
			mProDialog = null;
		}
	}

	/**
	 * 显示进度对话框
	 */
	public void showProgressDialog(String string) {
		showProgressDialog(string, false);
	}

	/**
	 * 显示进度对话框
	 * 
	 * @param isCancelable
	 *            对话框是否能取消
	 */
	public void showProgressDialog(String string, boolean isCancelable) {
		// A single dialog is reused: when hidden, it is configured and shown; when already
		// showing, only its message changes. The one-argument form makes it non-cancelable.
		if (mProDialog == null) {
			mProDialog = new ProgressDialog(this);
		}
		if (!mProDialog.isShowing()) {
			mProDialog.dismiss();
			mProDialog.setMessage(string);
			mProDialog.setIndeterminate(false);
			mProDialog.setCancelable(isCancelable);
			mProDialog.setIcon(R.drawable.waiting);
			mProDialog.show();
		} else {
			mProDialog.setMessage(string);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers were registered together in initIraserScan, so this one field guards
		// unregistering both.
		if (scanBroadcastReceiver != null) {
			unregisterReceiver(scanBroadcastReceiver);
			unregisterReceiver(receiver);
		}
		if (dao != null) {
			dao.Close();
		}
		// Uses the same model check as onCreate, because mCommonApi exists only after openGPIO has
		// run.
		if (Build.MODEL.equals("NF4000")) {
			closeGPIO();
		}
		if (mCommonApi != null) {
			mCommonApi.closeCom(-1);
		}
	}

	/**
	 * 删除更新安装包
	 */
	private void DeleteFile() {
		// Uses a fixed relative path; any leftover file there is deleted each time onCreate runs.
		File file = new File("mnt/sdcard/zjoy_scan.apk");
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 这两方法控制读卡模块的GPIO
	 */

	public void openGPIO() {
		// A new CommonApi is created on every call, including every screen-on. The pin is set to
		// mode 1, output direction and high; a nonzero result from setting the output shows a
		// failure toast.
		mCommonApi = new CommonApi();
		// 设置GPIO模式
		mCommonApi.setGpioMode(79, 1);
		// 设置为输出
		mCommonApi.setGpioDir(79, 1);
		// 拉高
		int ret1 = mCommonApi.setGpioOut(79, 1);
		if (ret1 != 0) {
			Toast.makeText(this, "身份证模块初始化失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reverses openGPIO by setting mode 0, output direction and a low output, using the current
	 * mCommonApi, so openGPIO must have run first.
	 */
	public void closeGPIO() {
		// 设置GPIO模式
		mCommonApi.setGpioMode(79, 0);
		// 设置为输出
		mCommonApi.setGpioDir(79, 1);
		// 拉低
		mCommonApi.setGpioOut(79, 0);
	}

	private CommonApi mCommonApi;

	/**
	 * 广播监听屏幕变化
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// On NF4000, screen-on reopens the card reader GPIO and screen-off closes it; other
			// models only get a toast.
			if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				if (Build.MODEL.equals("NF4000")) {
					openGPIO();
				} else {
					Toast.makeText(getApplicationContext(), "当前型号不支持", Toast.LENGTH_SHORT).show();
				}
			} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				if (Build.MODEL.equals("NF4000")) {
					closeGPIO();
				} else {
					Toast.makeText(getApplicationContext(), "当前型号不支持", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
}
