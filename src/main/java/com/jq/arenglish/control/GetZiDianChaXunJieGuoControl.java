/*
 * Looks up one word at a dictionary web API and passes the parsed result to the Handler given to
 * the constructor. get() sends the word as the q parameter with this object as the callback.
 * onResponse flattens the JSON reply into a map of strings, and onError sends a failure text.
 * Message codes are raw numbers: 100 for a result map, 200 for a parse error and 300 for a request
 * failure.
 */
package com.jq.arenglish.control;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tools.httputils.OkHttpUtils;
import com.tools.httputils.callback.StringCallback;
import com.tools.httputils.request.PostRequest;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GetZiDianChaXunJieGuoControl extends StringCallback {

    private String danci;
    private Handler mainhandler;
    private Context context;

    public GetZiDianChaXunJieGuoControl(Context context, Handler mainhandler){
        this.context = context;
        this.mainhandler = mainhandler;
    }

    public void get(Activity context, String danci){
        PostRequest postRequest = OkHttpUtils.post("http://fanyi.youdao.com/openapi.do?")
        .tag(context)
        .params("keyfrom", "YOUR_KEYFROM")
        .params("key", "YOUR_API_KEY")
        .params("type", "data")
        .params("doctype", "json")
        .params("version", "1.1")
        .params("q", danci);

        postRequest.execute(this);

    }

    @Override
    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
        // obtainMessage takes a pooled message already targeted at mainhandler; an empty body
        // still sends it, with what 0 and obj null.
        Message msg = mainhandler.obtainMessage();
        Map<String, String> jieguo = new HashMap<>();

        if (!TextUtils.isEmpty(s)){
            try {
                JSONObject jobj = new JSONObject(s);
                // getString yields the JSON text of a non-string value, so an array here arrives
                // as one bracketed string, not as separate entries.
                String translate = jobj.isNull("translation") ? "" : jobj.getString("translation");
                jieguo.put("translation", translate);

                // The keys usphonetic, ukphonetic and explains exist only when basic is present;
                // otherwise the map holds translation alone.
                if (!jobj.isNull("basic")){
                    String basic = jobj.getString("basic");
                    // basic is read as text and then re-parsed into an object so its sub-fields
                    // can be pulled out.
                    JSONObject jbs = new JSONObject(basic);

                    String us_pho = jbs.isNull("us-phonetic")? "" : jbs.getString("us-phonetic");   //美式音标
                    String uk_pho = jbs.isNull("uk-phonetic")? "" : jbs.getString("uk-phonetic");   //英式音标

                    jieguo.put("usphonetic", us_pho);
                    jieguo.put("ukphonetic", uk_pho);
                    String explains = jbs.isNull("explains") ? "" : jbs.getString("explains");
                    jieguo.put("explains", explains);

                }

                msg.what = 100;
                msg.obj = jieguo;

            } catch (JSONException e) {
                e.printStackTrace();
                msg.what = 200;
                msg.obj = "数据解析错误";
            }

        }

        mainhandler.sendMessage(msg);
    }

    @Override
    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {

        Message msg = mainhandler.obtainMessage();
        // 300 separates transport failures from 200 parse failures; in both cases obj carries a
        // display message.
        msg.what = 300;
        msg.obj = "数据请求失败";
        mainhandler.sendMessage(msg);
    }
}
