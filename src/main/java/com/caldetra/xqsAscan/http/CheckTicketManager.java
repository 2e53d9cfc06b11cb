/*
 * Builds the Volley JSON requests this app sends to its ticket-check server and puts them on one
 * shared queue. Each method joins a base address with a path held in Constants, appends any query
 * values, wraps the URL in a JsonObjectRequest that reports to the caller's listener pair, and
 * enqueues it. Nothing is returned, so results arrive only through those callbacks. init hands out
 * one lazily created instance, and the request queue is fetched once when the class loads and
 * shared by every call.
 */
package com.caldetra.xqsAscan.http;

import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.caldetra.xqsAscan.Constants;
import com.caldetra.xqsAscan.util.LogUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class CheckTicketManager {
    private  static CheckTicketManager mInstance;
    /**
     * Taken once when the class loads and used by every request method, whichever instance calls
     * it.
     */
    private static RequestQueue rQueue = RequestManager.getRequestQueue();
    private String NetAddress;
    private String getStation;
    private String SetScannerUri;
    private String TicketCheckUri;
    private String CheckSpots;
    private String CheckTicket;

    /**
     * Creates the instance on the first call and returns that same one on every later call.
     */
    public static CheckTicketManager init() {
        if (mInstance == null) {
            mInstance = new CheckTicketManager();
        }
        return mInstance;
    }

    /**
     * Captures the Constants paths in fields at construction; getStationItem uses the captured
     * NetAddress, while the other methods read Constants.NetAddress each time they run.
     */
    public CheckTicketManager() {
        NetAddress = Constants.NetAddress;
        getStation = Constants.StationURi;
        SetScannerUri = Constants.ScannerSetUri;
        TicketCheckUri = Constants.CheckTicketUri;
        CheckSpots = Constants.CheckSpots;
        CheckTicket=Constants.CheckTicket;
    }

    public void getStation(Response.Listener<JSONObject> listener, Response.ErrorListener errLis) {
        //构建URL
        String getSpotsUri = CheckSpots;
        Uri buider = Uri.parse(Constants.NetAddress + getSpotsUri);
        String url = buider.toString();
        // A POST with a null body, so the spot list request sends no JSON payload.
        JsonObjectRequest jor = new JsonObjectRequest(Method.POST, url,null, listener, errLis);

        // With Volley's DefaultRetryPolicy, the first attempt times out after 5000 ms and there is
        // one retry; the backoff multiplier of 1.0 raises the retry's timeout by 5000 × 1.0, to
        // 10000 ms.
        jor.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        rQueue.add(jor);
    }

    public void getStationItem(String parameter, Response.Listener<JSONObject> listener, Response.ErrorListener errLis) {
        //构建URL
        String getStationUri = getStation;
        // The id is appended as given, so a null parameter puts the text null into the query.
        Uri buider = Uri.parse(NetAddress + getStationUri + "?id=" + parameter);
        String url = buider.toString();
        JsonObjectRequest jor = new JsonObjectRequest(Method.GET, url, null, listener, errLis);

        jor.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        rQueue.add(jor);
    }

    public void ScannerSet(HashMap<String, String> parameterts, Response.Listener<JSONObject> listener, Response.ErrorListener errLis) {
        //构建URL
        String uri = SetScannerUri;
        // Both values are read from the map by these exact keys; a missing key is concatenated as
        // the text null.
        Uri builder = Uri.parse(Constants.NetAddress + uri + "?SpotCode=" + parameterts.get("SpotCode") + "&ScannerNo=" + parameterts.get("ScannerNo"));
        String url = builder.toString();
        JsonObjectRequest jor = new JsonObjectRequest(Method.GET, url, null, listener, errLis);
        jor.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        rQueue.add(jor);
    }

    public void CheckTicket(JSONObject parameters, Response.Listener<JSONObject> listener, Response.ErrorListener errLis){
        //构建URL
        String uri = CheckTicket;
        Uri builder = Uri.parse(Constants.NetAddress + uri);
        String url = builder.toString();
        // The caller's JSON object is sent as the POST body.
        JsonObjectRequest jor = new JsonObjectRequest(Method.POST, url, parameters, listener, errLis);
        jor.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        rQueue.add(jor);
    }

    public void updateVersion(Response.Listener<JSONObject> listener, Response.ErrorListener errLis) {
        //构建URL
        String uri = Constants.CheckApkBaseUrl;
        Uri builder = Uri.parse(uri);
        String url = builder.toString();
        JsonObjectRequest jor = new JsonObjectRequest(Method.GET, url, null, listener, errLis);
        jor.setRetryPolicy(new DefaultRetryPolicy(6000, 1, 1.0f));
        rQueue.add(jor);
    }

    public void queryCheckLog(Response.Listener<JSONObject> listener, Response.ErrorListener errorLis, JSONObject params) {
        //构建URL
        Uri buider = Uri.parse(Constants.NetAddress + Constants.getCheckLogUrl);
        String url = buider.toString();
        // Logs the full URL before the request is queued.
        LogUtil.d("检票log的url=" + url);
        JsonObjectRequest jor = new JsonObjectRequest(Method.POST, url, params, listener, errorLis);
        jor.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        rQueue.add(jor);
    }

    public void Upload(HashMap<String, String> parameters, Response.Listener<JSONObject> listener, Response.ErrorListener errLis) {
        //构建URL
        String uri = TicketCheckUri;
        // No retry policy is set here, so this request keeps Volley's default timeout and retry
        // settings.
        Uri builder = Uri.parse(Constants.NetAddress + uri + "?TicketNum=" + parameters.get("TicketNum") + "&EquipmentNum=" + parameters.get("EquipmentNum") + "&ScanNum=" + parameters.get("ScanNum"));
        String url = builder.toString();
        JsonObjectRequest jor = new JsonObjectRequest(Method.GET, url, null, listener, errLis);
        rQueue.add(jor);
    }

    public void CanSetStation(String password, Response.Listener<JSONObject> listener, Response.ErrorListener errLis){
        //构建URL
        String uri = "http://192.168.103.3:8800/SOAS_Host/Configuration/ConfigurationService.svc/rest/GetConfig?key=SetStationPassWord";
        Uri builder = Uri.parse(uri);
        String url = builder.toString();
        JsonObjectRequest jor = new JsonObjectRequest(Method.GET, url, null, listener, errLis);
        rQueue.add(jor);
    }
}
