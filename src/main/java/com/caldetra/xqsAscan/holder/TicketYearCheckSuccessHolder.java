/*
 * Shows the result of a successful annual-card check by filling a fixed layout with the card
 * owner, vehicle, validity window, ID number and a status line taken from a CheckResult. The
 * constructor only keeps the Activity. init then clears the given container, inflates the layout
 * into it and lets ButterKnife fill the view fields, so it has to run before setData, which writes
 * straight into those fields. setData decides the status from the begin and end dates first and
 * only then from the card's status code, and loads the owner photo through the shared Universal
 * Image Loader instance.
 */
package com.caldetra.xqsAscan.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.caldetra.xqsAscan.R;
import com.caldetra.xqsAscan.bean.CheckResult;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TicketYearCheckSuccessHolder {
    private Activity activity;
    @InjectView(R.id.btnReturn)
    LinearLayout btnReturn;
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
    //data
    @InjectView(R.id.ownimg)
    ImageView ownimg;
    @InjectView(R.id.owname)
    TextView owname;
    @InjectView(R.id.cartype)
    TextView cartype;
    @InjectView(R.id.carNumber)
    TextView carNumber;
    @InjectView(R.id.idCardNumber)
    TextView idCardNumber;
    @InjectView(R.id.LinIdCardNumber)
    LinearLayout LinIdCardNumber;
    @InjectView(R.id.validDate)
    TextView validDate;
    @InjectView(R.id.carstatus)
    TextView carstatus;

    /**
     * Both hold the parts from the last setData whose CheckResult had both of them; a failed call
     * leaves the earlier values in place.
     */
    private CheckResult.TicketWCheckDetail wCheckDetail;
    private CheckResult.TicketCheckDetail yCheckDetail;

    public TicketYearCheckSuccessHolder(Activity activity) {
        this.activity = activity;
    }

    /**
     * Clearing first makes each call replace whatever the container held. With a parent given,
     * View.inflate attaches the layout and returns the parent, so the lookups search inside the
     * container. The image loader is set up here so that displayImage in setData finds a
     * configured instance.
     */
    public void init(ViewGroup parent) {
        parent.removeAllViews();
        View view = View.inflate(activity, R.layout.activity_yearcheck_ok, parent);
        ButterKnife.inject(this, view);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity));
    }

    public void setData(CheckResult cr, String showNetStatus, String code, int type, int peopleNum) {
        // Both the check detail and the year card are needed; if either is missing, the views keep
        // their earlier content and only a short toast is shown.
        if (cr.tb_w_ticketcheckdetail != null && cr.tb_y_yearcard != null) {
            wCheckDetail = cr.tb_w_ticketcheckdetail;
            yCheckDetail = cr.tb_y_yearcard;
            String imgUrl = yCheckDetail.CardOwnerPicture;
            String name = yCheckDetail.CardOwner;
            String carNum = yCheckDetail.CarNumber;
            String caType = wCheckDetail.BarCode;
            String bTime = yCheckDetail.BeginTime;
            String eTime = yCheckDetail.EndTime;
            int statusId = yCheckDetail.CardStatus;
            String CertificatesID = yCheckDetail.CertificatesID;

            String Status = "此卡有效";
            //调整日期格式
            bTime = bTime.substring(bTime.indexOf("(") + 1, bTime.indexOf(")"));//Date(1471363200000+0800)==>1471363200000+0800
            bTime = bTime.substring(0, bTime.length() - 5);//1471363200000+0800==>1471363200000
            Date bDate = new Date(Long.parseLong(bTime));
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            String bDateString = formatter.format(bDate);

            eTime = eTime.substring(eTime.indexOf("(") + 1, eTime.indexOf(")"));//Date(1471363200000+0800)==>1471363200000+0800
            eTime = eTime.substring(0, eTime.length() - 5);//1471363200000+0800==>1471363200000
            Date eDate = new Date(Long.parseLong(eTime));
            SimpleDateFormat eFormatter = new SimpleDateFormat("yyyy-MM-dd");
            String eDateString = eFormatter.format(eDate);

            Date curDate = new Date(System.currentTimeMillis());
            // Not-yet-active is tested to the millisecond, but expiry compares zero-padded
            // yyyy-MM-dd strings, which sort in date order; when today equals the end day the
            // comparison gives 0, so the card still counts as in date on its last day.
            if (curDate.getTime() < bDate.getTime()) {
                Status = "该年卡尚未启用，启用时间：" + bDateString;
            } else if (formatter.format(curDate).compareTo(eDateString) > 0) {
                Status = "该年卡已过期，有效期至" + eDateString;
            } else {
                // The status code only matters inside the date window; a code outside 0 to 4
                // leaves the valid text set above.
                switch (statusId) {
                    case 0:
                        Status = "此卡有效";
                        break;
                    case 1:
                        Status = "该年卡已退卡";
                        break;
                    case 2:
                        Status = "该年卡已过期";
                        break;
                    case 3:
                        Status = "该年卡已挂失";
                        break;
                    case 4:
                        Status = "该年卡已补办";
                        break;
                }
            }

            carstatus.setText(Status);
            owname.setText(name);
            // The cartype view is filled from the check detail's BarCode, not from a year-card
            // field.
            cartype.setText(caType);
            carNumber.setText(carNum);
            // Begin and end dates are shown on two lines in the same view.
            validDate.setText(bDateString + "\n" + eDateString);

            // A null or empty ID hides the whole ID row rather than showing a blank number.
            if (TextUtils.isEmpty(CertificatesID)) {
                LinIdCardNumber.setVisibility(View.GONE);
            } else {
                LinIdCardNumber.setVisibility(View.VISIBLE);
                idCardNumber.setText(CertificatesID);
            }

            ImageLoader.getInstance().displayImage(imgUrl, ownimg);
        } else {
            Toast.makeText(activity, "获取年卡信息失败！", Toast.LENGTH_SHORT).show();
        }
    }
}
