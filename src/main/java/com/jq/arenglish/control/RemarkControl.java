/*
 * Requests a remark text for the given marks and sum and passes it to a Handler. getRemark posts
 * get_remark with the user id and login id of its user argument and registers this object as the
 * callback. onResponse sends the "remark" string with JSON_EXACT, REPEAT_LOGIN for a repeat_login
 * status, and JSON_ERROR for other statuses or bad JSON.
 */
package com.jq.arenglish.control;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.jq.arenglish.bean.User;
import com.jq.arenglish.config.Config;
import com.tools.httputils.OkHttpUtils;
import com.tools.httputils.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**对推荐语和主题进行请求
 * 
 * @Title:  RemarkControl.java   
 */
public class RemarkControl extends StringCallback {

	private Handler handler;
	private User mUser;
	
	public RemarkControl(Handler handler, User user) {
		this.handler = handler;
		mUser = user;
	}
	
	/**请求手写的推荐语，以及更换主题
	 * 
	 * @Title: getRemark 
	 * @param context
	 * @param marks
	 * @param sum
	 * @param user
	 */
	public void getRemark(Context context, String marks, String sum, User user) {
		OkHttpUtils
		.post("http://api.example:9700/webapi/app/getinfo.ashx?")
		// 添加当前的Tag
		.tag(context)
		// 设置请求的参数
		.params("action", "get_remark")
		.params("marks", marks)
		.params("sum", sum)
		.params("user_id", user.getId())
		.params("login_id", user.getLogin_id())
		// 回调方法
		.execute(this);
	}
	
	@Override
	public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
		// An empty body still sends the pooled message, with what 0.
		Message msg = Message.obtain();
		if (!TextUtils.isEmpty(s)) {
			try{
				JSONObject JSON=new JSONObject(s);
				String status=JSON.getString("status");
				@SuppressWarnings("unused")
				String tip=JSON.getString("tip");
				// info is read as an object before status is checked, so a reply whose info is not
				// an object becomes JSON_ERROR even when its status is repeat_login.
				JSONObject obj=JSON.getJSONObject("info");
				if(TextUtils.equals(status, "T")){
					//成功
					msg.what = Config.JSON_EXACT;
					msg.obj = obj.isNull("remark") ? "" : obj.getString("remark");
				} else{
					if (TextUtils.equals(status, "repeat_login")) {
						msg.what = Config.REPEAT_LOGIN;
					} else{
						// Error messages carry no obj here, so the handler gets no server text.
						msg.what = Config.JSON_ERROR;
					}
				}
			}catch(JSONException e){
				e.printStackTrace();
				msg.what = Config.JSON_ERROR;
			}
		}
		handler.sendMessage(msg);
	}
	
	@Override
	public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
		// Runs the base handling first, then reports CONNECT_ERROR.
		super.onError(isFromCache, call, response, e);
		handler.sendEmptyMessage(Config.CONNECT_ERROR);
	}

}
