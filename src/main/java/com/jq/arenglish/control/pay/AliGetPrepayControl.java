/*
 * Asks the web API to create an Alipay order for one book and series, and passes the signed order
 * fields back through a Handler. The constructor fixes the user, series, book and client IP.
 * getPrepay posts them with this object as callback, and the HTTP library then calls onResponse or
 * onError. A "T" status yields an AliPreOrder under what 200, a JSON failure yields 500, and a
 * transport failure yields 504.
 */
package com.jq.arenglish.control.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.jq.arenglish.bean.pay.AliPreOrder;
import com.tools.httputils.OkHttpUtils;
import com.tools.httputils.callback.StringCallback;
import com.tools.httputils.request.PostRequest;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AliGetPrepayControl extends StringCallback {
    private Handler handler;
    private String uid,s_id,book_id,ip;
    /**
     * This payment value is sent with every order request; WXGetPrepayControl uses the same action
     * with "weixin".
     */
    private String payment = "zhifubao";

    public AliGetPrepayControl(Handler handler,String uid,String s_id,String book_id,String ip) {
        this.handler = handler;
        this.uid = uid;
        this.s_id = s_id;
        this.book_id = book_id;
        this.ip = ip;
    }

    public void getPrepay(Activity activity){
        PostRequest post = OkHttpUtils.post("http://api.example:9700/webapi/jianqiao/getinfo.ashx?");
        // series_id carries the s_id given to the constructor, and spbill_create_ip carries the
        // ip.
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
        // Message.obtain takes a message from the system pool, and sendMessage hands it to the
        // Handler.
        Message msg = Message.obtain();
        if(!TextUtils.isEmpty(s)){
            try {
                JSONObject JSON = new JSONObject(s);
                String status = JSON.getString("status");
                // The value is discarded, but getString throws when "tip" is missing, which routes
                // the reply to what 500. A missing "info" object does the same.
                JSON.getString("tip");
                JSONObject info = JSON.getJSONObject("info");
                // For any status other than "T", and for an empty body, the message goes out with
                // what and obj unset.
                if(TextUtils.equals(status,"T")){
                    String partner = (info.isNull("partner") ? "" : info.getString("partner"));
                    String seller_id = (info.isNull("seller_id") ? "" : info.getString("seller_id"));
                    String out_trade_no = (info.isNull("out_trade_no") ? "" : info.getString("out_trade_no"));
                    String subject = (info.isNull("subject") ? "" : info.getString("subject"));
                    String body = (info.isNull("body") ? "" : info.getString("body"));
                    String total_fee = (info.isNull("total_fee") ? "" : info.getString("total_fee"));
                    String notify_url = (info.isNull("notify_url") ? "" : info.getString("notify_url"));
                    String service = (info.isNull("service") ? "" : info.getString("service"));
                    String payment_type = (info.isNull("payment_type") ? "" : info.getString("payment_type"));
                    String _input_charset = (info.isNull("_input_charset") ? "" : info.getString("_input_charset"));
                    String it_b_pay = (info.isNull("it_b_pay") ? "" : info.getString("it_b_pay"));
                    String sign_type = (info.isNull("sign_type") ? "" : info.getString("sign_type"));
                    String sign = (info.isNull("sign") ? "" : info.getString("sign"));
                    String appId = (info.isNull("app_id") ? "" : info.getString("app_id"));
                    // All fourteen arguments are Strings, so their order must match the
                    // AliPreOrder constructor. That order differs from the read order above, and a
                    // swap would still compile but put values in the wrong fields.
                    AliPreOrder bean = new AliPreOrder(service,partner,_input_charset,sign_type,sign,notify_url,appId,out_trade_no,subject,payment_type,seller_id,total_fee,body,it_b_pay);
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
        // The base handler runs first, then only code 504 reaches the Handler; the exception is
        // not passed on.
        super.onError(isFromCache, call, response, e);
        handler.sendEmptyMessage(504);
    }
}
