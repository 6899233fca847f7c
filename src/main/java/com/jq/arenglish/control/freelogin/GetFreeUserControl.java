/*
 * Requests a login keyed only by a device MAC address and turns the reply into a User for a
 * Handler. get posts the free_login action with the mac, using this object as the callback. On
 * status "T", onResponse builds a User from the info fields with isok set to true. Any other
 * status still sends Config.JSON_EXACT, but with a blank User whose isok is false and whose tip
 * holds the server message. Bad JSON sends Config.JSON_ERROR with Config.JSON_FAIL, and a network
 * failure sends Config.CONNECT_ERROR.
 */
package com.jq.arenglish.control.freelogin;

import android.app.Activity;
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

public class GetFreeUserControl extends StringCallback {
    private Handler mhandler;

    public GetFreeUserControl(Handler mhandler) {
        this.mhandler = mhandler;
    }

    public void get(Activity context, String mac) {
        OkHttpUtils.post("http://api.example:9700/webapi/jianqiao/getinfo.ashx?").tag(context)
                .params("action", "free_login")
                .params("mac", mac)
                .execute(this);

    }

    @Override
    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
        String info = s;
        // A fresh Message is built here rather than taken from the pool. It is sent once, at the
        // end, whatever path runs.
        Message msg = new Message();
        if (!TextUtils.isEmpty(info)) {
            try {
                JSONObject object = new JSONObject(info);
                String status = object.getString("status");
                String tip = object.getString("tip");
                // info is read as text and parsed into an object only when status is "T".
                String info2 = object.getString("info");
                if (TextUtils.equals(status, "T")) {
                    JSONObject infoObject = new JSONObject(info2);
                    String id;
                    // Every field below maps absent or JSON null to "", so the User constructor
                    // receives no null strings.
                    if (infoObject.isNull("id"))
                        id = "";
                    else
                        id = infoObject.getString("id");

                    String code;
                    if (infoObject.isNull("code"))
                        code = "";
                    else
                        code = infoObject.getString("code");

                    String image;
                    if (infoObject.isNull("image"))
                        image = "";
                    else
                        image = infoObject.getString("image");

                    String name;
                    if (infoObject.isNull("name"))
                        name = "";
                    else
                        name = infoObject.getString("name");

                    String mobile;
                    if (infoObject.isNull("mobile"))
                        mobile = "";
                    else
                        mobile = infoObject.getString("mobile");

                    String sex;
                    if (infoObject.isNull("sex"))
                        sex = "";
                    else
                        sex = infoObject.getString("sex");

                    String birthday;
                    if (infoObject.isNull("birthday"))
                        birthday = "";
                    else
                        birthday = infoObject.getString("birthday");

                    String role;
                    if (infoObject.isNull("role"))
                        role = "";
                    else
                        role = infoObject.getString("role");


                    String role_value;
                    if (infoObject.isNull("role_value"))
                        role_value = "";
                    else
                        role_value = infoObject.getString("role_value");

                    String is_all;
                    if (infoObject.isNull("is_all"))
                        is_all = "";
                    else
                        is_all = infoObject.getString("is_all");

                    String login_id;
                    if (infoObject.isNull("login_id"))
                        login_id = "";
                    else
                        login_id = infoObject.getString("login_id");

                    String is_first;
                    if (infoObject.isNull("is_first"))
                        is_first = "";
                    else
                        is_first = infoObject.getString("is_first");


                    String remaining_time;
                    if (infoObject.isNull("remaining_time"))
                        remaining_time = "";
                    else
                        remaining_time = infoObject.getString("remaining_time");


                    String type;
                    if (infoObject.isNull("type"))
                        type = "";
                    else
                        type = infoObject.getString("type");

                    // Arguments follow the constructor's order, not the parse order. sex comes
                    // before mobile, and the third and twelfth slots are passed as "". role_value
                    // and type are set afterwards through setters.
                    User user = new User(id, code, "", image, name, sex, mobile, birthday, role, is_all, login_id, "", remaining_time, is_first);
                    user.setType(type);
                    user.setIsok(true);
                    user.setRole_value(role_value);
                    msg.what = Config.JSON_EXACT;
                    msg.obj = user;
                } else {
                    // Both outcomes use Config.JSON_EXACT, so the receiver must check isok on the
                    // User to tell a login from a refusal.
                    msg.what = Config.JSON_EXACT;
                    User user = new User("", "", "", "", "", "", "", "", "", "", "", "", "", "");
                    user.setTip(tip);
                    user.setIsok(false);
                    msg.obj = user;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                msg.what = Config.JSON_ERROR;
                // A parse failure is the only path that uses JSON_ERROR here, and its obj is the
                // Config.JSON_FAIL constant rather than a User.
                msg.obj = Config.JSON_FAIL;
            }
        }
        mhandler.sendMessage(msg);
    }

    @Override
    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
        // Only Config.CONNECT_ERROR is sent, with no detail from the call or the exception.
        mhandler.sendEmptyMessage(Config.CONNECT_ERROR);

    }
}
