/*
 * Manages one Bluetooth RFCOMM serial-port connection to a BluetoothDevice and exposes it as
 * blocking byte reads and writes. open() creates an insecure socket for the serial-port service
 * record, connects it and caches its input and output streams. hasOpen() needs all three present
 * and the socket connected, and close() releases them in order. read() arms a Handler message
 * before it blocks and cancels it afterwards, so a read that stalls longer than TIMEOUT gets its
 * socket closed from the Handler's thread. Call open() before read() or write(), because they use
 * the cached streams directly.
 */
package com.drarito.IdReader.controller;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Description: 蓝牙接口的SPP传输
 */
public class SppController {
	private static final String TAG = "SppController";
	/**
	 * Service record UUID passed to the socket factory; the device must advertise a matching
	 * record for connect() to succeed.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public static final int BLUETOOTH_DEV_UNKNOWN = -1;

    public static final int BLUETOOTH_DEV_NORMAL = 0;
    public static final int BLUETOOTH_DEV_VC_IDIT02 = 1;

    private BluetoothDevice mDevice;
    private BluetoothSocket mSocket = null;
    private InputStream mInputStream = null;
    private OutputStream mOutputStream = null;

    private static final int MSG_TIMEOUT = 0;
    /**
     * Read timeout in milliseconds, used as the delay of the MSG_TIMEOUT message in read().
     */
    private static final long TIMEOUT = 2000;

    /**
     * The Handler is bound to the Looper of the thread that constructs this controller and
     * processes its messages there, so the timeout can only fire during a blocked read() if read()
     * runs on another thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == MSG_TIMEOUT){
                try {
                    mSocket.close(); //阻塞式会阻塞掉内部的设备通信
                    // Clearing the reference makes hasOpen() report false and lets a later open()
                    // build a new socket.
                    mSocket=null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 构造实例
     * @param device SPP连接设备
     */
    public SppController(BluetoothDevice device) {
        mDevice = device;
    }

    /**
     * 获取蓝牙设备类型
     * @return 取值定义：
     * BLUETOOTH_DEV_NORMAL：标准接口设备
     * BLUETOOTH_DEV_VC_IDIT02 : V&C专用设备
     */
    public int getType() {
        // Always reports a standard-interface device; the device itself is not probed.
        int type = BLUETOOTH_DEV_NORMAL;
        return type;
    }

    /**
     * 打开设备
     * @return true：成功   false：失败
     */
    public boolean open() {
        boolean result = false;
        // A non-null socket is taken as already open, so repeated calls return true without
        // reconnecting or checking the link.
        if (mSocket == null) {
        	try {
                //Serial Port Profile 串口模式
                mSocket = mDevice.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
                // Blocks until the RFCOMM link is up, or throws IOException on failure or refusal.
                mSocket.connect();
                mInputStream = mSocket.getInputStream();
                mOutputStream = mSocket.getOutputStream();
                // hasOpen() confirms that the socket and both streams are present and connected;
                // on false, close() releases the partial state.
                result = hasOpen();
                if (!result) {
                    close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // close() copes with the null streams left when connect() fails before they are
                // fetched; the extra null assignment covers close() stopping early on its own
                // IOException.
                close();
                mSocket = null;
                result = false;
            }
        } else {
            result = true;
        }
        
        return result;
    }
    private BluetoothAdapter mAdapter;
    /**
     * Runs only when the default adapter is enabled and startDiscovery() reports success, then
     * creates a secure socket and connects, logging each step under TAG. Failures are logged
     * instead of thrown, and no streams are fetched here, so hasOpen() stays false afterwards.
     */
    private void connectServer(){
    	Log.d(TAG, "Connected,0");
    	  if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
    	        try {
    	        	Log.d(TAG, "Connected,1");
    	            mAdapter = BluetoothAdapter.getDefaultAdapter();
    	            //由于蓝牙搜索要大量搜索硬件设备，会消耗很大的资源
    	            boolean success = mAdapter.startDiscovery();
    	            Log.d(TAG, "Connected,2");
    	            if (true == success) {
    	            	Log.d(TAG, "Connected,3");
    	                try {
    	                    Log.d(TAG, "Connected,4");
    	                    mSocket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
    	                    Log.d(TAG, "Connected,6");
    	                    // Discovery is cancelled before connect() because an ongoing inquiry
    	                    // slows or disturbs new Bluetooth connections.
    	                    mAdapter.cancelDiscovery();
    	                    Log.d(TAG, "Connected,7");
    	                    try {
    	                        mSocket.connect();
    	                        Log.d(TAG, "成功连接智能电机！");
    	                    } catch (IOException e) {
    	                        try {
    	                            mSocket.close();
    	                        } catch (IOException ee) {
    	                            Log.d(TAG, "连接没有建立，无法关闭套接字！");
    	                        }
    	                    }
    	                } catch (Exception er) {
    	                    Log.d(TAG, "Connection Error:" + er.getLocalizedMessage());
    	                }
    	            }
    	        } catch (Exception e) {
    	            Log.d(TAG, "Connection Error:" + e.getLocalizedMessage());
    	        }
    	    }
    }
    
    
    BluetoothAdapter btAdapt;
    /**
     * Stores only the adapter and the address string; mDevice and the socket fields keep their
     * defaults.
     */
    public SppController(BluetoothAdapter btAdapt,String mAddressmac) {
        super();
        this.btAdapt = btAdapt;
		this.mAddressmac=mAddressmac;
    }
    private String mAddressmac;
    
    /**
     * 关闭设备
     * @return true：成功   false：失败
     */
    public boolean close() {
        boolean result = false;
        // Closes the input stream, then the output stream, then the socket, nulling each; an
        // IOException at any step skips the remaining steps and returns false.
        try {
            if (mInputStream != null) {
                mInputStream.close();
                mInputStream = null;
            }
            if (mOutputStream != null) {
                mOutputStream.close();
                mOutputStream = null;
            }
            if (mSocket != null) {
                mSocket.close();
                mSocket = null;
            }
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }

        return  result;
    }

    /**
     * 设备是否打开
     * @return true：打开   false：非打开
     */
    public boolean hasOpen() {
        boolean result = false;
        // A missing stream or socket means not open, whatever the socket's own state.
        if ((mInputStream == null) || (mOutputStream == null)) {
            result = false;
        } else {
            if (mSocket == null) {
                result = false;
            } else {
                result = mSocket.isConnected();
            }
        }

        return result;
    }

    /**
     * 数据接收
     * @param data 返回接收的数据
     * @return 接收到的数据长度
     */
    public int read(byte[] data) {
        int count = 0;

        // Arms the timeout before the blocking read; if it fires, the Handler closes the socket,
        // the read throws IOException and 0 is returned.
        mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT);
        try {
            // Returns up to data.length bytes, or -1 at end of stream; needs a prior successful
            // open(), since mInputStream is used without a null check.
            count = mInputStream.read(data);
        } catch (IOException e) {
            e.printStackTrace();
            count = 0;
        }

        // Cancels a pending timeout so it cannot close the socket during a later operation.
        mHandler.removeMessages(MSG_TIMEOUT);

        return count;
    }

    /**
     * 数据发送
     * @param data 待发送数据
     * @return 数据发送的长度
     */
    public int write(byte[] data) {
        try {
            mOutputStream.write(data);
            // The whole array is written, so success is reported as its full length; 0 means an
            // IOException occurred.
            return data.length;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return 0;
    }
}
