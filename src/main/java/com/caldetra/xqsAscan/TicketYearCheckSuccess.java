/*
 * Shows the outcome of an annual-card ticket check passed in through the launching Intent, and
 * records that check in a local cache. onCreate reads the extras, then initView binds the views,
 * loads the settings preferences and calls initData, which parses the card's validity dates,
 * chooses a status message and fills the views. Insert builds a cache row from the preferences
 * loaded in initView, so it does nothing until initView has run. Work and Print insert and then
 * close the screen, while the return button only closes it.
 */
package com.caldetra.xqsAscan;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.caldetra.xqsAscan.bean.CheckResult;
import com.caldetra.xqsAscan.bean.TicketCheckCacheInfo;
import com.caldetra.xqsAscan.database.MyDataBaseDao;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TicketYearCheckSuccess extends Activity implements View.OnClickListener{
    /**
     * imageUrl keeps this default path; none of the shown methods read it.
     */
    String code, imageUrl = "/2016/5/T1605280000012978A/CerNo.bmp";
    int type = 0;
    private int peopleNum = 0;// 验票人数统计
    private ImageView ownImage;
    private TextView owName, carStatus, carType, carNumber, validDate,idCardNumber,tv_cell,
            title;
    private LinearLayout btnReturn,LinIdCardNumber;
    private SharedPreferences sp;
    CheckResult cr;

    private CheckResult.TicketWCheckDetail wCheckDetail;
    private CheckResult.TicketCheckDetail yCheckDetail;

    private Activity act;
    private String showNetStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ImageLoader singleton must be initialised before initData calls displayImage, or
        // loading the owner photo fails.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this)); // 初始化ImageLoader

        setContentView(R.layout.activity_yearcheck_ok);

        findViewById(R.id.actionParent).setVisibility(View.VISIBLE);

        act = this;
        Intent intent = getIntent();
        showNetStatus = intent.getStringExtra("NetStatus");
        code = intent.getStringExtra("code");
        type = intent.getIntExtra("type", 0);
        peopleNum = intent.getIntExtra("peopleNum", 0);
        // The extra keys must match those used by the sender; a missing extra gives null for
        // strings and result, and 0 for the ints.
        cr = (CheckResult) intent.getSerializableExtra("result");

        // A null result is reported here, but initView still runs so the layout and title appear;
        // initData then shows its own failure toast.
        if (cr == null) {
            Toast.makeText(act, "检票信息未能获取！", Toast.LENGTH_SHORT).show();
        }

        initView();

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    private void initView() {
        ownImage = (ImageView) this.findViewById(R.id.ownimg);
        carType = (TextView) this.findViewById(R.id.cartype);
        owName = (TextView) this.findViewById(R.id.owname);
        carStatus = (TextView) this.findViewById(R.id.carstatus);
        carNumber = (TextView) this.findViewById(R.id.carNumber);
        validDate = (TextView) this.findViewById(R.id.validDate);
        idCardNumber= (TextView) this.findViewById(R.id.idCardNumber);
        LinIdCardNumber= (LinearLayout) this.findViewById(R.id.LinIdCardNumber);
        tv_cell= (TextView) this.findViewById(R.id.tv_cell);
        tv_cell.setText("");
        title = (TextView) this.findViewById(R.id.title);
        sp = getSharedPreferences(Constants.SettingInfo, MODE_PRIVATE);
        // The title falls back to the fixed station label when no station setting has been saved.
        String Settings = sp.getString(Constants.StationSetting, "浪漫樱花站-检票");
        title.setText(Settings);

        btnReturn = (LinearLayout) findViewById(R.id.btnReturn);
        btnReturn.setOnClickListener(this);
        initData();
    }

    private void initData() {
        // Both the check detail and the card detail are required, because the status, barcode and
        // dates are drawn from both.
        if (cr != null && cr.tb_w_ticketcheckdetail != null && cr.tb_y_yearcard != null) {
            wCheckDetail = cr.tb_w_ticketcheckdetail;
            yCheckDetail = cr.tb_y_yearcard;

            String imgs=yCheckDetail.CardOwnerPicture;
            String orname = yCheckDetail.CardOwner;// 姓名
            String carnumber = yCheckDetail.CarNumber;// 车牌号

            String barcode = wCheckDetail.BarCode;// 年卡磁卡编号

            String begin = yCheckDetail.BeginTime;// 有效期 开始时间
            String end = yCheckDetail.EndTime;// 有效期 截止时间

            int status = yCheckDetail.CardStatus;// 卡的状态

            String IDcard=yCheckDetail.CertificatesID;
            String cardstatus = "此卡有效";

            // The time fields are expected to hold milliseconds inside parentheses followed by a
            // five-character suffix; for "(1000+0800)" the text is "1000+0800" and beginMillis is
            // "1000". Without parentheses or a long enough tail, substring or parseLong throws.
            String beginText = begin.substring(begin.indexOf("(") + 1, begin.indexOf(")"));
            String beginMillis = beginText.substring(0, beginText.length() - 5);
            Date beginDate = new Date(Long.parseLong(beginMillis));
            SimpleDateFormat beginFormat = new SimpleDateFormat(
                    "yyyy-MM-dd");
            String beginDay = beginFormat.format(beginDate);

            String endText = end.substring(end.indexOf("(") + 1, end.indexOf(")"));
            String endMillis = endText.substring(0, endText.length() - 5);
            Date endDate = new Date(Long.parseLong(endMillis));
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd");
            String endDay = simpleDateFormat.format(endDate);

            Date currentTime = new Date(System.currentTimeMillis());

            // The validity window is checked before the card status. CardStatus is only consulted
            // from begin to the end of the end day. Any status value not listed keeps
            // the initial "此卡有效" text.
            if (currentTime.getTime() < beginDate.getTime()) {// 尚未启用
                cardstatus = "该年卡尚未启用，启用时间："+beginDay;
            } else if (simpleDateFormat.format(currentTime).compareTo(endDay) > 0) {// 过期
                cardstatus = "该年卡已过期，有效期至"+endDay;
            } else {// 其他状态
                switch (status) {
                    case 0:// 正常
                        cardstatus = "此卡有效";
                        break;
                    case 1:// 退卡
                        cardstatus = "该年卡已退卡";
                        break;
                    case 2:// 过期
                        cardstatus = "该年卡已过期";
                        break;
                    case 3:// 挂失
                        cardstatus = "该年卡已挂失";
                        break;
                    case 4:// 补办
                        cardstatus = "该年卡已补办";
                        break;
                    default:
                        break;
                }
            }


            carStatus.setText(cardstatus);// 卡的状态
            owName.setText(orname);
            carType.setText(barcode);// 年卡磁卡编号

            carNumber.setText(carnumber);
            // Start and end days go on two lines of the same view.
            validDate.setText(beginDay+"\n"+endDay);
            // The ID-card row is hidden for a null or empty ID, so its label never shows without a
            // value.
            if(TextUtils.isEmpty(IDcard)){
                LinIdCardNumber.setVisibility(View.GONE);
            }else{
                LinIdCardNumber.setVisibility(View.VISIBLE);
                idCardNumber.setText(IDcard);
            }

            ImageLoader.getInstance().displayImage(imgs, ownImage);

        } else {
            Toast.makeText(act, "获取年卡信息失败！", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Percent-encodes each character in the CJK range U+4E00 to U+9FA5 and each curly double quote
     * as UTF-8, for example "中" becomes "%E4%B8%AD". Every space then becomes "%20", so "a b"
     * turns into "a%20b". Other characters are left as they are.
     */
    public static String Encode(String string) {
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]|\\u201c|\\u201d");
        Matcher m = p.matcher(string);
        StringBuffer b = new StringBuffer();
        while (m.find()) {
            try {
                // appendReplacement copies the unmatched text before the match, so appendTail
                // after the loop only has to add what follows the last match.
                m.appendReplacement(b, URLEncoder.encode(m.group(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        m.appendTail(b);
        return b.toString().replaceAll("\\ ", "%20");
    }

    /**
     * Any failure, including a malformed URL, a connect timeout of six seconds or unreadable data,
     * is caught and printed, and the caller gets null.
     */
    public static Bitmap getHttpBitmap(String imgUrl) {
        URL url = null;
        Bitmap bitmap = null;
        try {
            url = new URL(imgUrl);
            HttpURLConnection conn = (HttpURLConnection) url
                    .openConnection();
            conn.setConnectTimeout(6000);// 设置超时
            conn.setDoInput(true);
            conn.setUseCaches(false);// 不缓存
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Work and Print behave the same: they record the check and close the screen. They take a
     * View, so a layout can bind them through onClick.
     */
    public void Work(View v) {

        Insert();
        finish();
    }

    public void Print(View v) {

        Insert();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Returning closes the screen without writing a cache row.
            case R.id.btnReturn:// 返回
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Each call adds one new row, so calling it twice records the same ticket twice.
     */
    public void Insert() {

        // sp is only assigned in initView; until then no row is written.
        if (sp != null) {
            // An empty string is stored when no department code has been saved.
            String StationCode = sp.getString(Constants.DeptCode, "");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyy年MM月dd日 HH时mm分ss秒");
            MyDataBaseDao dao = MyDataBaseDao.getInstance(act);
            TicketCheckCacheInfo Insertcheckcacheinfo = new TicketCheckCacheInfo();
            Insertcheckcacheinfo.TicketCode = code;
            Insertcheckcacheinfo.StationCode = StationCode;
            Insertcheckcacheinfo.type = type;
            Insertcheckcacheinfo.Date = simpleDateFormat.format(new Date());
            // A row counts as uploaded only when the NetStatus extra is exactly "正常". Any other
            // value, including a missing extra, leaves "False".
            Insertcheckcacheinfo.UplodaStatus = "False";

            if ("正常".equals(showNetStatus)) {
                Insertcheckcacheinfo.UplodaStatus = "True";
            }
            dao.add(Insertcheckcacheinfo);
            // The DAO is closed right after the single add, so the next use must get it again
            // through getInstance.
            dao.Close();
        }
    }


    @Override protected void onDestroy() {
        super.onDestroy();
    }
}
