/*
 * Fetches the ad configuration, stores two of its values in UserSP and passes the rest to a
 * Handler as an AdPkg. getAd creates the UserSP and posts the request, so it must run before
 * onResponse, which uses userSP. Each outcome reaches the handler as one message: JSON_EXACT with
 * the AdPkg, JSON_ERROR, CONNECT_ERROR, or, for an empty body, a message whose what stays 0 and
 * whose obj stays null.
 */
package com.jq.arenglish.control;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.jq.arenglish.bean.AdAfter;
import com.jq.arenglish.bean.AdFront;
import com.jq.arenglish.bean.AdPkg;
import com.jq.arenglish.bean.User;
import com.jq.arenglish.config.UserSP;
import com.jq.arenglish.config.Config;
import com.jq.arenglish.service.AdService;
import com.tools.httputils.OkHttpUtils;
import com.tools.httputils.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AdControl extends StringCallback {
    private User user;
    private Handler handler;
    UserSP userSP;
    public AdControl(Handler handler, User user){
        this.handler=handler;
        this.user=user;
    }
    public void getAd(Context context){
        // Created once and reused by later calls, since the constructor receives no Context.
        if (userSP==null){
            userSP = new UserSP(context);
        }
        OkHttpUtils.post("http://api.example:9700/webapi/app/getinfo.ashx?")
                .tag(context)
                .params("action","get_ad")
                .execute(this);
    }

    @Override
    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
        Message msg = Message.obtain();
        if (!TextUtils.isEmpty(s)){
            try {
//                "{"status":"T","tip":"成功","info":{
// "isitThird":"1","ad_front_id":"1","ad_after_id":"2","ad_after_html_url":"s","ad_front_thumb_url":"img_url","ad_after_thumb_url":"after_img_url"}}"
                JSONObject JSON = new JSONObject(s);
                // status, tip and info are all required: if any is missing, getString or
                // getJSONObject throws and the catch turns it into JSON_ERROR, even when status
                // would be "T".
                String status = JSON.getString("status");
                String tip=JSON.getString("tip");
                JSONObject info = JSON.getJSONObject("info");
                if (TextUtils.equals(status,"T")){
                    msg.what=Config.JSON_EXACT;

                    // isNull is true for a missing key or a JSON null, so both become "" instead
                    // of an exception or the text "null".
                    String isitThird = info.isNull("isitThird")?"":info.getString("isitThird");
                    // Saved before the beans are built, so this value persists in UserSP while the
                    // AdPkg only goes to the handler.
                    userSP.saveSMS(isitThird);

                    String ad_front_id = info.isNull("ad_front_id")?"":info.getString("ad_front_id");
                    String ad_front_thumb_url = info.isNull("ad_front_thumb_url")?"":info.getString("ad_front_thumb_url");
                    String ad_after_id = info.isNull("ad_after_id")?"":info.getString("ad_after_id");
                    String ad_after_thumb_url = info.isNull("ad_after_thumb_url")?"":info.getString("ad_after_thumb_url");
                    String ad_after_html_url = info.isNull("ad_after_html_url")?"":info.getString("ad_after_html_url");
                    String download = info.isNull("download")?"":info.getString("download");

                    userSP.saveDownload(download);

                    // Both beans take the current user's id, a false flag and AdService.init_time
                    // as the initial values.
                    AdFront adFront_bean = new AdFront(null, ad_front_id, ad_front_thumb_url, user.getId(), false, AdService.init_time);
                    AdAfter adAfter_bean = new AdAfter(null, ad_after_id, ad_after_thumb_url, ad_after_html_url,user.getId(), false, AdService.init_time);
                    AdPkg adPkg = new AdPkg(adFront_bean,adAfter_bean);
                    msg.obj=adPkg;

                }else {
                    msg.what=Config.JSON_ERROR;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                msg.what=Config.JSON_ERROR;
            }
        }
        handler.sendMessage(msg);
    }

    @Override
    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
        // The superclass callback runs first, then a message with no payload reports the failure.
        super.onError(isFromCache, call, response, e);
        handler.sendEmptyMessage(Config.CONNECT_ERROR);
    }
}
