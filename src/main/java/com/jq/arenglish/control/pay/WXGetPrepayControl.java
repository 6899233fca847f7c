/*
 * Asks the web API to create a WeChat Pay order for one book and series, and passes the prepay
 * fields back through a Handler. Request and reply handling mirror AliGetPrepayControl: getPrepay
 * posts the constructor values with this object as callback. A "T" status yields a WXPreOrder
 * under what 200, a JSON failure yields 500, and a transport failure yields 504. Only the payment
 * value and the fields read from "info" differ.
 */
package com.jq.arenglish.control.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.jq.arenglish.bean.pay.WXPreOrder;
import com.tools.httputils.OkHttpUtils;
import com.tools.httputils.callback.StringCallback;
import com.tools.httputils.request.PostRequest;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WXGetPrepayControl extends StringCallback {
    private Handler handler;
    private String uid,s_id,book_id,ip;
    private String payment = "weixin";

    public WXGetPrepayControl(Handler handler,String uid,String s_id,String book_id,String ip) {
        this.handler = handler;
        this.uid = uid;
        this.s_id = s_id;
        this.book_id = book_id;
        this.ip = ip;
    }

    public void getPrepay(Activity activity){
        PostRequest post = OkHttpUtils.post("http://api.example:9700/webapi/jianqiao/getinfo.ashx?");
        // The action matches the Alipay order request; between the two, only the payment value
        // differs.
        post.tag(activity)
                .params("action", "new_wd_get_order")
                .params("user_id", uid)
                .params("book_id", book_id)
                .params("series_id", s_id)
                .params("payment", payment)
                .params("spbill_create_ip", ip)
                .execute(this);
    }

    @Override
    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
        // This is a pooled message, which sendMessage hands to the Handler.
        Message msg = Message.obtain();
        if(!TextUtils.isEmpty(s)){
            try {
                JSONObject JSON = new JSONObject(s);
                String status = JSON.getString("status");
                // The value is discarded, but getString throws if "tip" is absent, sending the
                // reply to what 500, just as a missing "info" does.
                JSON.getString("tip");
                JSONObject info = JSON.getJSONObject("info");
                // For any status other than "T", as for an empty body, the message is sent with
                // what and obj unset.
                if(TextUtils.equals(status,"T")){
                    String return_code = (info.isNull("return_code") ? "" : info.getString("return_code"));
                    String return_msg = (info.isNull("return_msg") ? "" : info.getString("return_msg"));
                    String appid = (info.isNull("appid") ? "" : info.getString("appid"));
                    String mch_id = (info.isNull("mch_id") ? "" : info.getString("mch_id"));
                    // This key is camelCase, unlike its neighbours, and must be spelled exactly
                    // so. Otherwise the field quietly becomes empty, because isNull is true for an
                    // absent key.
                    String partnerId = (info.isNull("partnerId") ? "" : info.getString("partnerId"));
                    String nonce_str = (info.isNull("nonce_str") ? "" : info.getString("nonce_str"));
                    String sign = (info.isNull("sign") ? "" : info.getString("sign"));
                    String result_code = (info.isNull("result_code") ? "" : info.getString("result_code"));
                    String prepay_id = (info.isNull("prepay_id") ? "" : info.getString("prepay_id"));
                    String trade_type = (info.isNull("trade_type") ? "" : info.getString("trade_type"));
                    String out_trade_no = (info.isNull("out_trade_no") ? "" : info.getString("out_trade_no"));
                    String timestamp = (info.isNull("timestamp") ? "" : info.getString("timestamp"));
                    // The twelve String arguments must follow the WXPreOrder constructor's
                    // parameter order; a swap would still compile but misplace values.
                    WXPreOrder bean = new WXPreOrder(return_code, return_msg,appid,mch_id,partnerId,nonce_str,sign,result_code,prepay_id,trade_type,out_trade_no,timestamp);
                    msg.what = 200;
                    msg.obj = bean;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                msg.what = 500;
            }
        }
        handler.sendMessage(msg);
    }

    @Override
    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
        // The base handler runs first, then the Handler receives only code 504.
        super.onError(isFromCache, call, response, e);
        handler.sendEmptyMessage(504);
    }
}
