/*
 * Changes a password on the server and reports the result through a Handler. get posts
 * editPassword with the username and the old and new passwords. It adds the stored user's id and
 * login id only when that login id is non-empty. onResponse maps the status to JSON_EXACT,
 * REPEAT_LOGIN or JSON_ERROR and attaches the server tip.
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
 * 重设密码的请求
 * 
 * @Title: ResetPassWordControl.java   
 */
public class ResetPassWordControl extends StringCallback {

	private Handler mhandler;
	private User mUser;
	
	public ResetPassWordControl(Handler h, User user) {
		this.mhandler =h;
		// Only its id and login id are read, in get.
		mUser = user;
	}
	
	public void get(Activity activity, String username, String oldpwd, String newpwd) {
		// With an empty login id, neither user_id nor login_id is sent.
		if (TextUtils.equals(mUser.getLogin_id(), "")) {
			OkHttpUtils
					.post("http://api.example:9700/webapi/app/getinfo.ashx?")
					// 添加当前的Tag
					.tag(activity)
					// 设置请求的参数
					.params("action", "editPassword")
					.params("username", username)
					.params("oldpwd", oldpwd)
					.params("newpwd", newpwd)
					// 回调方法
					.execute(this);
		} else {
			OkHttpUtils
					.post("http://api.example:9700/webapi/app/getinfo.ashx?")
					// 添加当前的Tag
					.tag(activity)
					// 设置请求的参数
					.params("action", "editPassword")
					.params("username", username)
					.params("oldpwd", oldpwd)
					.params("newpwd", newpwd)
					.params("user_id", mUser.getId())
					.params("login_id", mUser.getLogin_id())
					// 回调方法
					.execute(this);
		}
	}

	@Override
	public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
		Message msg = new Message();
		if (!TextUtils.isEmpty(s)) {
			try {
				JSONObject object = new JSONObject(s);
				// A missing or null status or tip becomes "", so a reply without them yields
				// JSON_ERROR rather than an exception.
				String status = object.isNull("status") ? "" : object.getString("status");
				String tip = object.isNull("tip") ? "" : object.getString("tip");
				if (TextUtils.equals(status, "T")) {
					msg.what = Config.JSON_EXACT;
				} else {
					if (TextUtils.equals(status, "repeat_login")) {
						msg.what = Config.REPEAT_LOGIN;
					} else {
						msg.what = Config.JSON_ERROR;
					}
				}
				// The tip is attached for every status, success included, so the handler can show
				// the server text.
				msg.obj = tip;
			} catch (JSONException e) {
				e.printStackTrace();
				msg.what = Config.JSON_ERROR;
				// Only invalid JSON reaches here; obj is then JSON_FAIL instead of a tip.
				msg.obj = Config.JSON_FAIL;
			}
		}
		mhandler.sendMessage(msg);
	}

	@Override
	public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
		// No tip is available on a network failure, so only CONNECT_ERROR is sent.
		mhandler.sendEmptyMessage(Config.CONNECT_ERROR);
	}

}
