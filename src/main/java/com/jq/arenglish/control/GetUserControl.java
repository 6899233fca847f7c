/*
 * Logs a user in by posting the account and password with action login to the getinfo endpoint,
 * then reports the result to the Handler passed to the constructor. get() stores the password in a
 * field and sends the request with this object as the callback. onResponse then builds a User from
 * the reply and attaches that stored password, while onError reports a connection failure. A
 * server-accepted login and a server-rejected login both arrive as Config.JSON_EXACT, so the
 * receiver tells them apart by the ok flag set with setIsok. Because the password lives in one
 * field, a second get() before the first reply would attach the newer password.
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
import com.tools.httputils.request.PostRequest;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserControl extends StringCallback {

    public static final String SCAN_MODE = "2";
    public static final String TRY_MODE = "1";
    private Handler mhandler;
    private String mima;

    public GetUserControl(Handler handler){
        this.mhandler = handler;
    }

    /**
     * @param zhanghao 登录账号
     * @param mima     登录密码
     */
    public void get(Activity context, String zhanghao, String mima){
        // The password is kept because the reply does not return it; onResponse copies it into the
        // User it builds.
        this.mima = mima;
            PostRequest request = OkHttpUtils.post("http://api.example:9700/webapi/jianqiao/getinfo.ashx?")
                .tag(context)
                .params("action", "login")
                .params("username", zhanghao)
                .params("pwd", mima);

        // Passing this makes the object its own callback, so the result comes back through
        // onResponse or onError.
        request.execute(this);
    }

    @Override
    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
        // If the body is empty, no branch runs and the message goes out with what left at 0 and
        // obj null.
        Message msg = new Message();
        if (!TextUtils.isEmpty(s)) {
            try {
                JSONObject JSON = new JSONObject(s);
                // getString throws JSONException when status, tip or info is absent, which sends
                // even a rejected login down the JSON_ERROR path.
                String status = JSON.getString("status");
                String tip = JSON.getString("tip");
                // org.json's getString returns the JSON text of a nested object, so the success
                // branch re-parses info into a JSONObject.
                String info = JSON.getString("info");

                if (TextUtils.equals(status, "T")) {
                    JSONObject jinfo = new JSONObject(info);

                    // isNull is true for a missing key and for a JSON null alike, so each optional
                    // field falls back to an empty string instead of throwing.
                    String id = jinfo.isNull("id") ? "" : jinfo.getString("id");
                    String code = jinfo.isNull("code") ? "" : jinfo.getString("code");
                    String image = jinfo.isNull("image") ? "":jinfo.getString("image");
                    String name = jinfo.isNull("name") ? "": jinfo.getString("name");
                    String mobile = jinfo.isNull("mobile") ? "" : jinfo.getString("mobile");
                    String sex = jinfo.isNull("sex") ? "" : jinfo.getString("sex");
                    String birthday = jinfo.isNull("birthday") ? "" : jinfo.getString("birthday");
                    String role = jinfo.isNull("role") ? "" : jinfo.getString("role");
                    String role_value = jinfo.isNull("role_value") ? "" : jinfo.getString("role_value");
                    String is_all = jinfo.isNull("is_all") ? "" : jinfo.getString("is_all");
                    String login_id = jinfo.isNull("login_id") ? "" : jinfo.getString("login_id");
                    String is_first = jinfo.isNull("is_first") ? "" : jinfo.getString("is_first");
                    String remaining_time = jinfo.isNull("remaining_time") ?"" : jinfo.getString("remaining_time");

                    String type = jinfo.isNull("type") ? "" : jinfo.getString("type");

                    // The literal "1" fills the twelfth constructor argument whatever the reply
                    // contains.
                    User user = new User(id, code, mima, image, name, sex, mobile,
                           birthday, role, is_all, login_id, "1", remaining_time, is_first);
                    user.setType(type);
                    user.setIsok(true);
                    user.setRole_value(role_value);

                    // Success and rejection share Config.JSON_EXACT; only the User's ok flag
                    // distinguishes them.
                    msg.what = Config.JSON_EXACT;
                    msg.obj = user;


                } else {

                    msg.what = Config.JSON_EXACT;

                    // In a rejected login every field is empty; only the server tip and a false ok
                    // flag carry information.
                    User user = new User("", "", "", "", "",
                             "","", "", "",
                            "", "", "", "",
                            "");
                    user.setTip(tip);

                    user.setIsok(false);
                    msg.obj = user;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed body sends Config.JSON_FAIL as obj instead of a User, so receivers
                // must check what before casting obj.
                msg.what = Config.JSON_ERROR;
                msg.obj = Config.JSON_FAIL;
            }

        }
        mhandler.sendMessage(msg);
    }

    @Override
    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
        // A transport failure sends only Config.CONNECT_ERROR, with no obj and no detail from the
        // exception.
        mhandler.sendEmptyMessage(Config.CONNECT_ERROR);
    }

}
