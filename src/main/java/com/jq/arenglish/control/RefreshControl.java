/*
 * Refreshes a user's profile from the server and reports the outcome to a Handler. get stores the
 * given User and posts a get_user_info request with this object as the callback, so the HTTP
 * library later calls onResponse or onError. onResponse builds a fresh User from the "info"
 * object, keeping the password, login id and mode of the stored User, and sends it with
 * JSON_EXACT. A repeat_login status maps to REPEAT_LOGIN, other statuses to a failed User, and
 * malformed JSON to JSON_ERROR. get must run first, because onResponse reads the stored User.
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

public class RefreshControl extends StringCallback {
	private Handler mhandler;
	/**
	 * Set by each get call; a second get before the first reply replaces it, so that reply is
	 * merged with the newer user.
	 */
	private User mUser;
	
	public RefreshControl(Handler handler) {
		mhandler = handler;
	}
	
	/**
	 * 刷新用户的信息
	 */
	public void get(Activity activity, User user) {
		mUser = user;
		// Only an exactly empty login id leaves login_id out of the request; user_id is sent
		// either way.
		if (TextUtils.equals(user.getLogin_id(), "")) {
			OkHttpUtils
					.post("http://api.example:9700/webapi/app/getinfo.ashx?")
					// 添加当前的Tag
					.tag(activity)
					// 设置请求的参数
					.params("action", "get_user_info")
					.params("user_id", user.getId())
					// 回调方法
					.execute(this);
		} else {
			OkHttpUtils
					.post("http://api.example:9700/webapi/app/getinfo.ashx?")
					// 添加当前的Tag
					.tag(activity)
					// 设置请求的参数
					.params("action", "get_user_info")
					.params("user_id", user.getId())
					.params("login_id", user.getLogin_id())
					// 回调方法
					.execute(this);
		}
	}
	
	@Override
	public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
		// If the body is empty, the message still goes out, with what 0 and no obj.
		Message msg = new Message();
		if (!TextUtils.isEmpty(s)) {
			try {
				JSONObject object = new JSONObject(s);
				// getString throws when any of status, tip or info is missing, which turns the
				// reply into JSON_ERROR.
				String status = object.getString("status");
				String tip = object.getString("tip");
				String info = object.getString("info");
				if (TextUtils.equals(status, "T")) {
					//成功
					JSONObject userObj = new JSONObject(info);
					// Each field becomes "" when its key is absent or JSON null.
					String id = userObj.isNull("id") ? "" : userObj.getString("id");
					String code = userObj.isNull("code") ? "" : userObj.getString("code");
					String image = userObj.isNull("image") ? "" : userObj.getString("image");
					String userName = userObj.isNull("name") ? "" : userObj.getString("name");
					String phone_number = userObj.isNull("mobile") ? "" : userObj.getString("mobile");
					String gender = userObj.isNull("sex") ? "" : userObj.getString("sex");
					String birthday = userObj.isNull("birthday") ? "" : userObj.getString("birthday");
					String role = userObj.isNull("role") ? "" : userObj.getString("role");
					String role_value = userObj.isNull("role_value") ? "" : userObj.getString("role_value");
					String is_vip = userObj.isNull("is_all") ? "" : userObj.getString("is_all");
					String remaining_time = userObj.isNull("remaining_time") ? "" : userObj.getString("remaining_time");
					String is_first = "1";
					// Password, login id and mode are taken from the stored user, not from the
					// reply; is_first is always "1".
					User users = new User(id, code, mUser.getPassword(), image, userName, gender, phone_number, birthday, role, is_vip, mUser.getLogin_id(), mUser.getMode(), remaining_time, is_first);
					users.setIsok(true);
					users.setRole_value(role_value);
					// Success and login failure share JSON_EXACT, so the handler must check isok
					// on the User.
					msg.what = Config.JSON_EXACT;
					msg.obj = users;
				} else {
					if (TextUtils.equals(status, "repeat_login")) {
						msg.what = Config.REPEAT_LOGIN;
					} else {
						//登录失败
						msg.what = Config.JSON_EXACT;
						User users = new User("", "", "", "", "", "", "", "", "", "", "", "", "", "");
						users.setTip(tip);
						users.setIsok(false);
						msg.obj = users;
					}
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
		// Carries no obj, unlike a parse error.
		mhandler.sendEmptyMessage(Config.CONNECT_ERROR);
	}
}
