/*
 * Reads cards through the serial port opened by the base class and hands a decoded field to
 * MainActivity for a ticket check. Each onResume schedules a ThreadRun on the shared pool after
 * 2000 ms. That loop calls ReadCard whenever the read button has switched isOpen on, and onPause
 * clears the flags so the loop ends. ReadCard writes command frames, assembles the reply, splits
 * it into ten text fields and posts a message; the handler then starts the check and plays a
 * sound, or shows a status text. Check results come back through the CheckListener methods, which
 * build a result view.
 */
package com.caldetra.xqsAscan.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import android_serialport_api.CopyFileToSD;

import com.caldetra.xqsAscan.MainActivity;
import com.caldetra.xqsAscan.R;
import com.caldetra.xqsAscan.bean.CheckResult;
import com.caldetra.xqsAscan.holder.TicketCheckFailHolder;
import com.caldetra.xqsAscan.holder.TicketCheckSuccessHolder;
import com.caldetra.xqsAscan.listener.CheckListener;
import com.caldetra.xqsAscan.util.ThreadModel;

/**
 * 读取身份证，具体逻辑
 */
public class IndentityFragment extends IndentityBaseFragment implements CheckListener {
    /**
     * Result code of the last ReadCard: 1 after a decoded card, -2 with no input stream, -3, -4 or
     * -5 when a reply fails its checks, and -99 on any exception. The handler reads it to choose
     * what to show.
     */
    int Readflage = -99;
    /**
     * These flags are volatile because onResume and onPause write them on the main thread while
     * the ThreadRun loop reads them on a pool thread.
     */
    volatile boolean isRun = true;
    volatile boolean isRun1 = true;
    /**
     * Toggled by the read button. While it is false the reader thread keeps looping without
     * touching the port.
     */
    volatile boolean isOpen = false;
    Button btread;
    MediaPlayer player;
    SharedPreferences prefs;
    TextView ett;
    //SAM服务开启，激活（必须）
    byte[] cmd_SAM = {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69, 0x00, 0x03, 0x12, (byte) 0xFF, (byte) 0xEE};
    //寻找身份证（必须）
    byte[] cmd_find = {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69, 0x00, 0x03, 0x20, 0x01, 0x22};
    //选定身份证（必须）
    byte[] cmd_selt = {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69, 0x00, 0x03, 0x20, 0x02, 0x21};
    //读取基本信息
    byte[] cmd_read = {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69, 0x00, 0x03, 0x30, 0x01, 0x32};
    //进入休眠状态
    byte[] cmd_sleep = {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69, 0x00, 0x02, 0x00, 0x02};
    //唤醒
    byte[] cmd_weak = {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69, 0x00, 0x02, 0x01, 0x03};
    /**
     * Holds each command reply and then the assembled reply of the read command. flag in ReadCard
     * counts the bytes copied in, and the expected 1295 fits within the 1500.
     */
    byte[] recData = new byte[1500];
    /**
     * Ten text fields cut from one decoded reply. Index 5 is the value sent to TicketCheck.
     */
    String[] decodeInfo = new String[10];
    private LinearLayout contentParent;
    private Activity act;
    private ScrollView mScrollView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        act = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main, container, false);
        btread = (Button) view.findViewById(R.id.btread);
        ett = (TextView) view.findViewById(R.id.textView1);
        contentParent = (LinearLayout)view.findViewById(R.id.contentParent);
        mScrollView = (ScrollView) view.findViewById(R.id.result);
        // The result area stays hidden until Sucess or Faild first shows a result.
        mScrollView.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /******************************************************
         * 功能描述：软件初始化部分，包括身份证wlt库拷贝、解码库拷贝等
         */
        //拷贝身份证授权文件
        //解码库拷贝
        CopyFileToSD cFileToSD = new CopyFileToSD();
        cFileToSD.initDB(getActivity().getApplicationContext());
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // One player is created per fragment. It is started on each successful read and released
        // in onDestroy.
        player = MediaPlayer.create(getActivity().getApplicationContext(), R.raw.success);

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The click only flips isOpen and the button label. The reading itself happens on the pool
        // thread, which sees the new flag on its next pass.
        btread.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                /******************************************************
                 * 功能描述：读取按钮的函数，调用此函数后，将一直循环读取身份证。点击停止后停止读取。
                 */
                isOpen = !isOpen;
                if (isOpen) {
                    btread.setText("停止");
                    btread.setSelected(true);
                } else {
                    btread.setText("读取  卡片");
                    btread.setSelected(false);
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        isRun = true;
        isRun1 = true;
        isOpen = false;
        // The reader starts 2000 ms after resume, after the base onResume has tried to open the
        // port. Each resume submits a new ThreadRun.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ThreadModel.getInstance().getGlobalThreadPool().execute(new ThreadRun());
            }
        }, 2000);
    }

    /**
     * The handler is created on the thread that builds the fragment, so handleMessage runs there
     * and can update views for messages posted from the reader thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // ReadCard sends success as what == 0 and failures with what equal to the negative
            // Readflage; each shows its result below.
            switch (msg.what) {
                case -3: case -4: case -5:
                case 0:
                    try
                    {
                        // Readflage is set to 1 only right before the success message is sent.
                        if (Readflage > 0) {
                            //发送身份证验证指令
                            if(decodeInfo != null && !TextUtils.isEmpty(decodeInfo[5])){
                                // The host activity must be a MainActivity. The 18-character field
                                // at index 5 is passed to TicketCheck with code type 3 and true.
                                final MainActivity main = (MainActivity)act;
                                main.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        main.TicketCheck(decodeInfo[5], 3, true);
                                    }
                                });
                            }

                            // The sound plays after every successful decode, whether or not index
                            // 5 was empty.
                            player.start();
                        } else {
                            if (Readflage == -2) {
                                ett.setText("连接异常");
                            }
                            if (Readflage == -3) {
                                ett.setText("无卡或卡片已读过");
                            }
                            if (Readflage == -4) {
                                ett.setText("无卡或卡片已读过");
                            }
                            if (Readflage == -5) {
                                ett.setText("读卡失败");
                            }
                            if (Readflage == -99) {
                                ett.setText("操作异常");
                            }
                        }
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        ett.setText("读取数据异常！");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /******************************************************
     * 功能描述：身份证读取的函数，调用此函数后，将一次读取身份证。
     */
    private void ReadCard() {
        // flag counts the bytes of the read reply copied into recData; datalen holds the size of
        // the latest read.
        int datalen, flag = 0;
        try {
            // A null stream means the base onResume could not open the port. This case sets -2 but
            // sends no message.
            if (mInputStream == null) {
                Readflage = -2;
                return;
            }
            //寻找身份证
            mOutputStream.write(cmd_find);
            // Waits before reading so the reader has time to answer. The find, select and read
            // steps wait 200, 100 and 650 ms.
            Thread.sleep(200);
            datalen = mInputStream.read(recData);
            // Only a find reply whose byte 9 is 0x9f moves on to the select step. Anything else
            // ends this pass with -3.
            if (recData[9] == (byte) 0x9f) {
                //选定身份证
                mOutputStream.write(cmd_selt);
                Thread.sleep(100);
                datalen = mInputStream.read(recData);
                // The select reply must carry 0x90 at byte 9, or the pass ends with -4.
                if (recData[9] == (byte) 0x90) {
                    //读取身份证信息
                    mOutputStream.write(cmd_read);
                    Thread.sleep(650);
                    // A separate buffer lets each chunk be appended to recData starting from index
                    // 0.
                    byte[] tempData = new byte[1500];
                    // 只在有数据时读取，未就绪则再等待一次
                    if (mInputStream.available() > 0) {
                        datalen = mInputStream.read(tempData);
                    } else {
                        Thread.sleep(100);
                        if (mInputStream.available() > 0) {
                            datalen = mInputStream.read(tempData);
                        }
                    }
                    // Fewer than 1294 bytes means the reply came in parts. The first chunk is
                    // copied now and a second read follows, which the loop below appends. For
                    // example, 1000 bytes then 295 bytes give flag 1295, while a single read of
                    // 1295 bytes skips this block and is copied once below.
                    if (datalen < 1294) {
                        for (int j = 0; j < datalen; j++) {
                            recData[flag++] = tempData[j];
                        }
                        Thread.sleep(200);
                        if (mInputStream.available() > 0) {
                            datalen = mInputStream.read(tempData);
                        } else {
                            Thread.sleep(100);
                            if (mInputStream.available() > 0) {
                                datalen = mInputStream.read(tempData);
                            }
                        }
                    }
                    for (int j = 0; j < datalen; j++) {
                        recData[flag++] = tempData[j];
                    }

                    // Only a reply of exactly 1295 bytes is decoded. Any other total ends with -5.
                    if (flag == 1295) {
                        if (recData[9] == (byte) 0x90) {
                            byte[] dataBuf = new byte[256];
                            // 256 bytes from offset 14 decode as UTF-16LE into 128 characters.
                            System.arraycopy(recData, 14, dataBuf, 0, 256);
                            String TmpStr = new String(dataBuf, "UTF-16LE");
                            TmpStr = new String(TmpStr.getBytes("UTF-8"));

                            // The ten slices have widths 15, 1, 2, 8, 35, 18, 15, 8, 8 and 18,
                            // which add up to the 128 characters. Index 5 covers characters 61 to
                            // 78.
                            decodeInfo[0] = TmpStr.substring(0, 15);
                            decodeInfo[1] = TmpStr.substring(15, 16);
                            decodeInfo[2] = TmpStr.substring(16, 18);
                            decodeInfo[3] = TmpStr.substring(18, 26);
                            decodeInfo[4] = TmpStr.substring(26, 61);
                            decodeInfo[5] = TmpStr.substring(61, 79);
                            decodeInfo[6] = TmpStr.substring(79, 94);
                            decodeInfo[7] = TmpStr.substring(94, 102);
                            decodeInfo[8] = TmpStr.substring(102, 110);
                            decodeInfo[9] = TmpStr.substring(110, 128);

                            // Success is posted as what 0 only after all fields are stored, so the
                            // handler reads a complete decodeInfo.
                            Readflage = 1;
                            handler.sendEmptyMessage(0);

                        } else {
                            Readflage = -5;
                            handler.sendEmptyMessage(Readflage);

                        }
                    } else {
                        Readflage = -5;
                        handler.sendEmptyMessage(Readflage);
                    }
                } else {
                    Readflage = -4;
                    handler.sendEmptyMessage(Readflage);
                }
            } else {
                Readflage = -3;
                handler.sendEmptyMessage(Readflage);
            }
        } catch (Exception e) {
            // Any exception, including an interrupted sleep or an I/O error, records -99 without
            // posting a message.
            Readflage = -99;
        }
    }


    /**
     * Runs on a pool thread. The inner loop repeats while isRun1 is set and calls ReadCard only
     * while isOpen is set. Both loops end once onPause clears isRun and isRun1.
     */
    private class ThreadRun implements Runnable {
        @Override
        public void run() {
            while (isRun) {
                while (isRun1) {
                    if (isOpen) {
                        ReadCard();
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing both loop flags stops the reader thread. With isOpen false, reading stays off
        // until the button is pressed again.
        isRun = false;
        isRun1 = false;
        isOpen = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        player.release();
    }

    /**
     * Exposes this fragment as the CheckListener that receives check results.
     */
    public CheckListener getCheckListener(){
        return this;
    }


    @Override
    public void Sucess(CheckResult checkResult, String NetStatus, String ticketCode, int codeType, int peopleNum) {
        // Shows the result area and builds a success view through a TicketCheckSuccessHolder
        // initialised with contentParent.
        mScrollView.setVisibility(View.VISIBLE);
        TicketCheckSuccessHolder ticketCheckSuccessHolder = new TicketCheckSuccessHolder(act);
        ticketCheckSuccessHolder.init(contentParent);
        ticketCheckSuccessHolder.setData(checkResult, NetStatus, ticketCode, codeType);
    }

    @Override
    public void Faild(String news, String ticketCode, int codeType) {
        // Shows the result area and builds a failure view from the message, code and code type.
        mScrollView.setVisibility(View.VISIBLE);
        TicketCheckFailHolder failHolder = new TicketCheckFailHolder(act);
        failHolder.init(contentParent);
        failHolder.setData(news, ticketCode, codeType);
    }

}
