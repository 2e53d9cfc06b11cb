/*
 * Reads an ID card through a native library. readCard() takes an NFC tech-discovered intent, wraps
 * the tag's NfcB in an NfcController and starts a CardReadThread. That thread gives the native
 * startReading() a JSON description of the phone and the transaction id, along with dataListener
 * for the result. For success code 0 in read mode, parseCard() slices fixed byte ranges into an
 * IdCard and hands it to the OnReadCardListener; other codes pass a null card. readMode and
 * readCardListener are shared between the caller's thread and the reading thread.
 */
package com.drarito.IdReader.utils;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcB;
import android.os.Build;

import com.drarito.IdReader.OnGetDataListener;
import com.drarito.IdReader.OnReadCardListener;
import com.drarito.IdReader.ResultCallback;
import com.drarito.IdReader.controller.NfcController;
import com.drarito.IdReader.controller.SppController;
import com.drarito.IdReader.controller.UsbController;
import com.drarito.IdReader.domain.IdCard;

import java.util.UUID;

/**
 * Description: 二代证读卡工具类
 */
public class ReadCardUtils {
	
	private String appId;
	private int channel;
    /**
     * Starts at -999 and is set to 0 only on a successful result.
     */
    private int resultCode = -999;//结果
    private OnReadCardListener readCardListener;
    private Context context = null;
	static {

		// Loaded once when the class is initialized; the native startReading and getDeviceId
		// methods below need it before any call.
		System.loadLibrary("holy-monster");
		
	}
	native void startReading(String appId, int channel, String reqData, SppController sppController, int deviceType, OnGetDataListener listener);

    native void startReading(String appId, int channel, String reqData, NfcController nfcController, OnGetDataListener listener);

    native void startReading(String appId, int channel, String reqData, UsbController usbController, OnGetDataListener listener);

	native void getDeviceId(SppController sppController,OnGetDataListener listener);
	
    public ReadCardUtils(Context context, String appId, int channel){
		this.context = context;
		this.appId = appId;
		this.channel = channel;
	}
    
    private int retryCount = 0;
    
    /**
     * 读卡
     * @param intent
     * @param readCardListener 
     */
    public void readCard(final String publKeyID,final Intent intent,OnReadCardListener readCardListener) {
    	String action = intent.getAction();
       // NDEF intents are ignored, and only ACTION_TECH_DISCOVERED starts a read; any other action
       // does nothing.
       if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
       }else if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)){
       	 NfcB nfcB = NfcB.get((Tag)intent.getParcelableExtra(NfcAdapter.EXTRA_TAG));
       	NfcController nfcController = new NfcController(nfcB);
	    readThread = new CardReadThread(appId, channel, publKeyID, nfcController, dataListener);
		// The listener is stored before start() so callbacks from the thread see it; each call
		// replaces both the thread reference and the listener.
		this.readCardListener = readCardListener;
		readThread.start();
       }
    }
    
    void parseCard(byte[] data) {
    	if (readCardListener != null) {
	
	    	IdCard card = new IdCard();
			// Fields sit at fixed offsets, for example the name in bytes 9 to 38 and the number in
			// bytes 131 to 166; data[39] is indexed directly, so data needs at least 40 bytes.
			card.setName(CardFieldParser.decodeText(data,9,30));		
			card.setGender(CardFieldParser.decodeGender(data[39]));
			
			card.setEthnic(CardFieldParser.decodeEthnic(CardFieldParser.decodeText(data,41,4)));
			card.setBirthday(CardFieldParser.decodeText(data,45,16));
			card.setAddress(CardFieldParser.decodeText(data,61,70));
			card.setNumber(CardFieldParser.decodeText(data,131,36));
			card.setIssuing(CardFieldParser.decodeText(data,167,30));
			card.setIssuingDate(CardFieldParser.decodeText(data,197,16));
			card.setExpiryDate(CardFieldParser.decodeText(data,213,16));
			// The portrait starts at byte 265 and is decoded with the context; the dn field takes
			// 32 bytes from offset 1296.
			card.setPortrait(CardFieldParser.decodePortrait(context,data,265));
			card.setDn(CardFieldParser.decodeDn(data,1296,32));
			resultCode = 0;
			readCardListener.onFinish(resultCode, card);
    	}
    }

	/**
	 * Runs one native call off the caller's thread; the controller fields are checked in the order
	 * NFC, SPP, USB, and the first non-null one is used.
	 */
	private class CardReadThread extends Thread {
		private String appId;
		private int channel;
		private String transId;
		private String alias = "";
		private OnGetDataListener dataListener;
		private NfcController nfcController = null;
		private SppController sppController = null;
		private UsbController usbController = null;

		/**
		 * 0 matches SppController.BLUETOOTH_DEV_NORMAL.
		 */
		private int sppDeviceType = 0;

		public CardReadThread(String appId, int channel, String transId,
				NfcController nfcController, OnGetDataListener listener) {
			super();
			this.appId = appId;
			this.channel = channel;
			this.nfcController = nfcController;
			this.transId = transId;
			this.dataListener = listener;
		}

		@Override
		public void run() {		
			// readMode is read when the thread runs, not when it is created.
			if (readMode == 0) {
				if (nfcController != null) {
					 startReading(appId, channel, buildRequestJson(transId, alias), nfcController, dataListener);
				} else if (sppController != null) {
					 startReading(appId, channel, buildRequestJson(transId, alias), sppController, sppDeviceType, dataListener);
				} else if (usbController != null) {
					 startReading(appId, channel, buildRequestJson(transId, alias), usbController, dataListener);
				}
			} else if (readMode == 1) {
				getDeviceId(sppController,dataListener);
			}

		}
	}
	
	// 0：读卡  1：获取设备ID
	private int readMode = 0;
	private CardReadThread readThread;
	/**
	 * Result sink handed to the native read: code 0 means success, and any other code is forwarded
	 * with a null card in read mode or an empty string in device-id mode.
	 */
	private OnGetDataListener dataListener = new OnGetDataListener() {
		@Override
		public void onGetData(int code, byte[] data) {
			if (code == 0) {
				if (readMode == 0) {
					parseCard(data);
				} else if (readMode == 1) {
  				    // The bytes are turned into text with the platform default charset.
  				    readCardListener.onFinish(code, new String(data));
				}
			} else {
				if (readCardListener != null) {
					if (readMode == 0) {
						readCardListener.onFinish(code, (IdCard) null);
					} else if (readMode == 1) {
						readCardListener.onFinish(code, "");
					}
				}
			}
		}
	};
	/**
	 * Reports device-id results through resultCallback instead of the card listener, passing null
	 * on failure.
	 */
	private OnGetDataListener deviceIdListener = new OnGetDataListener() {
		@Override
		public void onGetData(int code, byte[] data) {
			if (code == 0) {
				resultCode = 0;
  				resultCallback.onResult(resultCode, new String(data));
			} else {
				if (resultCallback != null) {
					resultCallback.onResult(code, null);
				}
			}
		}
	};
	
	private ResultCallback resultCallback;
	/**
	 * @return request json
	 */
	private String buildRequestJson(String transId, String alias) {
		// Values are concatenated without escaping, so each must be free of double quotes and
		// backslashes to keep the JSON valid; transId must be non-null because it is trimmed.
		StringBuffer buffer = new StringBuffer();

		buffer.append("{\"device\":\"" + android.os.Build.MODEL.trim() + "\",");
		buffer.append("\"serial\":\""
				+ android.os.Build.SERIAL.trim() + "\",");
		// The mac field is the serial followed by buildDeviceUuid().substring(20); that string is
		// a UUID minus its first 4 characters, so index 20 lands on the UUID's final 12 hex
		// digits.
		buffer.append("\"mac\":\"" + android.os.Build.SERIAL.trim()
				+ buildDeviceUuid().substring(20) + "\",");
		buffer.append("\"ip\":\"" + IpAddressProvider.getIpAddress() + "\",");
		buffer.append("\"transId\":\"" + transId.trim() + "\",");
		buffer.append("\"alias\":\"" + alias.trim() + "\",");
		buffer.append("\"os\":\"" + Build.VERSION.RELEASE.trim() + "\"}");

		return buffer.toString();
	}
	
    private String buildDeviceUuid() {
       // "35" is a String, so each + concatenates: seven single digits, each a field length mod
       // 10, are appended, and a BOARD length of 12 adds "2".
       String devIDShort = "35" + Build.BOARD.length() % 10
               + Build.BRAND.length() % 10 + Build.CPU_ABI.length() % 10
               + Build.DEVICE.length() % 10 + Build.MANUFACTURER.length() % 10
               + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10;

       String serial = "";
       try {
           // SERIAL is read by reflection, and any exception falls back to the literal "serial".
           serial = Build.class.getField("SERIAL").get(null).toString();

           // generate a uuid for the device
           UUID deviceUuid = new UUID(devIDShort.hashCode(),serial.hashCode());
           // Dropping the first 4 of the 36 characters leaves 32, which buildRequestJson cuts
           // further.
           serial = deviceUuid.toString().substring(4,
               deviceUuid.toString().length());
       } catch (Exception exception) {
           serial = "serial";
           UUID deviceUuid = new UUID(devIDShort.hashCode(),serial.hashCode());
           serial = deviceUuid.toString().substring(4,
               deviceUuid.toString().length());
       }

       return serial;
    }
}
