/*
 * Fetches the age groups and merges them into a list owned by the caller, then signals the
 * Handler. get posts the request and adds the user's ids only when the login id is non-empty.
 * onResponse checks the status, and on "T" parseJson writes PopBean entries into the shared list
 * before the message is sent, so the handler can read the updated list once it gets JSON_EXACT.
 */
package com.jq.arenglish.control;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.jq.arenglish.activity.market.fragment.PopBean;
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

/**
 * 获取年龄段信息
 */
public class GetAgeControl extends StringCallback {
    private Handler handler;
    /**
     * Shared with the caller and changed in place by parseJson; this class never clears it.
     */
    private List<PopBean> poplist;

    public GetAgeControl(Handler handler, List<PopBean> poplist){
        this.handler=handler;
        this.poplist= poplist;
    }

    public void get(Activity context, User user) {
        // Only an exactly empty login id takes the anonymous branch, which sends no user fields.
        if(TextUtils.equals(user.getLogin_id(),"")){
            OkHttpUtils.post("http://api.example:9700/webapi/jianqiao/getinfo.ashx?")
                    .tag(context)
                    .params( "action", "get_age")
                    .execute(this);
        }else{
            OkHttpUtils.post("http://api.example:9700/webapi/jianqiao/getinfo.ashx?")
                    .tag(context)
                    .params( "action", "get_age")
                    .params( "user_id",user.getId())
                    .params( "login_id",user.getLogin_id())
                    .execute(this);
        }

    }
    @Override
    public void onResponse(boolean isFromCache, String body, Request request, @Nullable Response response) {
        Message msg=Message.obtain();
        if(!TextUtils.isEmpty(body)){
            try{
                // tip and info are read before status, so a "repeat_login" reply without them is
                // reported as JSON_ERROR instead of REPEAT_LOGIN.
                JSONObject JSON=new JSONObject(body);
                String status=JSON.getString("status");
                String tip=JSON.getString("tip");
                JSONObject info=JSON.getJSONObject("info");
                if(TextUtils.equals(status,"T")){
                    msg.what=Config.JSON_EXACT;
                    parseJson(info);

                }else if(TextUtils.equals(status,"repeat_login")){
                    //重复登录
                    msg.what=Config.REPEAT_LOGIN;
                }else{
                    msg.what=Config.JSON_ERROR;
                }
            }catch (JSONException e){
                e.printStackTrace();
                msg.what=Config.JSON_ERROR;
            }
        }
        // An empty body leaves what at 0 in the message sent.
        handler.sendMessage(msg);
    }

    /**
     * Missing or null id, title and sort_id become ""; title fills the bean's name.
     */
    private void parseJson(JSONObject info) throws JSONException {
        try {
            JSONArray jarray=info.getJSONArray("list");
            for(int i=0;i<jarray.length();i++){
                JSONObject item=jarray.getJSONObject(i);
                String id;
                if(item.isNull("id")){
                    id="";
                }else{
                    id=item.getString("id");
                }
                String name;
                if(item.isNull("title")){
                    name="";
                }else{
                    name=item.getString("title");
                }
                String sortId;
                if(item.isNull("sort_id")){
                    sortId="";
                }else{
                    sortId=item.getString("sort_id");
                }
                PopBean bean=new PopBean(id,name,sortId);
                // An equal bean, by PopBean's own equality, is removed and re-added at the end, so
                // repeated fetches keep one copy and place items from this reply after any not in
                // it.
                if(poplist.contains(bean)){
                    poplist.remove(bean);
                }
                poplist.add(bean);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Rethrown so onResponse reports JSON_ERROR, but entries added before the failing item
            // stay in the list.
            throw e;
        }
    }


    @Override
    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
        super.onError(isFromCache, call, response, e);
        handler.sendEmptyMessage(Config.CONNECT_ERROR);
    }
}
