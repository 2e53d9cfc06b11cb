/*
 * Shows a successful ticket check and keeps a per-day count of admitted people in
 * `SharedPreferences`. The constructor records today's date and opens the settings file. `init`
 * replaces the container's children with the success layout and binds the fields. `setData` then
 * chooses what to show from the code type and whichever result part `CheckResult` carries. Only an
 * electronic ticket (type 1) with check details adds to the `TodayNum` counter.
 */
package com.caldetra.xqsAscan.holder;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.caldetra.xqsAscan.Constants;
import com.caldetra.xqsAscan.R;
import com.caldetra.xqsAscan.bean.CheckResult;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 正确情况标准页信息
 */
public class TicketCheckSuccessHolder {
    private Activity activity;
    @InjectView(R.id.btnReturn)
    LinearLayout btnReturn;
    @InjectView(R.id.iconParent)
    LinearLayout iconParent;
    @InjectView(R.id.title)
    TextView title;
    @InjectView(R.id.station)
    TextView station;
    @InjectView(R.id.btn_right)
    Button btnRight;
    @InjectView(R.id.iv_cell)
    ImageView ivCell;
    @InjectView(R.id.tv_cell)
    TextView tvCell;
    @InjectView(R.id.cellClick)
    RelativeLayout cellClick;
    @InjectView(R.id.titleBar)
    RelativeLayout titleBar;
    @InjectView(R.id.TicketName)
    TextView TicketName;
    @InjectView(R.id.PeopleNum)
    TextView PeopleNum;
    @InjectView(R.id.NetStatus)
    TextView NetStatus;

    private int peopleNum = 0;
    /**
     * Today's date as `yyyy-MM-dd`, fixed when the holder is built. It is compared with the stored
     * `TodayTime` to decide whether to add to the count or restart it.
     */
    private String dayTime = "";
    /**
     * Settings file named by `Constants.SettingInfo`, holding the `TodayTime` and `TodayNum` keys.
     */
    private SharedPreferences sp;
    private String ticketName;

    public TicketCheckSuccessHolder(Activity activity) {
        this.activity = activity;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        dayTime = sdf.format(curDate);
        sp = activity.getSharedPreferences(Constants.SettingInfo, Context.MODE_PRIVATE);
    }

    public void init(ViewGroup vg) {
        // Unlike the failure holder, there is no null check here, so a null container throws.
        vg.removeAllViews();
        View view = View.inflate(activity, R.layout.activity_check_ok, vg);
        ButterKnife.inject(this, view);
    }

    /**
     * `cr` must be non-null for every type, since each branch reads its fields.
     */
    public void setData(CheckResult cr, String NetStatus, String BarCode, int type) {
        iconParent.setVisibility(View.VISIBLE);
        if (type == 4) {
            //年卡
            if (cr.tb_y_yearcard != null) {
                this.TicketName.setText("" + cr.tb_y_yearcard.BarCode);
                this.PeopleNum.setText("" + cr.tb_y_yearcard.CanUseTimes);
            } else {
                this.TicketName.setText("" + BarCode);
                this.PeopleNum.setText("获得检票信息失败！");
            }
        } else if (type == 1) {//电子门票
            // The barcode and person count come from the check details, and the count is added to
            // the daily total.
            if (cr.tb_w_ticketcheckdetail != null) {
                this.TicketName.setText("" + cr.tb_w_ticketcheckdetail.BarCode);
                this.PeopleNum.setText("" + cr.tb_w_ticketcheckdetail.TotalPerson);
                String nowDay = sp.getString("TodayTime", "");
                // Same stored day: add to the total. For example, a stored `TodayNum` of 5 plus a
                // `TotalPerson` of "3" gives 8. On a new day both keys are rewritten, so the total
                // restarts at 3.
                if (nowDay.equals(dayTime)) {
                    int num = sp.getInt("TodayNum", 0);
                    // `TotalPerson` is parsed as an int, so a non-numeric value throws
                    // `NumberFormatException` here.
                    num += Integer.parseInt(cr.tb_w_ticketcheckdetail.TotalPerson);
                    sp.edit().putInt("TodayNum", num).commit();
                } else {
                    sp.edit().putString("TodayTime", dayTime).commit();
                    sp.edit().putInt("TodayNum", (Integer.parseInt(cr.tb_w_ticketcheckdetail.TotalPerson))).commit();
                }

            } else if (cr.ResponseCode.equals("006")) {
                ticketName = cr.TikcetName;
                if (ticketName != null)
                    this.TicketName.setText("" + ticketName);
                else
                    this.TicketName.setText("" + BarCode);
            } else {
                this.TicketName.setText("" + BarCode);
                this.PeopleNum.setText("" + peopleNum);
            }
        } else {
            // Types other than 1 and 4 try the year card first, then the check details, then the
            // barcode alone.
            if (cr.tb_y_yearcard != null) {
                this.TicketName.setText("" + cr.tb_y_yearcard.BarCode);
                this.PeopleNum.setText("" + cr.tb_y_yearcard.CanUseTimes);
            } else if (cr.tb_w_ticketcheckdetail != null) {
                this.TicketName.setText("" + cr.tb_w_ticketcheckdetail.BarCode);
                this.PeopleNum.setText("" + cr.tb_w_ticketcheckdetail.TotalPerson);
            } else {
                this.TicketName.setText("" + BarCode);
                this.PeopleNum.setText("获得检票信息失败！");
            }
        }


        // Cleared on every call, whichever branch ran.
        this.tvCell.setText("");
        // Concatenating with `""` shows a null status as "null" instead of throwing.
        this.NetStatus.setText("" + NetStatus);
    }

    public void goneIcon() {
        iconParent.setVisibility(View.GONE);
    }
}
