package com.caldetra.xqsAscan.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caldetra.xqsAscan.Constants;
import com.caldetra.xqsAscan.Interface.IUploadListener;
import com.caldetra.xqsAscan.bean.TicketCheckCacheInfo;
import com.caldetra.xqsAscan.database.MyDataBaseDao;
import com.caldetra.xqsAscan.http.CheckTicketManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Uploads the cached checks that are not yet uploaded (UplodaStatus "False"), one request after
 * another, and reports through IUploadListener: OnMaxProgress(count) first, OnProgress(uploaded so
 * far) for each accepted record, OnSameOneFail for a record the server refuses, OnFail when there
 * is nothing to upload, no connection or a request fails (the upload stops there), and OnSucess
 * once every record has been sent.
 */
public class UplodaTool {

    private Activity act;
    private IUploadListener listener;
    private MyDataBaseDao dao;
    private SharedPreferences sp;

    public UplodaTool(Activity act, IUploadListener listener) {
        this.act = act;
        this.listener = listener;
        this.dao = MyDataBaseDao.getInstance(act);
        this.sp = act.getSharedPreferences(Constants.SettingInfo, Context.MODE_PRIVATE);
    }

    /**
     * Whether some cached check still waits to be uploaded.
     */
    public boolean getCanUp() {
        return dao.Query("False").size() > 0;
    }

    public void Upload() {
        ArrayList<TicketCheckCacheInfo> list = dao.Query("False");
        if (list.size() == 0) {
            listener.OnFail("没有需要上传的检票数据");
            return;
        }
        if (!NetUtils.isConnected(act)) {
            listener.OnFail("网络未连接，上传失败");
            return;
        }
        listener.OnMaxProgress(list.size());
        send(list, 0, 0);
    }

    /**
     * Sends record index; the reply sends the next one.
     */
    private void send(final ArrayList<TicketCheckCacheInfo> list, final int index, final int uploaded) {
        if (index >= list.size()) {
            listener.OnSucess();
            return;
        }
        final TicketCheckCacheInfo info = list.get(index);
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("TicketNum", info.TicketCode);
        parameters.put("EquipmentNum", sp.getString(Constants.EquipRecordID, ""));
        parameters.put("ScanNum", sp.getString(Constants.StationItemCode, ""));
        CheckTicketManager.init().Upload(parameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject result = response.optJSONObject("CheckTicketResult");
                int done = uploaded;
                if (result != null && result.optBoolean("status")) {
                    dao.Update(info.TicketCode);
                    done++;
                    listener.OnProgress(done);
                } else {
                    listener.OnSameOneFail(info);
                }
                send(list, index + 1, done);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e("上传检票数据失败=" + error);
                listener.OnFail("上传失败，请检查网络后重试");
            }
        });
    }
}
