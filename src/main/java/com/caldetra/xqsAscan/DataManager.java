/*
 * Lazily created singleton that builds Volley success and error listener pairs for each server
 * call: check spots, station items, scanner setting, ticket check, ticket upload and the
 * station-setting password check. Success listeners parse the JSON, then either store lists on
 * this shared instance while moving StatusManager's station status through Readying to Ready or
 * Fail, or post a Message to a Handler supplied by the caller. The ticket-check listener also
 * picks a raw audio clip from the response and plays it through one MediaPlayer that is kept
 * across calls. initAudioUtil must run before speak(String), because speak dereferences the helper
 * it creates.
 */
package com.caldetra.xqsAscan;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.google.gson.Gson;
import com.caldetra.xqsAscan.bean.CheckResult;
import com.caldetra.xqsAscan.bean.CheckSpot;
import com.caldetra.xqsAscan.bean.Station;
import com.caldetra.xqsAscan.http.JsonUtil;
import com.caldetra.xqsAscan.util.LogUtil;
import com.caldetra.xqsAscan.util.StringToAudioUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {

    /**
     * Created on the first init() call and returned by every later call.
     */
    private static DataManager mInstance;

    /**
     * Null until the first successful station-item response; each success then replaces it with a
     * new list.
     */
    public ArrayList<Station> StationItemList;
    /**
     * Replaced with a new list on every check-spot response that has the expected key, so an empty
     * server result leaves an empty list here, not the old one.
     */
    public ArrayList<CheckSpot> CheckSpotsList;
    protected Handler mainHandler;
    protected SpeechSynthesizer mSpeechSynthesizer;
    /**
     * Created once in initAudioUtil; speak(String) throws a NullPointerException if it is still
     * null.
     */
    private StringToAudioUtils utils;
    private final int NetOk = 6;
    private final int NetFail = 7;
    /**
     * Holds at most one clip player; each ticket-check response releases it before a new one may
     * be created.
     */
    private MediaPlayer mPlayer;

    private TtsMode ttsMode = TtsMode.ONLINE;

    ////以下语音合成
    private static final String MODEL_FILENAME;
    private static final String TEXT_FILENAME;
    private static final String TEMP_DIR = "/sdcard/baiduTTS";


    static {
        MODEL_FILENAME = TEMP_DIR + "/"
                + "bd_etts_common_speech_m15_mand_eng_high_am-mix_v3.0.0_20170505.dat";
        TEXT_FILENAME = TEMP_DIR + "/" + "bd_etts_text.dat";
    }

    String TEXT = "今天天气好";

    private DataManager() {
    }

    /**
     * 初始化语音合成
     *
     * @param context
     */
    public void initAudioUtil(Context context) {

        // The guard makes repeated calls no-ops, so the speech engine is set up once per process
        // however many callers invoke this.
        if (utils != null) {
            return;
        }
        utils = new StringToAudioUtils(context);
        utils.initTTs();
    }

    public static DataManager init() {
        if (mInstance == null) {
            mInstance = new DataManager();
        }
        return mInstance;
    }

    public Response.Listener<JSONObject> GetStationSuccessListener() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Readying is set before parsing. The status ends as Ready only if at least
                    // one spot was parsed; an empty array, or a missing key that throws
                    // JSONException, ends as Fail.
                    StatusManager.setStationStatus(StatusManager.Readying);
                    JSONArray result = response.getJSONArray("GetAllCheckSpotsForJsonResult");
                    Log.d("TAG***", result.toString());
                    // The list is assigned before the loop, so if parsing throws partway through,
                    // the partly filled list stays in place while the status becomes Fail.
                    CheckSpotsList = new ArrayList<CheckSpot>();
                    if (result.length() > 0) {

                        for (int i = 0; i < result.length(); i++) {
                            CheckSpot checkSpot = new CheckSpot();
                            JSONObject obj = result.getJSONObject(i);
                            checkSpot.FullName = JsonUtil.GetJsonObjStringValue(obj, "FullName");
                            checkSpot.DeptId = JsonUtil.GetJsonObjStringValue(obj, "DeptId");
                            checkSpot.DeptCode = JsonUtil.GetJsonObjStringValue(obj, "DeptCode");
                            CheckSpotsList.add(checkSpot);
                        }
                        StatusManager.setStationStatus(StatusManager.Ready);
                    } else {
                        StatusManager.setStationStatus(StatusManager.Fail);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    StatusManager.setStationStatus(StatusManager.Fail);
                }
            }
        };
        return listener;
    }

    public Response.ErrorListener GetStationErrorListener() {
        Response.ErrorListener errLis = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                StatusManager.setStationStatus(StatusManager.Fail);
            }
        };
        return errLis;
    }

    public Response.Listener<JSONObject> GetStationItemSuccessListener() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    StatusManager.setStationItemStatus(StatusManager.Readying);
                    JSONObject result = response.getJSONObject("QuerySpotResult");
                    // When the server's status is false, the old StationItemList is left
                    // untouched. When it is true with an empty array, the list becomes empty and
                    // the status is still Ready, unlike the check-spot handler, which reports Fail
                    // on an empty result.
                    boolean status = result.getBoolean("status");
                    if (status) {


                        JSONArray data = result.getJSONArray("result");
                        int size = data.length();
                        StationItemList = new ArrayList<Station>();
                        for (int i = 0; i < size; i++) {
                            Station base = new Station();
                            JSONObject jsonObj = (JSONObject) data.get(i);
                            base.Code = JsonUtil.GetJsonObjStringValue(jsonObj, "Code");
                            base.Id = JsonUtil.GetJsonObjStringValue(jsonObj, "Id");
                            base.Name = JsonUtil.GetJsonObjStringValue(jsonObj, "Name");
                            StationItemList.add(base);
                        }
                        StatusManager.setStationItemStatus(StatusManager.Ready);
                    } else {
                        StatusManager.setStationItemStatus(StatusManager.Fail);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    StatusManager.setStationItemStatus(StatusManager.Fail);
                }
            }
        };
        return listener;
    }

    public Response.ErrorListener GetStationItemErrorListener() {
        Response.ErrorListener errLis = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                StatusManager.setStationItemStatus(StatusManager.Fail);
            }
        };
        return errLis;
    }

    /**
     * Every parsed response sends exactly one message, either ScanSetingOK or ScanSetingFail; a
     * JSON error and a network error both send ScanSetingFail.
     */
    public Response.Listener<JSONObject> GetScannerSetListener(final Handler handler) {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject jobj = (JSONObject) response.get("ScannerSetResult");
                    boolean status = jobj.getBoolean("status");
                    if (status) {
                        handler.sendEmptyMessage(StationSettingActivity.ScanSetingOK);
                    } else {
                        handler.sendEmptyMessage(StationSettingActivity.ScanSetingFail);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(StationSettingActivity.ScanSetingFail);
                }
            }
        };
        return listener;
    }

    public Response.ErrorListener GetScannersetErrorListener(final Handler handler) {
        Response.ErrorListener errLis = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.sendEmptyMessage(StationSettingActivity.ScanSetingFail);
            }
        };
        return errLis;
    }

    /**
     * mod only matters as 3 or not 3: it is echoed back in arg1 as 3 or 0. useTTS chooses between
     * the full path (sound, code check and CheckOK or CheckFail) and a bare path that only
     * forwards the parsed result.
     */
    public Response.Listener<JSONObject> GetTicketCheckListener(final Handler handler,
                                                                final int mod, final boolean useTTS, final Context context) {

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {

                    if (useTTS) {

                        JSONObject obj = response;
                        // getString throws if ResponseCode is absent, which sends control to the
                        // catch block and from there to the error listener.
                        String ResponseCode = obj.getString("ResponseCode");
                        Gson gson = new Gson();
                        String json = obj.toString();
                        CheckResult cs = gson.fromJson(json, CheckResult.class);
                        int fileId = 0;

                        String checkMsg = cs.ResponseMsg;
                        // Clip choice: code "000" always plays the success clip. Otherwise the
                        // first phrase found in ResponseMsg, tested in this order, decides the
                        // clip, so a message containing both "已检" and "已退" plays ticketused. An
                        // empty message or no match leaves fileId at 0, and no sound plays.
                        if (ResponseCode.equals("000")) {
                            fileId = R.raw.checksuccesssanke;
                        } else if (!TextUtils.isEmpty(checkMsg)) {
                            if (checkMsg.indexOf("已检") > -1) {
                                fileId = R.raw.ticketused;
                            } else if (checkMsg.indexOf("已退") > -1) {
                                fileId = R.raw.ticketreturn;
                            } else if (checkMsg.indexOf("已过期") > -1) {
                                fileId = R.raw.ticketoverdue;
                            } else if (checkMsg.indexOf("此票使用日期为") > -1) {
                                fileId = R.raw.ticketnotstart;
                            } else if (checkMsg.indexOf("此票尚未付款") > -1) {
                                fileId = R.raw.ticketnotpay;
                            }
                        }


                        // The previous player is released even when no new clip will play, so a
                        // response without a sound still cuts off the clip from an earlier scan.
                        if (mPlayer != null) {
                            mPlayer.release();
                            mPlayer = null;
                        }

                        if (fileId != 0) {
                            mPlayer = MediaPlayer.create(context, fileId);
                            mPlayer.start();
                        }
                        LogUtil.e("检票code=" + ResponseCode);
                        // A success message carries the parsed CheckResult object in obj, while a
                        // failure carries only the raw ResponseMsg string, so the handler must
                        // cast obj according to what.
                        if (ResponseCode.equals("000")) {
                            Message hmsg = handler.obtainMessage();
                            hmsg.obj = cs;
                            hmsg.what = MainActivity.CheckOK;
                            if (mod == 3) {
                                hmsg.arg1 = 3;
                            } else {
                                hmsg.arg1 = 0;
                            }
                            handler.sendMessage(hmsg);
                        } else {
                            // ResponseMsg is read again strictly here: cs.ResponseMsg could be
                            // null earlier without harm, but a missing key now throws and leads to
                            // the error listener.
                            String msg = response.getString("ResponseMsg");

                            Message hmsg = handler.obtainMessage();
                            hmsg.what = MainActivity.CheckFail;
                            hmsg.obj = msg;
                            if (mod == 3) {
                                hmsg.arg1 = 3;
                            } else {
                                hmsg.arg1 = 0;
                            }
                            handler.sendMessage(hmsg);
                        }
                    } else {
                        JSONObject obj = response;
                        Gson gson = new Gson();
                        CheckResult cs = gson.fromJson(obj.toString(), CheckResult.class);
                        Message hmsg = handler.obtainMessage();
                        hmsg.obj = cs;
                        // With useTTS off there is no sound and no check of the code; the handler
                        // receives what 105 with the CheckResult whether the ticket passed or not.
                        hmsg.what = 105;
                        handler.sendMessage(hmsg);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The error listener is reused for JSON failures and given a null error. Its
                    // body never reads the error, so null is accepted; with useTTS off, nothing is
                    // sent at all.
                    GetTicketCheckErrorListener(handler, mod, useTTS, context).onErrorResponse(null);
                }
            }
        };

        return listener;
    }

    public void speak(String text) {
        utils.speak(text);
    }

    /**
     * Returns early when the synthesizer is null. Otherwise it speaks TEXT and passes the engine's
     * return code to checkResult.
     */
    private void speak() {
        if (mSpeechSynthesizer == null) {
            LogUtil.d("[ERROR], 初始化失败");
            return;
        }

        int result = mSpeechSynthesizer.speak(TEXT);
        checkResult(result, "speak");
    }

    private void checkResult(int result, String method) {
        // Only a non-zero code counts as an error, and it is only logged; the caller is not told.
        if (result != 0) {
            LogUtil.d("error code :" + result + " method:" + method + ", 错误码文档:http://yuyin.baidu.com/docs/tts/122 ");
        }
    }

    public Response.ErrorListener GetTicketCheckErrorListener(final Handler handler,
                                                              final int mod, final boolean useTTS, final Context context) {

        Response.ErrorListener listener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The whole reaction is gated on useTTS: a toast plus an IntefaceError message
                // with the text in obj and arg1 set to 3 or 0 as in the success path. With useTTS
                // false, a network failure produces no message.
                if (useTTS) {
                    String errMsg = "连接超时，请稍后再试！";

                    Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
                    Message m = handler.obtainMessage(MainActivity.IntefaceError, errMsg);
                    if (mod == 3) {
                        m.arg1 = 3;
                    } else {
                        m.arg1 = 0;
                    }
                    handler.sendMessage(m);

                }
            }
        };

        return listener;
    }

    public Response.Listener<JSONObject> GetUploadListener(final Handler handler, final String TicketNum) {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject jobj = (JSONObject) response.get("CheckTicketResult");
                    // Only a rejected upload is reported, as what 3 with the ticket number in obj;
                    // an accepted one sends nothing.
                    if (!jobj.getBoolean("status"))
                        handler.sendMessage(handler.obtainMessage(3, TicketNum));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        return listener;
    }

    public Response.ErrorListener GetUploadErrorListener(final Handler handler, final String TicketNum) {
        Response.ErrorListener errLis = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure sends the same what 3 message as a server rejection, so the
                // handler cannot tell the two apart.
                Message mes = handler.obtainMessage(3, TicketNum);
                handler.sendMessage(mes);
            }
        };
        return errLis;
    }

    public Response.Listener<JSONObject> GetCanSetStationListener(final Handler handler, final String ps) {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                try {
                    String password = result.getJSONObject("GetConfigResult").getString("ConfigValue");
                    // An exact, case-sensitive match with ps sends 8; any other value sends 9.
                    if (password.equals(ps))
                        handler.sendEmptyMessage(8);
                    else handler.sendEmptyMessage(9);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        return listener;
    }

    public Response.ErrorListener GetCanSetStationErrorListener(final Handler handler) {
        Response.ErrorListener errLis = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };
        return errLis;
    }

}
