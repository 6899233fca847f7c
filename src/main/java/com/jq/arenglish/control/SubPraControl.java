/*
 * Submits a self-test result and reports the server's answer through a Handler. get posts
 * user_exercises with the exercise id, question count, correct count and score, and adds login_id
 * only for a non-empty login id. onResponse sends the "info" string with JSON_EXACT on status "T"
 * and REPEAT_LOGIN for repeat_login. Any other status gets JSON_EXACT with no obj.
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

/**课时自测-提交的请求
 * 
 * @Title: SubPraControl.java   
 */
public class SubPraControl extends StringCallback {

	private Handler mhandler;
	private User mUser;
	
	public SubPraControl(Handler h) {
		this.mhandler =h;
	}
	
	/**课时自测-提交
	 * 
	 * @Title: get 
	 * @param activity
	 * @param user
	 * @param exercises_id 练习题id
	 * @param exercises_num 自测题总数
	 * @param right_num 正确的总数
	 * @param score 分数
	 */
	public void get(Activity activity, User user, String exercises_id, String exercises_num, 
			String right_num, String score) {
		mUser = user;
		// An empty login id leaves login_id out; user_id and the result fields are sent either
		// way.
		if (TextUtils.equals(user.getLogin_id(), "")) {
			//未登录
			OkHttpUtils
			.post("http://api.example:9700/webapi/app/getinfo.ashx?")
			// 添加当前的Tag
			.tag(activity)
			// 设置请求的参数
			.params("action", "user_exercises")
			.params("user_id", user.getId())
			.params("exercises_id", exercises_id)
			.params("exercises_num", exercises_num)
			.params("right_num", right_num)
			.params("score", score)
			// 回调方法
			.execute(this);
		} else {
			OkHttpUtils
			.post("http://api.example:9700/webapi/app/getinfo.ashx?")
			// 添加当前的Tag
			.tag(activity)
			// 设置请求的参数
			.params("action", "user_exercises")
			.params("user_id", user.getId())
			.params("login_id", user.getLogin_id())
			.params("exercises_id", exercises_id)
			.params("exercises_num", exercises_num)
			.params("right_num", right_num)
			.params("score", score)
			// 回调方法
			.execute(this);
		}
	}

	@Override
	public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
		// An empty body sends what 0 and no obj.
		Message msg = new Message();
		if (!TextUtils.isEmpty(s)) {
			try {
				JSONObject object = new JSONObject(s);
				// status, tip and info are all required; any missing key turns the reply into
				// JSON_ERROR with JSON_FAIL.
				String status = object.getString("status");
				@SuppressWarnings("unused")
				String tip = object.getString("tip");
				String info = object.getString("info");
				if (TextUtils.equals(status, "T")) {
					msg.what = Config.JSON_EXACT;
					// The raw info string is passed on unparsed.
					msg.obj = info;
				} else {
					if (TextUtils.equals(status, "repeat_login")) {
						msg.what = Config.REPEAT_LOGIN;
					} else {
						// Failure also uses JSON_EXACT, but obj stays null, which is what sets it
						// apart from a success.
						msg.what = Config.JSON_EXACT;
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
		// A network failure sends CONNECT_ERROR with no obj.
		mhandler.sendEmptyMessage(Config.CONNECT_ERROR);
	}

}
