/*
 * Loads one page of the bookstore listing for a category and age and merges its entries into a
 * list shared with the caller. It then tells the caller's Handler whether more pages remain. The
 * list, page size and user are fixed at construction, and get posts the request for a chosen page
 * index. onResponse picks the end-of-data code, appends new ScBean items through parseJSON and
 * sends one message. onError sends CONNECT_ERROR instead.
 */
package com.jq.arenglish.control;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.jq.arenglish.bean.ScBean;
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

public class GetBookstoreControl extends StringCallback {
    private Handler handler;
    private String channel_id;
    private int pageSize;
    private String is_pageing;
    /**
     * Owned by the caller and filled in place across calls. Items are never removed here, so later
     * pages accumulate after earlier ones.
     */
    private List<ScBean> list;
    private User user;
    private String page; // 页码

    public GetBookstoreControl(Handler handler, String channel_id, int pageSize, String is_pageing,
                               List<ScBean> list, User user){
        this.handler = handler;
        this.channel_id = channel_id;
        this.pageSize = pageSize;
        this.is_pageing = is_pageing;
        this.list = list;
        this.user = user;
    }

    public void get(Activity activity, String page, String age_id){
        this.page = page;
        // Signed-in users also send user_id and login_id. Otherwise both branches post the same
        // paging parameters, with pageSize sent as its decimal string.
        if (TextUtils.equals(user.getLogin_id(), "")){
            PostRequest request = OkHttpUtils.post("http://api.example:9700/webapi/service/getinfo.ashx?")
                    .tag(activity)
                    .params("action", "get_source_list")
                    .params("category_id", channel_id)
                    .params("age_id", age_id)
                    .params("page_index", page)
                    .params("page_size", pageSize+"");
            request.execute(this);
        } else {
            PostRequest request = OkHttpUtils.post("http://api.example:9700/webapi/service/getinfo.ashx?")
                    .tag(activity)
                    .params("action", "get_source_list")
                    .params("category_id", channel_id)
                    .params("age_id", age_id)
                    .params("page_index", page)
                    .params("page_size", pageSize+"")
                    .params("user_id", user.getId())
                    .params("login_id", user.getLogin_id());
            request.execute(this);
        }
    }

    @Override
    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
        // 默认获取失败
        Message msg= Message.obtain();
        // A null or empty body, or a status other than T or repeat_login, sends a message whose
        // what is still its default of zero.
        if (!TextUtils.isEmpty(s)) {
            try {
                JSONObject JSON = new JSONObject(s);
                String status = JSON.getString("status");
                String tip = JSON.getString("tip");
                JSONObject info = JSON.getJSONObject("info");
                if (TextUtils.equals(status, "T")) {
                    // 判断最后一页
                    int record_count = info.getInt("record_count");
                    int page_count = info.getInt("page_count");
                    int current_page_index = info.getInt("current_page_index");
                    int current_page_size = info.getInt("current_page_size");
                    // Example: pageSize 10, page_count 3, record_count 25 and current_page_size 5
                    // give 30 >= 25 and 5 < 10, so NOMOREJSON is sent. With record_count 30 the
                    // last page holds 10 items, so JSON_EXACT is sent.
                    if (pageSize*page_count>=record_count && current_page_size<pageSize){ // 最后一页不满一页
                        msg.what = Config.NOMOREJSON;
                    } else {
                        msg.what = Config.JSON_EXACT;
                    }
                    // The code is set before parsing, so a parse failure still overrides it with
                    // JSON_ERROR. Items read before the failure stay in the list.
                    parseJSON(info);
                }else if (TextUtils.equals(status, "repeat_login")) {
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
        // Reported without obj after the base class has handled the failure.
        handler.sendEmptyMessage(Config.CONNECT_ERROR);
    }
    private void parseJSON(JSONObject info) throws JSONException {
        JSONArray jlist = info.getJSONArray("list");

        for (int i = 0; i < jlist.length(); i++) {
            JSONObject object = jlist.getJSONObject(i);
            String url = object.isNull("url")? "": object.getString("url");
            String id = object.isNull("id")? "": object.getString("id");
            String title = object.isNull("title")? "": object.getString("title");
            String img_url = object.isNull("img_url")? "": object.getString("img_url");
            // Only id, img_url, title and url come from the reply; the remaining constructor
            // arguments are fixed literal strings.
            ScBean bean = new ScBean(id, img_url, title, "code", "price", url, "lable", "category");
            // contains uses ScBean.equals, so an entry already present from an earlier page is
            // skipped rather than duplicated.
            if (!list.contains(bean))list.add(bean);
        }
    }

}
