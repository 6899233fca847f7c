/*
 * Asks the web API for the result of a payment by its trade number and reports it to a Handler.
 * The constructor fixes the trade number and the payment channel, and query adds the app value and
 * posts with this object as callback. A "T" status sends a PayResultBean under what 200. Any other
 * status sends what 500 with the raw reply text, and a transport failure sends 504.
 */
package com.jq.arenglish.control.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.jq.arenglish.bean.pay.PayResultBean;
import com.tools.httputils.OkHttpUtils;
import com.tools.httputils.callback.StringCallback;
import com.tools.httputils.request.PostRequest;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryControl extends StringCallback {
    private Handler handler;
    private String out_trade_no,payment;

    public QueryControl(Handler handler,String out_trade_no,String payment) {
        this.handler = handler;
        this.out_trade_no = out_trade_no;
        this.payment = payment;
    }

    public void query(Activity activity,String app){
        PostRequest post = OkHttpUtils.post("http://api.example:9700/webapi/jianqiao/getinfo.ashx?");
        post.tag(activity)
                .params("action", "wd_get_pay_result")
                .params("out_trade_no", out_trade_no)
                .params("payment", payment)
                .params("app", app)
                .execute(this);
    }

    @Override
    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
        Message msg = Message.obtain();
        // An empty body sends the message with what and obj unset.
        if(!TextUtils.isEmpty(s)){
            try {
                JSONObject JSON = new JSONObject(s);
                String status = JSON.getString("status");
                // "tip" is read only for its check: a reply lacking it, or lacking "info", throws
                // and ends as what 500 with obj null.
                JSON.getString("tip");
                JSONObject info = JSON.getJSONObject("info");
                if(TextUtils.equals(status,"T")){
                    // A missing or JSON-null state field becomes an empty string.
                    String trade_state = (info.isNull("trade_state") ? "" : info.getString("trade_state"));
                    String trade_state_desc = (info.isNull("trade_state_desc") ? "" : info.getString("trade_state_desc"));
                    PayResultBean bean = new PayResultBean(trade_state,trade_state_desc);
                    msg.what = 200;
                    msg.obj = bean;
                }else{
                    msg.what = 500;
                    // Here obj carries the full response body, whereas the parse-failure branch
                    // leaves it null.
                    msg.obj = s;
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
        super.onError(isFromCache, call, response, e);
        // Only the code reaches the Handler, after the base handler has run.
        handler.sendEmptyMessage(504);
    }
}
