/*
 * Looks up a user by the entered phone number through a get_phone request and hands the result to
 * a Handler. get posts the number as username, with this instance as the callback. onResponse
 * sends JSON_EXACT with a Bundle holding userid and mobile when status is "T", JSON_ERROR with the
 * server tip for any other status, or JSON_ERROR with JSON_FAIL when parsing throws. onError sends
 * CONNECT_ERROR.
 */
package com.jq.arenglish.control.resetpassword;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tools.httputils.OkHttpUtils;
import com.tools.httputils.callback.StringCallback;
import com.tools.httputils.request.PostRequest;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import com.jq.arenglish.config.Config;

public class GetUserPhoneControl extends StringCallback {

    private Handler handler;
    public GetUserPhoneControl(Handler handler) {
        this.handler = handler;
    }

    public void get(Activity activity,String phonenumber){
        PostRequest request = OkHttpUtils.post("http://api.example:9700/webapi/app/getinfo.ashx?")
                .tag(activity)
                .params("action","get_phone")
                .params("username",phonenumber);
        request.execute(this);
    }

    @Override
    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
        Message msg = Message.obtain();
        if(!TextUtils.isEmpty(s)){
            try {
                JSONObject JSON = new JSONObject(s);
                String status = JSON.getString("status");
                String tip = JSON.getString("tip");
                // A missing or non-object info throws here, so the reply is reported as JSON_FAIL
                // whatever its status.
                JSONObject info = JSON.getJSONObject("info");
                if(TextUtils.equals(status,"T")){
                    Bundle bdle = new Bundle();
                    String userid = "";
                    // isNull is true both for an absent key and for JSON null, and either case
                    // leaves the field as an empty string. For info {"id":12,"mobile":null} the
                    // Bundle gets userid "12", because getString turns the number into text, and
                    // mobile "".
                    if(!info.isNull("id")){
                        userid = info.getString("id");
                    }
                    String mobile = "";
                    if(!info.isNull("mobile")){
                        mobile = info.getString("mobile");
                    }
                    bdle.putString("userid",userid);
                    bdle.putString("mobile",mobile);
                    msg.what = Config.JSON_EXACT;
                    msg.obj = bdle;
                }else{
                    msg.what = Config.JSON_ERROR;
                    msg.obj = tip;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                msg.what = Config.JSON_ERROR;
                msg.obj = Config.JSON_FAIL;
            }
        }
        // With an empty body the message is sent with what 0 and no obj.
        handler.sendMessage(msg);
    }

    @Override
    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
        super.onError(isFromCache, call, response, e);
        handler.sendEmptyMessage(Config.CONNECT_ERROR);
    }
}
