/*
 * Uploads screenshots for sharing and passes the returned share data to a Handler. submit posts
 * get_wechat_share with the user id, login id and the image files, reordered by getFileList, and
 * registers this object as the callback. On status "T", onResponse turns the "info" object into a
 * ShareBean. Otherwise it sends JSON_ERROR with either the server tip or a fixed parse-error text.
 */
package com.jq.arenglish.control;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.jq.arenglish.bean.ShareBean;
import com.jq.arenglish.config.Config;
import com.tools.httputils.OkHttpUtils;
import com.tools.httputils.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享的请求
 * 
 * @Title: ShareControl.java   
 */
public class ShareControl extends StringCallback {

	private Handler handler;
	/**
	 * Used only as the request tag.
	 */
	private Context context;
	
	public ShareControl(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
	}
	
	/**提交截图图片
	 * 
	 * @Title: submit 
	 * @param user_id
	 * @param login_id
	 * @param avatar
	 * @param paths
	 */
	public void submit(String user_id, String login_id,
			String avatar, List<String> paths) {
		OkHttpUtils
		.post("http://api.example:9700/webapi/app/getinfo.ashx?")
		// 添加当前的Tag
		.tag(context)
		// 设置请求的参数
		.params("action", "get_wechat_share")
		.params("user_id", user_id)
		.params("login_id", login_id)
		.addFileParams("photos", getFileList(paths))
		// 回调方法
		.execute(this);
	}
	
	@Override
	public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
		// An empty body still sends the message, with what 0.
		Message msg = Message.obtain();
		if (!TextUtils.isEmpty(s)) {
			try{
				JSONObject JSON=new JSONObject(s);
				String status=JSON.getString("status");
				String tip = JSON.getString("tip");
				// info must be an object for any status, or the reply is treated as a parse error.
				JSONObject obj=JSON.getJSONObject("info");
				if(TextUtils.equals(status, "T")){
					//成功
					msg.what = Config.JSON_EXACT;
					msg.obj = parseBooks(obj);
				} else{
					msg.what = Config.JSON_ERROR;
					msg.obj = tip;
				}
			}catch(Exception e){
				e.printStackTrace();
				msg.what = Config.JSON_ERROR;
				msg.obj = "数据解析错误";
			}
		}
		handler.sendMessage(msg);
	}
	
	@Override
	public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
		super.onError(isFromCache, call, response, e);
		handler.sendEmptyMessage(Config.CONNECT_ERROR);
	}
	
	/**
	 * Maps picture to the image, html to the url and content to the text of the ShareBean; absent
	 * keys give "".
	 */
	private ShareBean parseBooks(JSONObject obj) throws JSONException {
		String image = obj.isNull("picture") ? "" : obj.getString("picture");
		String url = obj.isNull("html") ? "" : obj.getString("html");
		String content = obj.isNull("content") ? "" : obj.getString("content");
		return new ShareBean(image, url, content);
	}
	
	/**获取上传的参数图片文件参数
	 * 
	 * @Title: getFileList 
	 * @param paths
	 * @return
	 */
	public List<File> getFileList(List<String> paths) {
		// Changes the caller's list in place by moving the last path to the front, so [a, b, c]
		// becomes [c, a, b] and the files upload in that order. An empty list makes get(-1) throw
		// before any request is sent.
		String str = paths.get(paths.size() - 1);
		//把最后一张图片移到头部
		paths.remove(paths.size() - 1);
		paths.add(0, str);
		List<File> lists = new ArrayList<File>();
		for (int i = 0; i < paths.size(); i++) {
			// Each File only wraps a path; the files are not checked to exist here.
			File f = new File(paths.get(i));
			lists.add(f);
		}
		return lists;
	}

}
