/*
 * Sends a cancellation request for a user and reports the server's answer to a Handler. submit
 * posts the user id with this object as the callback. onResponse forwards the server tip in obj,
 * under Config.JSON_EXACT when status is "T" and Config.JSON_ERROR otherwise. onError sends
 * Config.CONNECT_ERROR.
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

import org.json.JSONObject;

/**
 * 注销控制层
 */

public class UserCancelControl extends StringCallback {

    private Handler handler;
    private Context context;
    public UserCancelControl(Handler handler, Context context) {
        this.handler = handler;
        this.context=context;
    }

    /**
     * The request is tagged with the context passed here, not with the one held in the field.
     */
    public void submit(Context context, User user) {
            OkHttpUtils.post("http://api.example:9700/webapi/jianqiao/getinfo.ashx?").tag(context)
                    .params("action", "user_cancel")
                    .params("user_id",user.getId())
                    .execute(this);
    }

    @Override
    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
        String inf=s;
        Message msg= Message.obtain();
        if (!TextUtils.isEmpty(inf)) {
            try {
                JSONObject JSON = new JSONObject(inf);
                String status = JSON.getString("status");
                String tip = JSON.getString("tip");
                JSONObject info = JSON.getJSONObject("info");
                // tip is stored before the status check, so success and failure both carry the
                // server text.
                msg.obj=tip;
                if (TextUtils.equals(status, "T")) {
                    msg.what= Config.JSON_EXACT;
                } else{
                    msg.what=Config.JSON_ERROR;
                }
            } catch (Exception e) {
               e.printStackTrace();
                msg.what = Config.JSON_ERROR;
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
