/*
 * Drives a scanning device wired to a serial port and two GPIO pins. onCreate opens the port and
 * starts a background reader thread. Each decoded read goes through the handler, which broadcasts
 * the text under two actions and plays a beep. openScan, called statically by other receivers,
 * switches the pins to trigger a scan and starts a once-a-second timer that switches them off if
 * no read arrives within about three seconds. The static members only work after onCreate has
 * assigned mCommonApi.
 */
package com.caldetra.xqsAscan.Service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.zyapi.CommonApi;

import com.caldetra.xqsAscan.R;

import java.io.UnsupportedEncodingException;

public class CaptureService extends Service {
    private static final int SHOW_RECV_DATA = 0x01;
    /**
     * This is the largest read per call; the buffer is allocated one byte larger than this.
     */
    private final int MAX_RECV_BUF_SIZE = 512;

    /**
     * It is static so that open, openScan, the timer and ScreenReceiver can reach the API created
     * in onCreate.
     */
    private static CommonApi mCommonApi;
    private byte[] recv;
    /**
     * It is volatile because the reader thread polls it while onDestroy clears it from another
     * thread.
     */
    private volatile boolean isOpen = false;
    private int mComFd = -1;
    private String strRead;
    /**
     * The pin numbers are kept as text and parsed with Integer.parseInt at every use.
     */
    private static String pin_1 = "78";
    private static String pin_2 = "86";
    Vibrator vibrator;
    AudioManager audio;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public CaptureService() {
    }

    @Override
    public void onCreate() {
        initGPIO();
        // The beep is created after the port and pins are set up and is played once per accepted
        // read.
        player = MediaPlayer.create(getApplicationContext(),R.raw.beep);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    MediaPlayer player;

    private void readData() {
        new Thread() {
            @Override
            public void run() {
                while (isOpen) {
                    byte[] buf = new byte[MAX_RECV_BUF_SIZE + 1];
                    // A result of zero or less counts as no data, and the thread waits one second
                    // before reading again.
                    int ret = mCommonApi.readComEx(mComFd, buf, MAX_RECV_BUF_SIZE, 0, 0);
                    if (ret <= 0) {
                        Log.d("", "read failed!!!! ret:" + ret);
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        recv = new byte[ret];
                        System.arraycopy(buf, 0, recv, 0, ret);
                        try {
                            // The bytes are decoded as UTF-8 first; if that yields the replacement
                            // character U+FFFD, they are decoded again as GBK.
                            strRead = new String(recv, "utf-8");
                            if (strRead.contains("\uFFFD")){
                                strRead = new String(recv, "GBK");
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        String str = byteToString(recv,ret);
                        // A read is dropped when it is a single zero byte (hex text "00 ") or when
                        // it still holds U+FFFD after both decodings.
                        if (str.equalsIgnoreCase("00 ") || strRead == null || strRead.contains("\uFFFD")){
                            continue;
                        }else {
                            // The text is handed to the handler, which runs on the thread that
                            // built the service.
                            Message msg = handler.obtainMessage(SHOW_RECV_DATA);
                            msg.obj = strRead;
                            msg.sendToTarget();
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Renders the first size bytes as two uppercase hex digits plus a space each, so bytes 0x00
     * and 0xA5 give "00 A5 ".
     */
    public String byteToString(byte[] b, int size) {
        StringBuffer buf = new StringBuffer();
        byte mask1 = (byte) 0xf0;
        byte mask2 = (byte) 0x0f;
        for (int i = 0; i < size; i++) {
            // For a negative byte this comes out negative: 0xA5 is -91, -91 & -16 is -96, and
            // shifting that right by 4 gives -6.
            byte value1 = (byte) ((b[i] & mask1) >> 4);
            byte value2 = (byte) (b[i] & mask2);
            buf.append(findHex(value1));
            buf.append(findHex(value2));
            buf.append(" ");
        }
        return buf.toString();
    }

    //根据序号获取相应的十六进制字符
    private char findHex(byte b) {
        int t = b;
        // Adding 16 undoes the sign left by the shift, so -6 becomes 10 and maps to 'A'.
        t = t < 0 ? t + 16 : t;

        if ((t >= 0) && (t <= 9))
            return (char) (t + '0');

        return (char) (t - 10 + 'A');
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SHOW_RECV_DATA) {
                String barCodeStr = (String) msg.obj;
                if (barCodeStr != "") {
                    Intent intentBroadcast = new Intent();
                    Intent intentBroadcast1 = new Intent();
                    // The same trimmed text is sent under two actions, so a receiver listening for
                    // either one gets it.
                    intentBroadcast.setAction("com.qs.scancode");
                    intentBroadcast1.setAction("com.zkc.scancode");
                    intentBroadcast.putExtra("code", barCodeStr.trim());
                    intentBroadcast1.putExtra("code", barCodeStr.trim());
                    if (!isexist) {
                        intentBroadcast.putExtra("code", barCodeStr.trim());
                        intentBroadcast1.putExtra("code", barCodeStr.trim());
                    }
                    Log.e("", "扫描信息：" + barCodeStr);
                    sendBroadcast(intentBroadcast);
                    sendBroadcast(intentBroadcast1);
                    // Because isScanEnd is now true, the running timer stops on its next check
                    // without switching the pins off. Resetting sleepTime means that check comes
                    // about three seconds later.
                    sleepTime = 0;
                    isScanEnd = true;
                    player.start();
                }
            }
        }
    };
    boolean iscanScan = false;
    boolean isexist = false;

    /**
     * For each pin in turn, the pin is set as input and read, the code waits 100 ms, and then the
     * pin becomes an output driven high. It is called from initGPIO and blocks the caller for
     * about 200 ms.
     */
    public static void open() {
        mCommonApi.setGpioDir(Integer.parseInt(pin_1), 0);
        mCommonApi.getGpioIn(Integer.parseInt(pin_1));
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mCommonApi.setGpioDir(Integer.parseInt(pin_1), 1);
        mCommonApi.setGpioOut(Integer.parseInt(pin_1), 1);

        mCommonApi.setGpioDir(Integer.parseInt(pin_2), 0);
        mCommonApi.getGpioIn(Integer.parseInt(pin_2));
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mCommonApi.setGpioDir(Integer.parseInt(pin_2), 1);
        mCommonApi.setGpioOut(Integer.parseInt(pin_2), 1);
    }

    static boolean isScanEnd = false;

    static int sleepTime = 0;
    static Handler myHandler = new Handler();
    /**
     * Timer step on myHandler: while sleepTime is below 3, it increments it and reposts itself one
     * second later. Started by openScan at 0, it counts to 1, 2 and 3 at 0 s, 1 s and 2 s. At the
     * 3 s run it drives both pins low, unless a read has set isScanEnd, and then it stops.
     */
    static Runnable run = new Runnable() {
        @Override
        public void run() {
            if (sleepTime >= 3) {
                if (!isScanEnd) {
                    mCommonApi.setGpioDir(Integer.parseInt(pin_2), 1);
                    mCommonApi.setGpioOut(Integer.parseInt(pin_2), 0);
                    mCommonApi.setGpioDir(Integer.parseInt(pin_1), 1);
                    mCommonApi.setGpioOut(Integer.parseInt(pin_1), 0);
                }
                // Any other pending copy is dropped so that the timer chain ends here.
                myHandler.removeCallbacks(run);
                sleepTime = 0;
            } else {
                sleepTime++;
                myHandler.postDelayed(run, 1 * 1000);
            }
        }
    };

    /**
     * Starts a scan. pin_1 is driven high; pin_2 is read as input for 100 ms and then driven low.
     * The three-second timer then restarts from zero.
     */
    public static void openScan() {
        mCommonApi.setGpioDir(Integer.parseInt(pin_1), 1);
        mCommonApi.setGpioOut(Integer.parseInt(pin_1), 1);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        mCommonApi.setGpioDir(Integer.parseInt(pin_2), 0);
        mCommonApi.getGpioIn(Integer.parseInt(pin_2));
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mCommonApi.setGpioDir(Integer.parseInt(pin_2), 1);
        mCommonApi.setGpioOut(Integer.parseInt(pin_2), 0);
        isScanEnd = false;
        sleepTime = 0;
        // Removing pending runs before posting keeps a single timer chain when openScan is called
        // again mid-scan.
        myHandler.removeCallbacks(run);
        myHandler.post(run);
    }

    /**
     * 初始化串口POS
     */
    private void initGPIO() {
        mCommonApi = new CommonApi();
        // The port is opened at 9600 baud with 8 data bits, no parity and 1 stop bit. The reader
        // thread starts only when a positive descriptor comes back.
        mComFd = mCommonApi.openCom("/dev/ttyMT1", 9600, 8, 'N', 1);
        if (mComFd > 0) {
            isOpen = true;
            readData();
        } else {
            isOpen = false;
        }
        // The pins are set up even when the port failed to open.
        open();
        screenReceiver = new ScreenReceiver();
        IntentFilter filter = new IntentFilter();
        // ScreenReceiver acts only on ACTION_SCREEN_OFF; the other two actions are received and
        // ignored.
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenReceiver, filter);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    }

    ScreenReceiver screenReceiver;

    @Override
    public void onDestroy() {
        unregisterReceiver(screenReceiver);
        // Clearing isOpen lets the reader loop end at its next check before the port is closed.
        isOpen = false;
        mCommonApi.closeCom(mComFd);
        player.release();
        super.onDestroy();
    }

    /**
     * Drives both pins low when the screen turns off, the same switch-off the timer performs.
     */
    class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                mCommonApi.setGpioDir(Integer.parseInt(pin_2), 1);
                mCommonApi.setGpioOut(Integer.parseInt(pin_2), 0);
                mCommonApi.setGpioDir(Integer.parseInt(pin_1), 1);
                mCommonApi.setGpioOut(Integer.parseInt(pin_1), 0);
            }
        }
    }
}
