/*
 * Sends the user's chosen role and type with action edit_user_info and reports the result to the
 * Handler given at construction. On status T the message carries a Pick holding status and tip.
 * Otherwise it carries the tip text or Config.JSON_FAIL, so the type of obj depends on what.
 */
package com.jq.arenglish.control;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.jq.arenglish.bean.Pick;
import com.jq.arenglish.config.Config;
import com.tools.httputils.OkHttpUtils;
import com.tools.httputils.callback.StringCallback;
import com.tools.httputils.request.PostRequest;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择角色接口
 */

public class PickLevelControl extends StringCallback {

    private Handler mhandler;

    public PickLevelControl(Handler handler){
        this.mhandler = handler;
    }

    public void pick(Activity context, String user_id, String role, String type){

        PostRequest request = OkHttpUtils.post("http://api.example:9700/webapi/jianqiao/getinfo.ashx?")
                .tag(context)
                .params("action", "edit_user_info")
                .params("user_id", user_id)
                .params("role", role)
                .params("type", type);
        request.execute(this);
    }

    @Override
    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
        // An empty body skips parsing and sends what 0 with obj null.
        Message msg = new Message();
        Pick pick = new Pick();
        if (!TextUtils.isEmpty(s)) {
            try {
                JSONObject JSON = new JSONObject(s);
                String status = JSON.getString("status");
                String tip = JSON.getString("tip");
                // info is only required to exist; getString throws if any of status, tip or info
                // is absent.
                String info = JSON.getString("info");

                if (TextUtils.equals(status, "T")) {

                    msg.what = Config.JSON_EXACT;
                    pick.setStatus(status);
                    pick.setTip(tip);
                    // On success obj is a Pick, while the failure obj below is a String, so check
                    // what before casting.
                    msg.obj = pick;

                } else {
                    msg.what = Config.JSON_ERROR;
                    msg.obj = tip;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                msg.what = Config.JSON_ERROR;
                // Unparseable JSON reports Config.JSON_FAIL instead of a server tip.
                msg.obj = Config.JSON_FAIL;
            }

        }
        mhandler.sendMessage(msg);
    }

    @Override
    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
        super.onError(isFromCache, call, response, e);
        // After the library's handler runs, CONNECT_ERROR is sent with no obj.
        this.mhandler.sendEmptyMessage(Config.CONNECT_ERROR);
    }
}
