/*
 * Fetches a user's profile with a get_user_infoed request keyed by the user's id and login id, and
 * reports the outcome to a Handler. get posts the request with this instance as the callback.
 * onResponse turns a "T" status into a UInfoBean sent as JSON_EXACT, any other status into
 * JSON_ERROR carrying the server tip, and a parse failure into JSON_ERROR carrying JSON_FAIL.
 * onError sends CONNECT_ERROR, and in each case the message goes to the handler given at
 * construction.
 */
package com.jq.arenglish.control.yonghuxinxi;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.jq.arenglish.bean.User;
import com.jq.arenglish.bean.yonghuxinxi.UInfoBean;
import com.jq.arenglish.config.Config;
import com.tools.httputils.OkHttpUtils;
import com.tools.httputils.callback.StringCallback;
import com.tools.httputils.request.PostRequest;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserInfoControl extends StringCallback {

    private Handler mhandler;
    public GetUserInfoControl(Handler mhandler) {
        this.mhandler = mhandler;
    }

    /**
     * user must be non-null, since its id and login id are read while the request is built.
     */
    public void get(Activity activity, User user){
        PostRequest request = OkHttpUtils.post("http://api.example:9700/webapi/app/getinfo.ashx?")
                .tag(activity)
                .params("action","get_user_infoed")
                .params("user_id",user.getId())
                .params("login_id",user.getLogin_id());
        request.execute(this);
    }

    @Override
    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
        Message msg = new Message();
        if(!TextUtils.isEmpty(s)){
            try {
                JSONObject object = new JSONObject(s);
                String status = object.getString("status");
                String tip = object.getString("tip");
                // Reading info as a string works whether the server sends a nested object or a
                // JSON-encoded string, because getString turns an object into its JSON text. That
                // text is parsed again below only when status is "T".
                String info = object.getString("info");
                if(TextUtils.equals(status,"T")){
                    JSONObject infoObject = new JSONObject(info);
                    // Each field starts as an empty string and is overwritten only when its key is
                    // present and not JSON null. A profile without image therefore yields a
                    // UInfoBean whose image is "".
                    String name = "",code = "",role_value = "",remaining_time = "",mobile = "",rogin = "",image = "";
                    if(!infoObject.isNull("name")){
                        name = infoObject.getString("name");
                    }
                    if(!infoObject.isNull("code")){
                        code = infoObject.getString("code");
                    }
                    if(!infoObject.isNull("role_value")){
                        role_value = infoObject.getString("role_value");
                    }
                    if(!infoObject.isNull("remaining_time")){
                        remaining_time = infoObject.getString("remaining_time");
                    }
                    if(!infoObject.isNull("mobile")){
                        mobile = infoObject.getString("mobile");
                    }
                    if(!infoObject.isNull("rogin")){
                        rogin = infoObject.getString("rogin");
                    }
                    if(!infoObject.isNull("image")){
                        image = infoObject.getString("image");
                    }
                    // Arguments go in the order name, code, role_value, remaining_time, mobile,
                    // rogin, image, and the constructor's parameter order must match it.
                    UInfoBean user = new UInfoBean(name,code,role_value,remaining_time,mobile,rogin,image);
                    msg.what = Config.JSON_EXACT;
                    msg.obj = user;
                } else {
                    msg.what = Config.JSON_ERROR;
                    msg.obj = tip;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                msg.what = Config.JSON_ERROR;
                msg.obj = Config.JSON_FAIL;
            }
        }
        // An empty body sends the message with what 0 and no obj.
        mhandler.sendMessage(msg);
    }

    @Override
    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
        mhandler.sendEmptyMessage(Config.CONNECT_ERROR);
    }
}
