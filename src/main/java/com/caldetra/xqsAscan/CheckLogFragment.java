/*
 * Shows the latest check-ticket records for this device and today's checked-in count. onCreate
 * fixes today's date as a yyyy-MM-dd string, and onCreateView loads the settings preferences,
 * binds the views and zeroes the stored TodayNum when the stored TodayTime is not today. Each
 * onResume sends an asynchronous log query and shows TodayNum at once, while the list is filled
 * later from the response. onDestroyView unbinds the views, which the response callback checks
 * before use.
 */
package com.caldetra.xqsAscan;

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
import com.caldetra.xqsAscan.adapter.CheckLogAdapter;
import com.caldetra.xqsAscan.bean.CheckLogBean;
import com.caldetra.xqsAscan.http.CheckTicketManager;
import com.caldetra.xqsAscan.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检票记录
 */
public class CheckLogFragment extends Fragment{

    @InjectView(R.id.checkLogList)
    ListView checkLogList;
    @InjectView(R.id.total)
    TextView  total;

    SharedPreferences sp;
    CheckTicketManager checkTicketManager;

    private String dayTime="";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // dayTime is computed once per fragment instance, so a fragment kept past midnight still
        // compares against the day it was created.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        dayTime = formatter.format(curDate);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View    rootView = inflater.inflate(R.layout.fragment_chek_log, null);
        sp=getActivity().getSharedPreferences(Constants.SettingInfo, Context.MODE_PRIVATE);
        checkTicketManager=CheckTicketManager.init();
        ButterKnife.inject(this, rootView);

        String TodayTime = sp.getString("TodayTime","");
        // An empty or missing TodayTime also differs from today, so the counter is zeroed then as
        // well.
        if(!dayTime.equals(TodayTime) ){
            sp.edit().putInt("TodayNum", 0).commit();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        getLog();
        // The count is read before the log response arrives, and the response handler does not
        // touch it.
        int todayNum = sp.getInt("TodayNum",0);
        total.setText("今日总人数 ："+todayNum+"人");
        super.onResume();
    }

    private void getLog()
    {
        JSONObject jsonObject = new JSONObject();
        // The body carries the stored device IP (an empty string if none) and topCount 10; a
        // JSONException is only printed and the request still goes out.
        String phoneIp = sp.getString(Constants.PHONE_IP, "");
        try {
            jsonObject.put("CheckDeviceIP", phoneIp);
            jsonObject.put("topCount", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }

            checkTicketManager.queryCheckLog(new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Gson gson = new Gson();
                    CheckLogBean checkLogBean = gson.fromJson(response.toString(), CheckLogBean.class);
                    List<CheckLogBean.DataBean> data = checkLogBean.getData();
                    // The response can arrive after onDestroyView has nulled the view fields, so
                    // the adapter is only set while the list is still bound.
                    if (checkLogList!=null){
                        CheckLogAdapter checkLogAdapter = new CheckLogAdapter(getActivity(), data);
                        checkLogList.setAdapter(checkLogAdapter);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On error the list keeps whatever adapter it already had.
                    LogUtil.d("查询检票记录Error="+error);
                }
            }, jsonObject);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }
}
