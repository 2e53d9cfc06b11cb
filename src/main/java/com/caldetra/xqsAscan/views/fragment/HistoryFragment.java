/*
 * Shows this device's recent ticket-check log and today's check count. onCreate fixes today's date
 * as a yyyy-MM-dd string. onCreateView binds the views, opens the settings preferences and zeroes
 * TodayNum when the stored TodayTime differs from that date. Each onResume requests the latest 10
 * log entries for the device IP through CheckTicketManager and shows the stored count. The reply
 * fills the list through CheckLogAdapter, and onDestroyView unbinds the views, which is why the
 * reply handler checks the list for null.
 */
package com.caldetra.xqsAscan.views.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.caldetra.xqsAscan.bean.CheckLogBean;
import com.caldetra.xqsAscan.http.CheckTicketManager;
import com.caldetra.xqsAscan.util.LogUtil;
import com.caldetra.xqsAscan.adapter.CheckLogAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryFragment extends Fragment {
    SharedPreferences sp;
    CheckTicketManager checkTicketManager;
    @InjectView(R.id.total)
    TextView total;
    @InjectView(R.id.checkLogList)
    ListView checkLogList;

    private String dayTime = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(System.currentTimeMillis());
        // Computed once per fragment instance; every later comparison and resume uses this same
        // date string.
        dayTime = simpleDateFormat.format(date);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chek_log, null);
        sp = getActivity().getSharedPreferences(Constants.SettingInfo, Context.MODE_PRIVATE);
        checkTicketManager = CheckTicketManager.init();
        ButterKnife.inject(this, view);
        String time = sp.getString("TodayTime", "");
        // An empty or different stored day string zeroes the count before onResume reads it for
        // display.
        if (!dayTime.equals(time))
            sp.edit().putInt("TodayNum", 0).commit();
        return view;
    }

    @Override
    public void onResume() {
        // The log request is asynchronous, so the count below comes straight from preferences and
        // does not wait for the reply.
        getLog();
        int num = sp.getInt("TodayNum", 0);
        total.setText("今日总人数 ：" + num + "人");
        super.onResume();
    }

    private void getLog() {
        JSONObject parameters = new JSONObject();
        String deviceIp = sp.getString(Constants.PHONE_IP, "");
        // A JSONException is only printed, and the request is still sent with whatever fields were
        // put.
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
                // The reply can arrive after onDestroyView has reset the bound views to null, so
                // the adapter is set only while the list still exists.
                if (checkLogList != null)
                    checkLogList.setAdapter(new CheckLogAdapter(getActivity(), data));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogUtil.d("查询检票记录Error=" + volleyError);

            }
        }, parameters);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

}
