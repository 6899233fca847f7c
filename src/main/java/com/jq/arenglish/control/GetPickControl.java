/*
 * Fetches the levels for an age group and adds to a caller-owned Level list those whose type
 * matches the saved user's type. get posts only the action and typeid, without user credentials.
 * onResponse parses the reply and sends one message to the Handler, while onError sends
 * CONNECT_ERROR.
 */
package com.jq.arenglish.control;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.jq.arenglish.bean.Level;
import com.jq.arenglish.config.UserSP;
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

public class GetPickControl extends StringCallback {
    private Handler mHandler;
    private List<Level> list;
    private UserSP userSP;

    public GetPickControl(Handler mHandler, List<Level> list, Context context) {
        this.mHandler = mHandler;
        this.list = list;
        // Created once from the context and queried in parseLevel for the current user's type.
        userSP = new UserSP(context);
    }

    public void get(Activity activity, String age_id) {
        PostRequest request = OkHttpUtils.post("http://api.example:9700/webapi/service/getinfo.ashx?")
                .tag(activity)
                .params("action", "get_role")
                .params("typeid", age_id);
        request.execute(this);
    }

    @Override
    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
        Message msg = Message.obtain();
        // A null or empty body sends a message with what zero and no obj.
        if (!TextUtils.isEmpty(s)) {
            try {
                JSONObject JSON = new JSONObject(s);
                String status = JSON.getString("status");
                String tip = JSON.getString("tip");
                JSONObject info = JSON.getJSONObject("info");
                if (TextUtils.equals(status, "T")) {
                    msg.what = Config.JSON_EXACT;
                    // On success obj is the raw response text, not the parsed levels; those go
                    // into list.
                    msg.obj = s;
                    parseLevel(info);
                } else {
                    msg.what = Config.JSON_ERROR;
                    // For any other status the server's tip becomes obj.
                    msg.obj = tip;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                msg.what = Config.JSON_ERROR;
                // A parse failure replaces obj with Config.JSON_FAIL, even when the raw text was
                // already set above.
                msg.obj = Config.JSON_FAIL;
            }
        }
        mHandler.sendMessage(msg);
    }

    @Override
    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
        super.onError(isFromCache, call, response, e);
        mHandler.sendEmptyMessage(Config.CONNECT_ERROR);
    }


    // 只保留与当前用户类型一致的级别
    private void parseLevel(JSONObject info) throws JSONException {
        // Read once for each reply; a level is kept only when its type string equals this one.
        String stype = userSP.get().getType();
        JSONArray jsonArray = info.getJSONArray("list");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            String title = jsonObject.isNull("title") ? "" : jsonObject.getString("title");
            String role = jsonObject.isNull("role") ? "" : jsonObject.getString("role");
            String type = jsonObject.isNull("type") ? "" : jsonObject.getString("type");
            Level level = new Level(title, role, type);
            // contains relies on Level.equals, so a level already in the list from an earlier call
            // is not added again.
            if (!list.contains(level) && TextUtils.equals(stype, level.getType())) list.add(level);

        }

    }

}
