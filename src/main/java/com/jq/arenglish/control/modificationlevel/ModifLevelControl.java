/*
 * Submits an edit of the user's mobile number, a code with its id, and a password, then reports
 * the result to a Handler. get posts these fields with this object as the callback. onResponse
 * sends Config.JSON_EXACT for status "T", Config.REPEAT_LOGIN for "repeat_login",
 * Config.CONNECT_ERROR with the tip for any other status, and Config.JSON_ERROR for bad JSON.
 * onError also sends Config.CONNECT_ERROR.
 */
package com.jq.arenglish.control.modificationlevel;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tools.httputils.OkHttpUtils;
import com.tools.httputils.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import com.jq.arenglish.config.Config;

/**
 * 修改级别回调
 */

public class ModifLevelControl extends StringCallback {
    private Handler handler;
    public ModifLevelControl(Handler handler) {
        this.handler = handler;
    }


    /**
     * Each argument is posted as given, under a parameter of the same name.
     */
    public void get(Activity context, String mobile, String code_id,String code,String user_id,String password) {
        OkHttpUtils.post("http://api.example:9700/webapi/jianqiao/getinfo.ashx?").tag(context)
                .params("action", "edit_user_info")
                .params("mobile", mobile)
                .params("code_id", code_id)
                .params("code", code)
                .params("user_id",user_id)
                .params("password",password)
                .execute(this);

    }

    @Override
    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
        String info=s;
        Message msg= Message.obtain();
        if (!TextUtils.isEmpty(info)) {
            try {
                JSONObject JSON=new JSONObject(info);
                String status=JSON.getString("status");
                String  tip=JSON.getString("tip");
                // Reading info means a reply without it is treated as malformed and goes to the
                // catch.
                JSONObject info1=JSON.getJSONObject("info");
                if(TextUtils.equals(status, "T")){
                    //验证码验证正确并且请求正确
                    msg.what= Config.JSON_EXACT;
                } else if (TextUtils.equals(status, "repeat_login")) {
                    msg.what = Config.REPEAT_LOGIN;
                } else{
                    // A refused request shares its code with onError, so the receiver tells them
                    // apart only by obj. obj holds the tip here and is empty after a network
                    // failure.
                    msg.what= Config.CONNECT_ERROR;
                    msg.obj=tip;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // obj stays null here, and an empty body sends a message whose what is 0.
                msg.what= Config.JSON_ERROR;
            }
        }
        handler.sendMessage(msg);
    }

    @Override
    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
        super.onError(isFromCache, call, response, e);
        handler.sendEmptyMessage(Config.CONNECT_ERROR);
    }
}
