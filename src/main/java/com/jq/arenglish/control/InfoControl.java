/*
 * Submits profile fields (name, mobile, rogin, code_id, code) with action edit_user_model and
 * reports the server's verdict to the Handler from the constructor. submit() adds user_id and
 * login_id only when the user has a non-empty login id. onResponse maps status T to
 * Config.JSON_EXACT and anything else to Config.JSON_ERROR, with the server tip as obj. onError
 * sends Config.CONNECT_ERROR.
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
import com.tools.httputils.request.PostRequest;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class InfoControl extends StringCallback {

    private Handler handler;
    private Context context;

    public InfoControl(Handler handler, Context  context){
        this.handler = handler;
        this.context = context;
    }

    public void submit(final Context context, final User user, String name, String mobile, String rogin, String code_id, String code){

        // Only an exact empty string counts as no login; a null login id fails TextUtils.equals
        // and takes the else branch.
        if (TextUtils.equals(user.getLogin_id(), "")){
            PostRequest postRequest = OkHttpUtils.post("http://api.example:9700/webapi/jianqiao/getinfo.ashx?")
                    .tag(context)
                    .params("action", "edit_user_model")
                    .params("name", name)
                    .params("mobile", mobile)
                    .params("rogin", rogin)
                    .params("code_id", code_id)
                    .params("code", code);

            postRequest.execute(this);

        } else {
            // This is the same request as above plus user_id and login_id taken from the User.
            PostRequest postRequest = OkHttpUtils.post("http://api.example:9700/webapi/jianqiao/getinfo.ashx?")
                    .tag(context)
                    .params("action", "edit_user_model")
                    .params("name", name)
                    .params("mobile", mobile)
                    .params("rogin", rogin)
                    .params("code_id", code_id)
                    .params("code", code)
                    .params("user_id", user.getId())
                    .params("login_id", user.getLogin_id());

            postRequest.execute(this);
        }

    }

    @Override
    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
        Message msg = Message.obtain();
        if (!TextUtils.isEmpty(s)){
            JSONObject JSON;
            try {
                JSON = new JSONObject(s);
                String status = JSON.getString("status");
                String tip = JSON.getString("tip");
                // info must be a JSON object; getJSONObject throws otherwise, and the catch turns
                // the reply into JSON_ERROR even if status was T.
                JSONObject info = JSON.getJSONObject("info");

                // tip is stored before the status check, so both outcomes carry it; a failure
                // before this line leaves obj null.
                msg.obj = tip;

                if (TextUtils.equals(status, "T")){
                    msg.what = Config.JSON_EXACT;

                } else {
                    msg.what = Config.JSON_ERROR;
                }


            } catch (Exception e) {
                // Any exception from parsing, not only JSONException, becomes JSON_ERROR, with obj
                // null if it happened before tip was stored.
                e.printStackTrace();
                msg.what = Config.JSON_ERROR;
            }
        }

        handler.sendMessage(msg);
    }

    @Override
    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
        // The library's own onError runs first; the Handler then gets CONNECT_ERROR with no obj.
        super.onError(isFromCache, call, response, e);
        this.handler.sendEmptyMessage(Config.CONNECT_ERROR);
    }
}
