/*
 * Uploads the image file at a given path as the user's avatar and reports the outcome to a
 * Handler. upload posts the action, the user's ids and the file, with this object as the callback.
 * onResponse sends Config.JSON_EXACT with the returned avatar string, or Config.JSON_ERROR with
 * the server tip or after bad JSON. onError sends Config.CONNECT_ERROR.
 */
package com.jq.arenglish.control;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.jq.arenglish.bean.User;
import com.jq.arenglish.config.Config;
import com.tools.httputils.OkHttpUtils;
import com.tools.httputils.callback.StringCallback;

import java.io.File;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UpLoadControl extends StringCallback {
    private Handler handler;
    private String user_id;

    public UpLoadControl(Handler handler, String user_id) {
        this.handler = handler;
        this.user_id=user_id;
    }


    /**
     * imgurl must be a local file path, because it is wrapped in a File rather than posted as
     * text.
     */
    public void upload(Activity context, User user, String imgurl) {
        OkHttpUtils.post("http://api.example:9700/webapi/jianqiao/getinfo.ashx?").tag(context)
                .params("action", "edit_img")
                .params("user_id", user.getId())
                .params("login_id", user.getLogin_id())
                .params("avatar",new File(imgurl))
                .execute(this);
    }

    @Override
    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
        Message msg=Message.obtain();
        String inf=s;
        if(!TextUtils.isEmpty(inf)){
            try {
                JSONObject JSON=new JSONObject(inf);
                String status=JSON.getString("status");
                String tip=JSON.getString("tip");
                JSONObject info=JSON.getJSONObject("info");
                if(TextUtils.equals(status, "T")){
                    String avatar;
                    // A missing or JSON-null avatar becomes "", so on success obj is always a
                    // String.
                    if(info.isNull("avatar"))
                        avatar="";
                    else
                        avatar=info.getString("avatar");

                    msg.what=Config.JSON_EXACT;
                    msg.obj=avatar;
                }else{
                    msg.what=Config.JSON_ERROR;
                    msg.obj=tip;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // After a parse failure obj stays null, and an empty body sends a message whose
                // what is 0.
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
