/*
 * Requests a verification code for a mobile number and hands the reply to the caller's Handler.
 * Success arrives as an Sms and failure as a message string. get posts the request with this
 * object as the callback, and onResponse or onError sends one message for each reply.
 */
package com.jq.arenglish.control;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.jq.arenglish.bean.Sms;
import com.jq.arenglish.bean.User;
import com.jq.arenglish.config.Config;
import com.tools.httputils.OkHttpUtils;
import com.tools.httputils.callback.StringCallback;
import com.tools.httputils.request.PostRequest;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class GetCodeControl extends StringCallback {
    private Handler handler;

    public GetCodeControl(Handler handler) {
        this.handler = handler;
    }

    public void get(Context context, User user, String mobile) {
        // Both branches post only action and mobile, so the user's login state does not change the
        // request.
        if (TextUtils.equals(user.getLogin_id(), "")) {
            PostRequest request = OkHttpUtils.post("http://api.example:9700/webapi/service/getinfo.ashx?")
                    .tag(context)
                    .params("action", "get_vif_eclicode")
                    .params("mobile", mobile);
            request.execute(this);
        } else {
            PostRequest request = OkHttpUtils.post("http://api.example:9700/webapi/service/getinfo.ashx?")
                    .tag(context)
                    .params("action", "get_vif_eclicode")
                    .params("mobile", mobile);
            request.execute(this);
        }


    }

    @Override
    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
        Message msg = Message.obtain();
        // A null or empty body sends a message with what zero and no obj.
        if (!TextUtils.isEmpty(s)) {
            try {
                JSONObject JSON = new JSONObject(s);
                String status = JSON.getString("status");
                String tip = JSON.getString("tip");
                JSONObject info = JSON.getJSONObject("info");
                // On success obj is an Sms built from info.id and info.code. Each defaults to an
                // empty string when null or absent.
                if (TextUtils.equals(status, "T")) {
                    String id = info.isNull("id") ? "" : info.getString("id");
                    String code = info.isNull("code") ? "" : info.getString("code");
                    Sms sms = new Sms(id, code);
                    msg.what = Config.JSON_EXACT;
                    msg.obj = sms;
                } else {
                    // Any other status passes the server's tip through as obj so the caller can
                    // show it.
                    msg.what = Config.JSON_ERROR;
                    msg.obj = tip;
                }
            } catch (Exception e) {
                e.printStackTrace();
                msg.what = Config.JSON_ERROR;
                msg.obj = Config.JSON_FAIL;
            }
        }
        handler.sendMessage(msg);
    }

    @Override
    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
        super.onError(isFromCache, call, response, e);
        // A network failure sends CONNECT_ERROR without obj.
        handler.sendEmptyMessage(Config.CONNECT_ERROR);
    }
}
