/*
 * Runs NFC ID-card reads for an Android activity. It sets up foreground dispatch for NfcB tags.
 * For each tag intent it starts a worker thread that, until authorized, posts device details to
 * the server's verify endpoint, reads the card server's host and port from the reply, and then
 * passes the intent to a HolyReader. Each outcome becomes a Message code that a Handler turns into
 * a success or error callback on the listener. The activity must call onResume and onPause, and
 * must call onNextReader after each result, because the busy flag blocks new reads until it is
 * cleared.
 */
package com.jalnelio.piccreaderid;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.device.DeviceManager;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcB;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.drarito.IdReader.HolyReader;
import com.drarito.IdReader.OnReadCardListener;
import com.drarito.IdReader.domain.IdCard;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class DicotReader {
	public static final int BLUETOOTH_DEV_NORMAL = 0;
	public static final int BLUETOOTH_DEV_VC_IDIT02 = 1;

	public static final int RESULT_CARD_DISCONNECT = -1;// 信圈接触不良
	public static final int RESULT_NETWORK_TIMEOUT = -2; // 网络连接超时
	public static final int RESULT_DEVICE_NOFIND = -3;// 无设备
	public static final int RESULT_SUCCESS = 0;// 读卡成功，无错误
	public static final int RESULT_NO_ATHORIZED = -7;
	public static final int RESULT_ATHORIZED_ERROR = -8;
	public static final int RESULT_VERSION_ERROR = -9;
	public static final int RESULT_INIT_ERROR = -19;// 读卡服务器初始化失败
	public static final int RESULT_CORE_ERROR = -20;// 未获取NFC数据或接口未实现

	/**
	 * This is set after a successful verify so later reads skip the server call. onRefreshUrssp
	 * and any exception in the read thread clear it.
	 */
	private Boolean isAthorized = false;

	private Context mContext;

	private HolyReader mHolyReader;

	private OnDicotReadCardListener mListener;
	private String mServerIp;
	private int mServerPort;
	private String mSerialNumber;
	private String mDevicesSN;
	private String mDevicesId;
	/**
	 * This value is sent as device_version and returned by getVersion.
	 */
	private double mVersion = 1.5;
	private Message mMessage;
	private DicotCardInfo mDicotCardInfo;
	private IntentFilter mTagDetectedIntentFilter;
	private String[][] mTechLists;
	private NfcAdapter mNfcAdapter;
	private PendingIntent mNfcPendingIntent;
	/**
	 * This id is sent as device_sdk and passed to every HolyReader read. setTesting replaces it.
	 */
	private String mTransactionId = "URSSP_NFC";
	/**
	 * This is the busy flag. nfcReadCard sets it, and only onNextReader clears it.
	 */
	private Boolean mReadThread = false;

	public void setTesting() {
		mTransactionId = "UROVO_TEST";
	}

	public void onNextReader() {
		mReadThread = false;
	}

	/**
	 * The Handler is bound to the looper of the thread that builds this object, so listener
	 * callbacks run there and not on the worker thread. Codes with no case of their own get the
	 * generic description.
	 */
	private Handler handleNFCReaderID = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == RESULT_SUCCESS) {
				mListener.onReadCardSuccess((DicotCardInfo) msg.obj);
			} else if(msg.what == RESULT_NO_ATHORIZED || msg.what == RESULT_ATHORIZED_ERROR ){
				mListener.onReadCardError(msg.what, "授权失败，请在这里判断是否无网络连接，网络正常请联系身份证识别服务商");
			} else {
				switch (msg.what) {
				case RESULT_CORE_ERROR:
					mListener.onReadCardError(msg.what, "未获取到NFC数据或接口未实现");
					break;
				case RESULT_CARD_DISCONNECT:
					mListener.onReadCardError(msg.what, "身份证接触不良");
					break;
				case RESULT_NETWORK_TIMEOUT:

					mListener.onReadCardError(msg.what, "网络连接超时");
					break;

				case RESULT_INIT_ERROR:
					mListener.onReadCardError(msg.what, "初始化身份证服务失败");
					break;

				default:
					mListener.onReadCardError(msg.what, "未知错误");
				}
			}

		}

	};

	/**
	 * mContext must be an Activity, because onResume and onPause cast it. Any exception during
	 * setup is reported as RESULT_INIT_ERROR through the handler.
	 */
	public DicotReader(final Context mContext, final String serialNumber, final String serverIp, final int serverPort,
			final OnDicotReadCardListener mListener) {
		try {
			this.mContext = mContext;
			this.mListener = mListener;
			this.mServerIp = serverIp;
			this.mServerPort = serverPort;
			this.mSerialNumber = serialNumber;
			this.mDevicesSN = getDevicesSN();
			this.mDevicesId = new DeviceManager().getDeviceId();
			this.mNfcAdapter = NfcAdapter.getDefaultAdapter(mContext);
			// The pending intent targets the caller's own class with SINGLE_TOP, so tag intents
			// return to the running activity instead of starting a new one.
			Intent mIntent = new Intent(mContext, mContext.getClass());
			mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			mNfcPendingIntent = PendingIntent.getActivity(mContext, 0, mIntent, 0);
			mTagDetectedIntentFilter = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
			mTagDetectedIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			// This limits dispatch to tags that expose the NfcB technology.
			mTechLists = new String[][] { new String[] { NfcB.class.getName() } };
		} catch (Exception e) {
			handleNFCReaderID.sendEmptyMessage(RESULT_INIT_ERROR);
		}

	}

	public void onResume() {
		if (mNfcAdapter != null) {
			mNfcAdapter.enableForegroundDispatch((Activity) mContext, mNfcPendingIntent,
					new IntentFilter[] { mTagDetectedIntentFilter }, mTechLists);
		}
	}

	public void onPause() {
		if (mNfcAdapter != null) {
			mNfcAdapter.disableForegroundDispatch((Activity) mContext);
		}
	}

	/**
	 * If the listener, the intent or the NFC adapter is missing, RESULT_CORE_ERROR is reported and
	 * no thread starts. A call made while a read is still marked busy returns without any
	 * callback.
	 */
	public void nfcReadCard(final Intent mTagIntent) throws Exception {

		if (mListener != null && mTagIntent != null && mNfcAdapter != null) {
			if (mReadThread) {
				return;
			}
			mReadThread = true;
			new Thread(new Runnable() {

				@Override
				public void run() {

					try {

						// Authorize the device with the server before the first read
						if (isAthorized == false) {
							String url = String.format("http://%s:%s/device/handler/verify", mServerIp, mServerPort);
							RequestFuture<String> future = RequestFuture.newFuture();
							StringRequest stringRequest = new StringRequest(Request.Method.POST, url, future,
									future) {
								@Override
								protected Map<String, String> getParams() throws AuthFailureError {
									Map<String, String> params = new HashMap<String, String>();
									params.put("device_genre", "nfc_reader_id");
									params.put("device_cust_code", mSerialNumber);
									params.put("device_id", mDevicesId);
									params.put("device_sn", mDevicesSN);
									params.put("device_name", Build.MODEL.trim());
									params.put("device_os", Build.VERSION.RELEASE.trim());
									params.put("device_version", String.valueOf(mVersion));
									params.put("device_sdk", mTransactionId);
									return params;
								}
							};
							Volley.newRequestQueue(mContext).add(stringRequest);
							// This blocks the worker until the verify response arrives. The later
							// get returns the same completed body.
							future.get(3000, TimeUnit.SECONDS);
							JSONObject data = new JSONObject(future.get());
							// When status is false, RESULT_NO_ATHORIZED is reported and
							// authorization stays unset.
							if (data.getBoolean("status") == false) {
								handleNFCReaderID.sendEmptyMessage(RESULT_NO_ATHORIZED);
								return;
							}

							isAthorized = true;

							// The card server's host and port come from the reply's "data" object,
							// fields "a" and "b". A new HolyReader is built after each successful
							// re-verify.
							mHolyReader = new HolyReader(mContext, data.getJSONObject("data").getString("a"),
									data.getJSONObject("data").getInt("b"));
						}

						mHolyReader.nfcReadCard(mTransactionId, mTagIntent, new OnReadCardListener() {

							@Override
							public void onFinish(int resultCode, String resDesc) {

							}

							@Override
							public void onFinish(int resultCode, IdCard idCard) {
								// Failure codes go to the handler unchanged. On success the card
								// info is attached as msg.obj.
								mMessage = new Message();
								mMessage.what = resultCode;

								if (resultCode != RESULT_SUCCESS) {
								} else {
									mDicotCardInfo = new DicotCardInfo(idCard);
									if (mDicotCardInfo == null) {
										mMessage.what = RESULT_CARD_DISCONNECT;
									} else {
										mMessage.obj = new DicotCardInfo(idCard);
									}

								}
								handleNFCReaderID.sendMessage(mMessage);

							}

						});
					} catch (Exception e) {
						// A failure in the request, the JSON parsing or the read start clears
						// authorization, so the next read verifies again.
						isAthorized = false;

						handleNFCReaderID.sendEmptyMessage(RESULT_ATHORIZED_ERROR);

					}

				}
			}).start();

		} else {
			handleNFCReaderID.sendEmptyMessage(RESULT_CORE_ERROR);
		}

	}

	public void onRefreshUrssp() {
		isAthorized = false;
	}

	public double getVersion() {
		return mVersion;
	}

	/**
	 * The pseudo-ID is always 32 characters, because a 36-character UUID string loses its first 4.
	 * The first branch therefore always applies and appends the last 12 characters, which are the
	 * UUID's final group, to the trimmed build serial.
	 */
	public String getDevicesSN() {
		String uniquePsuedoID = getUniquePsuedoID();
		if (uniquePsuedoID.length() >= 21) {
			return Build.SERIAL.trim() + uniquePsuedoID.substring(20);
		} else {
			return Build.SERIAL.trim();
		}
	}

	private String getUniquePsuedoID() {
		// The digits are "35" followed by each build field's length mod 10. For example, a BOARD
		// of length 12 adds the digit 2.
		String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
				+ (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.MANUFACTURER.length() % 10)
				+ (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10);
		String serial = null;
		try {
			serial = Build.class.getField("SERIAL").get(null).toString();
			String uniqueDevice = new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
			m_szDevIDShort = uniqueDevice.substring(4, uniqueDevice.length());
			return m_szDevIDShort;
		} catch (Exception e) {
			// If reading SERIAL by reflection fails, the literal "serial" is hashed in its place,
			// so the result stays deterministic.
			serial = "serial";
			String uniqueDevice = new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
			m_szDevIDShort = uniqueDevice.substring(4, uniqueDevice.length());
			return m_szDevIDShort;
		}

	}

	/**
	 * This falls back to the wlan0 MAC address when the telephony lookup throws, for example a
	 * SecurityException.
	 */
	public String getDevicesId(Context mContext) {
		try {
			TelephonyManager TelephonyMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			return TelephonyMgr.getDeviceId();
		} catch (Exception e) {
			return getLocalMacAddress();
		}
	}

	/**
	 * This returns the first line of wlan0's address file, trimmed. It returns null if the file
	 * has no lines, and a fixed default if the command or the read fails.
	 */
	private String getLocalMacAddress() {
		String macSerial = null;
		String str = "";
		try {
			Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);

			for (; null != str;) {
				str = input.readLine();
				if (str != null) {
					macSerial = str.trim();// 去空格
					break;
				}
			}
			input.close();
			pp.destroy();
		} catch (Exception ex) {
			macSerial = "0x00000001";// 默认
		}
		return macSerial;
	}

}
