/*
 * Sends a version check to the server and turns its JSON reply into one Handler message. update
 * posts the request with this object as its callback, so onResponse or onError runs for that call.
 * A "T" status yields an UpDateBean under Config.JSON_EXACT, "repeat_login" yields
 * Config.REPEAT_LOGIN, and any other status or unparsable JSON yields Config.JSON_ERROR. A network
 * failure yields Config.CONNECT_ERROR. Every call uses the Handler and User given to the
 * constructor.
 */
package com.jq.arenglish.control;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.jq.arenglish.bean.UpDateBean;
import com.jq.arenglish.bean.User;
import com.jq.arenglish.config.Config;
import com.tools.httputils.OkHttpUtils;
import com.tools.httputils.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UpDateControl extends StringCallback {
    private Handler handler;
    private User user;

    public UpDateControl(Handler handler, User user) {
        this.handler = handler;
        this.user = user;
    }

    public void update(Context context) {
        // Only the second branch sends user_id and login_id. TextUtils.equals(null, "") is false,
        // so a null login id also takes the second branch.
        if (TextUtils.equals(user.getLogin_id(), "")) {
            OkHttpUtils.post("http://api.example:9700/webapi/wd/checkversion.ashx?").tag(context)
                    .params("device", "android")
                    .params("type", "jiaoqiao_english").execute(this);
        } else {
            OkHttpUtils.post("http://api.example:9700/webapi/wd/checkversion.ashx?").tag(context)
                    .params("device", "android")
                    .params("type", "jiaoqiao_english")
                    .params("user_id", user.getId())
                    .params("login_id", user.getLogin_id()).execute(this);
        }
    }


    @Override
    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
        String news = s;
        Message msg = Message.obtain();
        // An empty or null body skips parsing, so a message still goes out, with what left at 0
        // and no obj.
        if (!TextUtils.isEmpty(news)) {
            try {
                JSONObject newsObject = new JSONObject(news);
                // getString and getJSONObject throw JSONException when status, tip or info is
                // missing. That sends even a failed status to the catch below.
                String status = newsObject.getString("status");
                String tip = newsObject.getString("tip");
                JSONObject infoJson = newsObject.getJSONObject("info");
                if (TextUtils.equals(status, "T")) {
                    //version版本
                    String ver;
                    // Each text field becomes "" when it is absent or JSON null, so UpDateBean
                    // gets no null strings. ver_code instead falls back to 0 when it is missing or
                    // not numeric.
                    if (infoJson.isNull("ver"))
                        ver = "";
                    else
                        ver = infoJson.getString("ver");
                    int ver_code = infoJson.optInt("ver_code", 0);


                    String is_up;
                    if (infoJson.isNull("is_up"))
                        is_up = "";
                    else
                        is_up = infoJson.getString("is_up");

                    String is_qzup;
                    if (infoJson.isNull("is_qzup"))
                        is_qzup = "";
                    else
                        is_qzup = infoJson.getString("is_qzup");


                    String file_path;
                    if (infoJson.isNull("file_path"))
                        file_path = "";
                    else
                        file_path = infoJson.getString("file_path");

                    String remark;
                    if (infoJson.isNull("remark"))
                        remark = "";
                    else
                        remark = infoJson.getString("remark");

                    UpDateBean bean = new UpDateBean(ver, ver_code, is_up, is_qzup, file_path, remark);
                    msg.what = Config.JSON_EXACT;
                    msg.obj = bean;
                } else if (TextUtils.equals(status, "repeat_login")) {
                    msg.what = Config.REPEAT_LOGIN;
                } else {
                    msg.what = Config.JSON_ERROR;
                    msg.obj = tip;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                msg.what = Config.JSON_ERROR;
                // obj is set to "" so the receiver still gets a String, not null, after a parse
                // failure.
                msg.obj = "";
            }
        }
        // Sent exactly once per response, whichever branch ran.
        handler.sendMessage(msg);
    }

    @Override
    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
        super.onError(isFromCache, call, response, e);
        // Runs after the base class handling and passes on only the code, with no detail from the
        // call or the exception.
        handler.sendEmptyMessage(Config.CONNECT_ERROR);
    }
}
