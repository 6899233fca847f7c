/*
 * Loads the exercises of one set (action get_exercises, with exercises_id taken from the name
 * argument) into a caller-owned list of Practice objects and refreshes an optional adapter. get()
 * adds user_id and login_id when the user has a login id. On status T, onResponse runs parseBooks,
 * which builds one Practice per entry of list and fills its Item children from content_list
 * through parseList. The Handler then gets JSON_EXACT, REPEAT_LOGIN, JSON_ERROR or CONNECT_ERROR
 * with no obj, so the shared list holds the only data.
 */
package com.jq.arenglish.control;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.jq.arenglish.adapter.PracticePageAdapter;
import com.jq.arenglish.bean.Item;
import com.jq.arenglish.bean.Practice;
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

public class PraControl extends StringCallback {

    private Handler handler;
    private Context context;

    /**
     * The list is filled in place and never cleared here, so calling get() again appends to what
     * is already there.
     */
    private List<Practice> list;
    private User user;
    /**
     * May be null; when present it is notified after each Practice that is added.
     */
    private PracticePageAdapter adapter;

    public PraControl(Handler handler, Context  context, List<Practice> list, PracticePageAdapter adapter){
        this.handler = handler;
        this.context = context;
        this.list = list;
        this.adapter = adapter;
    }

    /**
     * name is sent as exercises_id, not as a display name.
     */
    public void get(Activity context, User user, String name){
        this.user = user;

        // Only an exact empty login id selects the request without user_id and login_id.
        if (TextUtils.equals(user.getLogin_id(), "")){
            PostRequest postRequest = OkHttpUtils.post("http://api.example:9700/webapi/jianqiao/getinfo.ashx?")
                    .tag(context)
                    .params("action", "get_exercises")
                    .params("exercises_id", name);

            postRequest.execute(this);

        } else {
            PostRequest postRequest = OkHttpUtils.post("http://api.example:9700/webapi/jianqiao/getinfo.ashx?")
                    .tag(context)
                    .params("action", "get_exercises")
                    .params("user_id", user.getId())
                    .params("login_id", user.getLogin_id())
                    .params("exercises_id", name);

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
                // info must be an object for every status; otherwise the catch reports JSON_ERROR.
                JSONObject info = JSON.getJSONObject("info");

                if (TextUtils.equals(status, "T")){
                    msg.what = Config.JSON_EXACT;
                    // The list and adapter are updated during parsing, before the message is sent.
                    parseBooks(info);

                } else if (TextUtils.equals(status, "repeat_login")){
                    msg.what = Config.REPEAT_LOGIN;

                } else {
                    msg.what = Config.JSON_ERROR;
                }


            } catch (JSONException e) {
                // A failure partway through keeps the Practice objects already added, and the
                // adapter has already been told about them.
                e.printStackTrace();
                msg.what = Config.JSON_ERROR;
            }
        }

        handler.sendMessage(msg);
    }

    private void parseBooks(JSONObject jobj) throws JSONException {
        // list and content_list are required arrays; getJSONArray throws if either is missing,
        // while single fields default to empty strings.
        JSONArray jbs = jobj.getJSONArray("list");
        for (int i=0; i<jbs.length(); i++){
            JSONObject jbk = jbs.getJSONObject(i);

            String id = jbk.isNull("id") ? "" : jbk.getString("id");
            String title = jbk.isNull("title") ? "" : jbk.getString("title");
            String type = jbk.isNull("type") ? "" : jbk.getString("type");

            String url_type = jbk.isNull("url_type") ? "" : jbk.getString("url_type");
            String img_url = jbk.isNull("img_url") ? "" : jbk.getString("img_url");
            String audio_url = jbk.isNull("audio_url") ? "" : jbk.getString("audio_url");
            String video_url = jbk.isNull("video_url") ? "" : jbk.getString("video_url");
            String answer = jbk.isNull("answer") ? "" : jbk.getString("answer");
            String score = jbk.isNull("score") ? "" : jbk.getString("score");

            // All nine fields stay strings; for example a score arrives as the text "5", not as a
            // number.
            Practice bean = new Practice(id, title, type, url_type, img_url, audio_url, video_url, answer, score);
            // Items are attached before the duplicate check, so any Practice that is kept is
            // complete.
            parseList(bean, jbk);

            // contains relies on Practice.equals, which is not defined here; an entry judged a
            // duplicate is skipped, and so is its adapter call.
            if (!list.contains(bean)){
                list.add(bean);
                // notifyDataSetChanged runs once per added Practice, so a reply with three new
                // entries notifies three times.
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }
    }

    private void parseList(Practice p, JSONObject jobj) throws JSONException {
        JSONArray jarray = jobj.getJSONArray("content_list");
        for (int i=0; i<jarray.length(); i++){
            JSONObject jobjj = jarray.getJSONObject(i);

            String select = jobjj.isNull("select") ? "" : jobjj.getString("select");
            String title = jobjj.isNull("title") ? "" : jobjj.getString("title");
            String type = jobjj.isNull("type") ? "" : jobjj.getString("type");
            String word = jobjj.isNull("word") ? "" : jobjj.getString("word");

            Item bean = new Item(select, title, type, word);
            // Each Item is appended in reply order to the list returned by getList().
            p.getList().add(bean);
        }

    }

    @Override
    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
        super.onError(isFromCache, call, response, e);
        // The library's onError runs first; the Handler then gets CONNECT_ERROR with no obj.
        this.handler.sendEmptyMessage(Config.CONNECT_ERROR);
    }
}
