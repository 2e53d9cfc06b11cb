/*
 * Shows recent ticket-check log entries and today's check count. onCreate stores today's date.
 * onCreateView binds the views, reads the settings preferences and zeroes the stored daily count
 * when the stored day is not today. Each onResume requests the log through CheckTicketManager and
 * shows the count. The request answers asynchronously, so the list is filled only if the views are
 * still bound.
 */
package com.caldetra.xqsAscan.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.caldetra.xqsAscan.Constants;
import com.caldetra.xqsAscan.R;
import com.caldetra.xqsAscan.adapter.CheckLogAdapter;
import com.caldetra.xqsAscan.bean.CheckLogBean;
import com.caldetra.xqsAscan.http.CheckTicketManager;
import com.caldetra.xqsAscan.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckLogFragment extends Fragment {
    @InjectView(R.id.checkLogList)
    ListView checkLogList;
    @InjectView(R.id.total)
    TextView total;
    SharedPreferences sp;

    CheckTicketManager checkTicketManager;
    /**
     * Today's date in yyyy-MM-dd form. It is set once in onCreate and compared with the stored
     * TodayTime value.
     */
    private String dayTime = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(System.currentTimeMillis());
        dayTime = simpleDateFormat.format(date);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chek_log, null);
        // sp and checkTicketManager are only set here, so onResume and getLog depend on
        // onCreateView having run first.
        sp = getActivity().getSharedPreferences(Constants.SettingInfo, Context.MODE_PRIVATE);
        checkTicketManager = CheckTicketManager.init();

        ButterKnife.inject(this,view);

        //判断时间是否在今日
        String time = sp.getString("TodayTime", "");
        // A stored day other than today means the TodayNum counter belongs to an earlier day, so
        // it is reset to 0 before onResume displays it.
        if(!dayTime.equals(time)){
            sp.edit().putInt("TodayNum", 0).commit();
        }

        return view;
    }

    @Override
    public void onResume() {
        // getLog only starts the request. The count below is read from preferences at once and
        // does not wait for the reply.
        getLog();
        int num = sp.getInt("TodayNum", 0);
        total.setText("今日总人数 ："+num+"人");
        super.onResume();
    }

    private void getLog() {
        // The request asks for the entries of the IP saved under Constants.PHONE_IP, limited by
        // topCount 10.
        JSONObject parameters = new JSONObject();
        String deviceIp = sp.getString(Constants.PHONE_IP, "");
        try {
            parameters.put("CheckDeviceIP", deviceIp);
            parameters.put("topCount", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        checkTicketManager.queryCheckLog(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Gson gson = new Gson();
                CheckLogBean checkLogBean = gson.fromJson(jsonObject.toString(), CheckLogBean.class);
                List<CheckLogBean.DataBean> data = checkLogBean.getData();
                // The reply can arrive after onDestroyView, where ButterKnife.reset sets
                // checkLogList to null, so the adapter is only set while the view is bound.
                if(checkLogList!=null){
                    checkLogList.setAdapter(new CheckLogAdapter(getActivity(), data));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed request is only logged, and the list keeps whatever adapter it already
                // had.
                LogUtil.d("查询检票记录Error=" + volleyError);
            }
        }, parameters);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinds the views once the view is destroyed. Responses that arrive later see a null
        // list.
        ButterKnife.reset(this);
    }
}
