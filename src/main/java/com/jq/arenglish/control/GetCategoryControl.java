/*
 * Fetches the categories from the service, replaces the contents of a caller-owned ChannelBean
 * list with them, and then signals the caller's Handler. get posts the request and adds user_id
 * and login_id only for a signed-in user. This object handles the reply. onResponse sets
 * JSON_EXACT, REPEAT_LOGIN or JSON_ERROR and sends one message, while onError sends CONNECT_ERROR.
 */
package com.jq.arenglish.control;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.jq.arenglish.bean.ChannelBean;
import com.jq.arenglish.bean.User;
import com.jq.arenglish.config.Config;
import com.tools.httputils.OkHttpUtils;
import com.tools.httputils.callback.StringCallback;
import com.tools.httputils.request.PostRequest;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCategoryControl extends StringCallback {
    private Handler handler;
    private User user;
    /**
     * Shared with the caller, who reads it after a JSON_EXACT message. Each successful reply
     * rebuilds it from scratch.
     */
    private List<ChannelBean> list;
    private String tag = GetCategoryControl.class.getSimpleName();
    public GetCategoryControl(Handler handler, List<ChannelBean> list, User user){
        this.handler = handler;
        this.list = list;
        this.user = user;
    }

    public void get(Activity activity){
        if (TextUtils.equals(user.getLogin_id(), "")){
            PostRequest request = OkHttpUtils.post("http://api.example:9700/webapi/service/getinfo.ashx?")
                    .tag(activity)
                    .params("action", "get_category");
            request.execute(this);
        } else {
            PostRequest request = OkHttpUtils.post("http://api.example:9700/webapi/service/getinfo.ashx?")
                    .tag(activity)
                    .params("action", "get_category")
                    .params("user_id",user.getId())
                    .params("login_id",user.getLogin_id());
            request.execute(this);
        }
    }

    @Override
    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
        // 默认获取失败
        Message msg= Message.obtain();
        // An empty body, or a status other than T or repeat_login, leaves what at zero.
        if (!TextUtils.isEmpty(s)) {
            try {
                JSONObject JSON = new JSONObject(s);
                String status = JSON.getString("status");
                String tip = JSON.getString("tip");
                JSONObject info = JSON.getJSONObject("info");
                if (TextUtils.equals(status, "T")) {
                    // Set before parsing so that a JSONException inside parseJSON can still
                    // replace it with JSON_ERROR.
                    msg.what = Config.JSON_EXACT;
                    parseJSON(info);
                } else if (TextUtils.equals(status, "repeat_login")) {
                    msg.what = Config.REPEAT_LOGIN;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                msg.what = Config.JSON_ERROR;
            }
        }
        handler.sendMessage(msg);
    }

    @Override
    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
        super.onError(isFromCache, call, response, e);
        // A failed request sends CONNECT_ERROR with no obj.
        handler.sendEmptyMessage(Config.CONNECT_ERROR);
    }
    // 解析 info.list 中的分类：id、title、call_name、sort_id
    private void parseJSON(JSONObject info) throws JSONException {
        JSONArray jlist = info.getJSONArray("list");
        // The list is cleared only after the list array has been found, so a reply without list
        // keeps the old entries. A failure on a later element leaves a partly rebuilt list.
        list.clear();
        for (int i = 0; i < jlist.length(); i++) {
            JSONObject obj = jlist.getJSONObject(i);
            String id = obj.isNull("id")? "": obj.getString("id");
            String title = obj.isNull("title")? "": obj.getString("title");
            // The server's call_name becomes the third ChannelBean argument. This local tag hides
            // the field of the same name.
            String tag = obj.isNull("call_name")? "": obj.getString("call_name");
            String sort_id = obj.isNull("sort_id")? "": obj.getString("sort_id");
            ChannelBean bean = new ChannelBean(id, title, tag, sort_id);
            // Entries keep server order and are added without a duplicate check.
            list.add(bean);
        }
    }
}
