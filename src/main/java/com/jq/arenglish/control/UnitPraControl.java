/*
 * Loads the units and their practice exercises for a book and merges them into a list owned by the
 * caller. get posts get_unit with the book, role and type, and adds user_id and login_id only for
 * a non-empty login id. onResponse parses info.list into PUnit objects, each filled by parseList
 * from its own nested list, and adds them to the shared list. The Handler message carries no obj,
 * so the receiver reads the list it passed to the constructor. Status repeat_login gives
 * REPEAT_LOGIN; other failures and bad JSON give JSON_ERROR.
 */
package com.jq.arenglish.control;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.jq.arenglish.bean.PBook;
import com.jq.arenglish.bean.PUnit;
import com.jq.arenglish.bean.UnitPractice;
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
 * 开始练习-附属的单元练习题
 * 
 * @Title: UnitPraControl.java   
 */
public class UnitPraControl extends StringCallback {

	private Handler handler;
	private Context context;
	private User mUser;
	/**
	 * The caller's list, changed in place by onResponse; it is not cleared between replies, so
	 * units missing from a reply stay in it.
	 */
	private List<PUnit> list;
	
	public UnitPraControl(Handler handler, Context context, List<PUnit> list) {
		this.handler = handler;
		this.context = context;
		this.list = list;
	}
	
	/**
	 * 获取单元练习列表
	 * @Title: get 
	 * @param activity
	 * @param user
	 * @param pBook
	 */
	public void get(Activity activity, User user, PBook pBook) {
		mUser = user;
		// With an empty login id, the request carries no user fields at all, only the book, role
		// and type.
		if (TextUtils.equals(user.getLogin_id(), "")) {
			//未登录
			OkHttpUtils
			.post("http://api.example:9700/webapi/app/getinfo.ashx?")
			// 添加当前的Tag
			.tag(activity)
			// 设置请求的参数
			.params("action", "get_unit")
			.params("book_id", pBook.getBook_id())
			.params("role_id", pBook.getRole_id())
			.params("type", pBook.getType())
			// 回调方法
			.execute(this);
		} else {
			OkHttpUtils
			.post("http://api.example:9700/webapi/app/getinfo.ashx?")
			// 添加当前的Tag
			.tag(activity)
			// 设置请求的参数
			.params("action", "get_unit")
			.params("user_id", user.getId())
			.params("login_id", user.getLogin_id())
			.params("book_id", pBook.getBook_id())
			.params("role_id", pBook.getRole_id())
			.params("type", pBook.getType())
			// 回调方法
			.execute(this);
		}
	}

	@Override
	public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
		Message msg = Message.obtain();
		if (!TextUtils.isEmpty(s)) {
			try{
				JSONObject JSON=new JSONObject(s);
				String status=JSON.getString("status");
				@SuppressWarnings("unused")
				String tip=JSON.getString("tip");
				// info must be an object for any status, or the reply becomes JSON_ERROR.
				JSONObject obj=JSON.getJSONObject("info");
				if(TextUtils.equals(status, "T")){
					//成功
					msg.what = Config.JSON_EXACT;
					// what is set before parsing; if parsing throws, the catch replaces it with
					// JSON_ERROR, but units already added stay in the list.
					parseBooks(obj);
				} else{
					if (TextUtils.equals(status, "repeat_login")) {
						msg.what = Config.REPEAT_LOGIN;
					} else{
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
	
	private void parseBooks(JSONObject obj) throws JSONException {
		JSONArray jbs = obj.getJSONArray("list");
		for (int j = 0; j < jbs.length(); j++) {
			JSONObject jbk = jbs.getJSONObject(j);
			String unit = jbk.isNull("unit") ? "" : jbk.getString("unit");
			PUnit bean = new PUnit(unit);
			parseList(bean, jbk);
			// contains and remove use PUnit's equals, so an equal unit already present is replaced
			// and moved to the end: with [u1, u2] and a reply holding u1, the list becomes [u2,
			// u1].
			if (list.contains(bean)) {
				list.remove(bean);
			}
			list.add(bean);
		}
	}
	
	private void parseList(PUnit un, JSONObject obj) throws JSONException {
		// Each unit's own "list" array is required; a unit without it aborts the whole parse.
		JSONArray jarray = obj.getJSONArray("list");
		for (int k = 0; k < jarray.length(); k++) {
			JSONObject jobj = jarray.getJSONObject(k);
			String id = jobj.isNull("id") ? "" : jobj.getString("id");
			String code = jobj.isNull("code") ? "" : jobj.getString("code");
			String is_answer = jobj.isNull("is_answer") ? "" : jobj.getString("is_answer");
			String exercises_num = jobj.isNull("exercises_num") ? "" : jobj.getString("exercises_num");
			String right_num = jobj.isNull("right_num") ? "" : jobj.getString("right_num");
			String score = jobj.isNull("score") ? "" : jobj.getString("score");
			// right_num is passed before exercises_num, the reverse of the order in which they are
			// read.
			UnitPractice bean = new UnitPractice(id, code, is_answer, right_num, exercises_num, score);
			un.getList().add(bean);
		}
	}
	
	@Override
	public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
		// Runs the base handling, then sends CONNECT_ERROR.
		super.onError(isFromCache, call, response, e);
		handler.sendEmptyMessage(Config.CONNECT_ERROR);
	}

}
