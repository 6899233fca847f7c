/*
 * Fetches the user's notification list from the web API and returns the outcome to a Handler as a
 * Message. get posts the request with this object as its own callback, so the HTTP library later
 * calls onResponse with the body or onError on failure. onResponse checks the JSON envelope,
 * builds the list through parseMessage, and sends it under a Config code. onError sends only a
 * connection-error code.
 */
package com.jq.arenglish.control.notifi;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.jq.arenglish.bean.notifi.Notification;
import com.jq.arenglish.config.Config;
import com.tools.httputils.OkHttpUtils;
import com.tools.httputils.callback.StringCallback;
import com.tools.httputils.request.PostRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationControl extends StringCallback {
    private Handler mhandler;

    public NotificationControl(Handler handler) {
        this.mhandler = handler;
    }

    public void get(Activity activity,String user_id, String login_id){
        PostRequest post = OkHttpUtils.post("http://api.example:9700/webapi/jianqiao/getinfo.ashx?");
        // Tagging with the activity groups the request under it in the HTTP library. The form
        // carries action=get_news and the two ids as given.
        post.tag(activity)
                .params("action", "get_news")
                .params("user_id", user_id)
                .params("login_id", login_id)
                .execute(this);
    }
    @Override
    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
        Message msg = new Message();
        // An empty or null body skips parsing, so the message still goes out, with what and obj
        // left unset.
        if(!TextUtils.isEmpty(s)){
            try {
                JSONObject object = new JSONObject(s);
                String status = object.getString("status");
                // The value is discarded, but getString throws when "tip" is missing, which sends
                // the reply to the JSON_ERROR branch. A missing "info" object does the same, even
                // when status is not "T".
                object.getString("tip");
                JSONObject info = object.getJSONObject("info");
                if(TextUtils.equals(status,"T")){
                    msg.what = Config.JSON_EXACT;
                    msg.obj = parseMessage(info);
                }else{
                    // no news: hand over a list holding one empty entry
                    msg.what = Config.JSON_EXACT;
                    List<Notification> list = new ArrayList<>();
                    Notification notification = new Notification("", "", "", "","");
                    list.add(notification);
                    msg.obj = list;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                msg.what = Config.JSON_ERROR;
                msg.obj = Config.JSON_FAIL;
            }
        }
        mhandler.sendMessage(msg);
    }

    @Override
    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
        mhandler.sendEmptyMessage(Config.CONNECT_ERROR);
    }

    private List<Notification> parseMessage(JSONObject info) throws JSONException{
        Notification notification;
        List<Notification> list = new ArrayList<>();
        String id,time,title,html,isRead;
        JSONArray jbs = info.getJSONArray("list");
        for(int i = 0;i<jbs.length();i++){
            JSONObject jbk = jbs.getJSONObject(i);
            // isNull is true both for a missing key and for a JSON null, so either case becomes an
            // empty string rather than throwing.
            id = (jbk.isNull("id") ? "" : jbk.getString("id"));
            time = (jbk.isNull("time") ? "" : jbk.getString("time"));
            title = (jbk.isNull("title") ? "" : jbk.getString("title"));
            html = (jbk.isNull("html") ? "" : jbk.getString("html"));
            isRead = (jbk.isNull("is_read") ? "" : jbk.getString("is_read"));
            notification = new Notification(id,time,title,html,isRead);
            // contains and remove rely on Notification's equality. An entry equal to one already
            // collected replaces it and moves to the end, so entries e1, e2, e3 with e3 equal to
            // e1 give [e2, e3].
            if(list.contains(notification)){
                list.remove(notification);
            }
            list.add(notification);
        }
        return list;
    }
}
