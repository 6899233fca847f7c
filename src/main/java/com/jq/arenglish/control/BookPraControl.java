/*
 * Downloads the book list and merges it into a list owned by the caller. get posts the request,
 * and onResponse appends new PBook entries to the list given at construction. The handler message
 * only signals the outcome, so the receiver must read that shared list itself. Status "T" gives
 * JSON_EXACT, "repeat_login" gives REPEAT_LOGIN, and parse failures or other statuses give
 * JSON_ERROR.
 */
package com.jq.arenglish.control;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.jq.arenglish.bean.PBook;
import com.jq.arenglish.bean.User;
import com.jq.arenglish.config.Config;
import com.tools.httputils.OkHttpUtils;
import com.tools.httputils.callback.StringCallback;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookPraControl extends StringCallback {
    private Handler handler;
    private Context context;
    private List<PBook> list;
    private User user;

    public BookPraControl(Handler handler, Context context, List<PBook> list) {
        this.handler=handler;
        this.context=context;
        this.list=list;
    }
    public void get(Activity activity, User user){
        this.user=user;
        // An empty login_id sends only the action, with no user identity; any other value,
        // including null, takes the branch that adds user_id and login_id.
        if (TextUtils.equals(user.getLogin_id(),"")){
            OkHttpUtils.post("http://api.example:9700/webapi/app/getinfo.ashx?")
                    .tag(activity)
                    .params("action","get_book")
                    .execute(this);
        }else {
            OkHttpUtils.post("http://api.example:9700/webapi/app/getinfo.ashx?")
                    .tag(activity)
                    .params("action","get_book")
                    .params("user_id",user.getId())
                    .params("login_id",user.getLogin_id())
                    .execute(this);
        }
    }

    @Override
    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
        Message msg = Message.obtain();
        if (!TextUtils.isEmpty(s)){
            try {
                //{"status":"T","tip":"成功",
                // "info":{"list":[{"book_id":"00000004","role_id":"00000005"},{"book_id":"00000004","role_id":"00000005"}]}}
                JSONObject JSON = new JSONObject(s);
                String status = JSON.getString("status");
                String tip=JSON.getString("tip");
                JSONObject info = JSON.getJSONObject("info");
                if (TextUtils.equals(status,"T")){
                    msg.what=Config.JSON_EXACT;
                    // If parsing fails partway, the entries added before the failure stay in the
                    // list while the message reports JSON_ERROR.
                    parseBooks(info);
                }else {
                    if (TextUtils.equals(status,"repeat_login")){
                        msg.what=Config.REPEAT_LOGIN;
                    }else {
                        msg.what=Config.JSON_ERROR;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                msg.what=Config.JSON_ERROR;
            }
        }
        handler.sendMessage(msg);
    }

    private void parseBooks(JSONObject info) throws JSONException {
        // A missing list key throws JSONException; an empty array adds nothing but still yields
        // JSON_EXACT.
        JSONArray jbs = info.getJSONArray("list");
        for (int i = 0; i < jbs.length(); i++) {
            JSONObject jbk = jbs.getJSONObject(i);
            String book_id = jbk.isNull("book_id")?"":jbk.getString("book_id");
            String role_id = jbk.isNull("role_id")?"":jbk.getString("role_id");
            String type = jbk.isNull("type")?"":jbk.getString("type");
            String title = jbk.isNull("title")?"":jbk.getString("title");
            PBook bean = new PBook(book_id,role_id,type,title);
            // Duplicates are detected with contains, so whether a repeated book is skipped depends
            // on PBook's equals.
            if (!list.contains(bean)){
                list.add(bean);
            }
        }
    }

    @Override
    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
        // A failed request reaches the handler as an empty CONNECT_ERROR message after the
        // superclass callback has run.
        super.onError(isFromCache, call, response, e);
        handler.sendEmptyMessage(Config.CONNECT_ERROR);
    }
}
