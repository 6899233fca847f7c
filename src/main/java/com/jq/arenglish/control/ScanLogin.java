/*
 * Logs a user in with a scanned code and hands the result to a Handler. get posts code_login with
 * the scanned value as username. On status "T", onResponse builds a User from the "info" object
 * and sends it with JSON_EXACT. For any other status it sends a blank User carrying the server
 * tip, with isok false. Invalid JSON yields JSON_ERROR with JSON_FAIL, and a network failure
 * yields CONNECT_ERROR.
 */
package com.jq.arenglish.control;

import android.app.Activity;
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

/**
 * 扫码登录的响应
 * 
 * @Title: ScanLogin.java   
 */
public class ScanLogin extends StringCallback {

	private Handler mhandler;
	private String erweima;
	
	public ScanLogin(Handler h) {
		this.mhandler =h;
	}
	
	public void get(Activity activity, String username) {
		erweima = username;
		OkHttpUtils
		.post("http://api.example:9700/webapi/app/getinfo.ashx?")
		// 添加当前的Tag
		.tag(activity)
		// 设置请求的参数
		.params("action", "code_login")
		.params("username", username)
		// 回调方法
		.execute(this);
	}

	@Override
	public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
		Message msg = new Message();
		if (!TextUtils.isEmpty(s)) {
			try {
				JSONObject object = new JSONObject(s);
				String status = object.isNull("status") ? "" : object.getString("status");
				String tip = object.isNull("tip") ? "" : object.getString("tip");
				// info is read as a string and parsed again as an object below; on a "T" reply, a
				// missing info becomes "" and fails that parse, so the reply becomes JSON_ERROR.
				String info = object.isNull("info") ? "" : object.getString("info");
				if (TextUtils.equals(status, "T")) {
					// 成功
					JSONObject userObj = new JSONObject(info);
					String id = userObj.isNull("id") ? "" : userObj.getString("id");
					String code = userObj.isNull("code") ? "" : userObj.getString("code");
					String image = userObj.isNull("image") ? "" : userObj.getString("image");
					String userName = userObj.isNull("name") ? "" : userObj.getString("name");
					String phone_number = userObj.isNull("mobile") ? "" : userObj.getString("mobile");
	
					String gender = userObj.isNull("sex") ? "" : userObj.getString("sex");
					String birthday = userObj.isNull("birthday") ? "" : userObj.getString("birthday");
					String role = userObj.isNull("role") ? "" : userObj.getString("role");
					String is_vip = userObj.isNull("is_all") ? "" : userObj.getString("is_all");
					// Unlike a profile refresh, the login id comes from the reply itself.
					String login_id = userObj.isNull("login_id") ? "" : userObj.getString("login_id");
					// No password is known here, so it is ""; mode is set to "2", and the
					// remaining time and is_first are left empty.
					User users = new User(id, code, "", image, userName, gender, phone_number, birthday, role, is_vip, login_id, "2","", "");
					users.setIsok(true);
					msg.what = Config.JSON_EXACT;
					msg.obj = users;
				} else {
					//登录失败
					msg.what = Config.JSON_EXACT;
					// Every non-"T" status lands here, repeat_login included, so this class never
					// sends REPEAT_LOGIN.
					User users = new User("", "", "", "", "", "", "", "", "", "", "", "", "", "");
					users.setTip(tip);
					users.setIsok(false);
					msg.obj = users;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				msg.what = Config.JSON_ERROR;
				msg.obj = Config.JSON_FAIL;
			}
		}
		mhandler.sendMessage(msg);
	}

	@Override
	public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
		mhandler.sendEmptyMessage(Config.CONNECT_ERROR);
	}
}
