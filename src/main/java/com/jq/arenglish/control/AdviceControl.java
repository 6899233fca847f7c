/*
 * Submits user feedback and reports the server's answer to a Handler. sub posts the user's id and
 * login_id with the app name, content and QQ fields. onResponse maps status "T" to JSON_EXACT
 * carrying the tip text, "repeat_login" to REPEAT_LOGIN, and any other status to JSON_ERROR.
 */
package com.jq.arenglish.control;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.jq.arenglish.bean.User;
import com.jq.arenglish.config.Config;
import com.tools.httputils.OkHttpUtils;
import com.tools.httputils.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AdviceControl extends StringCallback {
    private Handler handler;
    public AdviceControl(Handler handler){
        this.handler=handler;
    }
    /**
     * user must be non-null, since both its id and its login_id are read here.
     */
    public void sub(Context context,User user,String app,String content,String qq){
        OkHttpUtils.post("http://api.example:9700/webapi/app/getinfo.ashx?")
                .tag(context)
                .params("action","feedback")
                .params("user_id",user.getId())
                .params("app",app)
                .params("content",content)
                .params("QQ",qq)
                .params("login_id",user.getLogin_id())
                .execute(this);
    }

    @Override
    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
        Message msg = Message.obtain();
        if (!TextUtils.isEmpty(s)){
            try {
//                "{"status":"T","tip":"成功","info":{ }}"
                JSONObject JSON = new JSONObject(s);
                String status = JSON.getString("status");
                String tip=JSON.getString("tip");
                // info is not used, but a response without it throws here and becomes JSON_ERROR
                // even when status is "T".
                JSONObject info = JSON.getJSONObject("info");
                if (TextUtils.equals(status,"T")){
                    msg.what=Config.JSON_EXACT;
                    msg.obj=tip;
                }else {
                    if (TextUtils.equals(status,"repeat_login")){
                        msg.what=Config.REPEAT_LOGIN;
                    }else {
                        msg.what=Config.JSON_ERROR;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                msg.what=Config.JSON_ERROR;
            }
        }
        // An empty body still sends a message, with what left at 0 and no obj.
        handler.sendMessage(msg);
    }

    @Override
    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
        super.onError(isFromCache, call, response, e);
        handler.sendEmptyMessage(Config.CONNECT_ERROR);
    }
}
