/*
 * Wraps a card-reading helper bound to one server address and port. The constructor builds that
 * helper and a USB device watcher and logs a version line, and nfcReadCard passes each NFC intent
 * and listener on to the helper.
 */
package com.drarito.IdReader;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.drarito.IdReader.usb.UsbDeviceWatcher;
import com.drarito.IdReader.utils.ReadCardUtils;

public class HolyReader {
    public static final int BLUETOOTH_DEV_NORMAL = 0;
    public static final int BLUETOOTH_DEV_VC_IDIT02 = 1;
    private static final String TAG = "HolyReader";

    private ReadCardUtils mReadCardUtils;
    private Context mContext;
    private String mTransactionId;
    private String mServerIp;
    private int mServerPort;
    private final UsbDeviceWatcher mUsbWatcher;

    public HolyReader(Context context, String ip, int port) {
        mContext = context;
        mServerIp = ip;
        mServerPort = port;
        // The helper is built once with this host and port, so every read through this instance
        // uses that server.
        mReadCardUtils = new ReadCardUtils(mContext, mServerIp, mServerPort);
        mUsbWatcher = new UsbDeviceWatcher(mContext);
        Log.d(TAG, "Version:Drarito_2.0.18");
    }

    /**
     * These are result codes for listeners: zero means success and negative values are failures.
     */
    public static final int RESULT_CARD_DISCONNECT = -1;// 信圈接触不良
    public static final int RESULT_NETWORK_TIMEOUT = -2; // 网络连接超时
    public static final int RESULT_DEVICE_NOFIND = -3;// 无设备
    public static final int RESULT_SUCCESS = 0;// 读卡成功，无错误

    public void nfcReadCard(String transactionId, Intent mIntent, OnReadCardListener mListener) {
        mReadCardUtils.readCard(transactionId, mIntent, mListener);
    }
}
