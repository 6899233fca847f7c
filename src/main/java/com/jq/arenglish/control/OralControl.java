/*
 * Fetches the spoken-English course catalogue with action get_kouyu and fills a caller-owned list
 * of OralBook objects from it. get() adds user_id and login_id when the user has a login id. On
 * status T, onResponse runs parseBooks, which walks the list array while parseList fills each
 * book's units from kouyu_list. The caller sees the new data through the shared list and learns
 * the outcome from the Handler message: JSON_EXACT, REPEAT_LOGIN, JSON_ERROR or CONNECT_ERROR. No
 * message carries an obj, so the list is the only result.
 */
package com.jq.arenglish.control;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.jq.arenglish.bean.OralBook;
import com.jq.arenglish.bean.OralUnit;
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

public class OralControl extends StringCallback {

    private Handler handler;
    private Context context;

    /**
     * The caller owns this list and it is filled in place; it is never cleared here, so repeated
     * fetches append to earlier contents.
     */
    private List<OralBook> list;
    private User user;

    public OralControl(Handler handler, Context  context, List<OralBook> list){
        this.handler = handler;
        this.context = context;
        this.list = list;
    }

    public void get(Activity context, User user){
        this.user = user;

        // Only an exact empty login id selects the request without user_id and login_id.
        if (TextUtils.equals(user.getLogin_id(), "")){
            PostRequest postRequest = OkHttpUtils.post("http://api.example:9700/webapi/jianqiao/getinfo.ashx?")
                    .tag(context)
                    .params("action", "get_kouyu");

            postRequest.execute(this);

        } else {
            PostRequest postRequest = OkHttpUtils.post("http://api.example:9700/webapi/jianqiao/getinfo.ashx?")
                    .tag(context)
                    .params("action", "get_kouyu")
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
                // info must be an object even for repeat_login or failure replies; otherwise the
                // catch reports JSON_ERROR.
                JSONObject info = JSON.getJSONObject("info");

                if (TextUtils.equals(status, "T")){
                    msg.what = Config.JSON_EXACT;
                    // Books are added to the list before the message is sent, so the handler finds
                    // the list already filled.
                    parseBooks(info);

                } else if (TextUtils.equals(status, "repeat_login")){
                    // repeat_login gets its own code, distinct from JSON_ERROR.
                    msg.what = Config.REPEAT_LOGIN;

                } else {
                    msg.what = Config.JSON_ERROR;
                }


            } catch (JSONException e) {
                // A JSONException partway through parseBooks leaves the books added so far in the
                // list, while the message reports JSON_ERROR.
                e.printStackTrace();
                msg.what = Config.JSON_ERROR;
            }
        }

        handler.sendMessage(msg);
    }

    private void parseBooks(JSONObject jobj) throws JSONException {
        // A missing list or kouyu_list throws JSONException, because getJSONArray has no fallback,
        // unlike the per-field isNull checks.
        JSONArray jbs = jobj.getJSONArray("list");
        for (int i=0; i<jbs.length(); i++){
            JSONObject jbk = jbs.getJSONObject(i);

            String title = jbk.isNull("title") ? "" : jbk.getString("title");

            OralBook bean = new OralBook(title);
            // Units are attached before the duplicate check, so the book is complete when it is
            // compared.
            parseList(bean, jbk);

            // contains depends on OralBook.equals, which is not defined here; a book judged equal
            // to an existing one is dropped along with its parsed units.
            if (!list.contains(bean)) list.add(bean);
        }
    }

    private void parseList(OralBook b, JSONObject jobj) throws JSONException {
        JSONArray jarray = jobj.getJSONArray("kouyu_list");
        for (int i=0; i<jarray.length(); i++){
            JSONObject jobjj = jarray.getJSONObject(i);

            String name = jobjj.isNull("name") ? "" : jobjj.getString("name");
            String html_url = jobjj.isNull("html_url") ? "" : jobjj.getString("html_url");
            String video_url = jobjj.isNull("video_url") ? "" : jobjj.getString("video_url");

            OralUnit unit = new OralUnit(name, video_url);
            // Units are appended in reply order to the list returned by getList(), which must not
            // be null.
            b.getList().add(unit);
        }

    }

    @Override
    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
        super.onError(isFromCache, call, response, e);
        this.handler.sendEmptyMessage(Config.CONNECT_ERROR);
    }
}
