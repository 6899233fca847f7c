/*
 * Collects the app's server addresses, status codes and message texts, together with static
 * helpers. The helpers turn relative server paths into full URLs, test network state, show toasts
 * and a forced-logout dialog, and delete files or whole folder trees. Every member is static, so
 * callers use the class without making instances. The URL helpers prefix paths with AR_IP, except
 * getDownloadUrl, which first looks for a host saved in UserSP.
 */
package com.jq.arenglish.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.jq.arenglish.MyApplication;
import com.jq.arenglish.widget.MyDiaBuilder;

import java.io.File;

public class Config {
	/**
	 * Ends with a question mark so request parameters can be appended straight after it.
	 */
	public static final String BAES_URL =
			"http://server.example:9700/webapi/jianqiao/getinfo.ashx?";// 正式

	public static final int aaa = 0X22B;
	public static final int Time = 1000;

	public static final int REPEAT_LOGIN = 255; // 后台做的,账户重复登录
	public static final int JSON_EXACT = 200; // 解析正常
	public static final int JSON_ERROR = 500; // 解析时出现异常
	public static final int CONNECT_ERROR = 504; // 请求失败
	public static final int NOMOREJSON = 505; // 数据加载完毕

	public static final int SHARE_EXACT = 506; // 分享成功
	public static final int SHARE_ERROE = 507; // 分享失败
	public static final int SHARE_CANCLE = 508; // 取消分享

	public static final String JSON_FAIL = "数据解析异常"; // 解析时出现异常
	public static final String JSON_SUCCESS = "数据解析成功"; // 解析成功
	public static final String CONNECT_FAIL = "服务器请求失败,请稍后再试"; // 请求失败
	public static final String NOMOREJSONDATA = "数据加载完成"; // 数据加载完毕

	public static final String REPEAT = "您的帐号在别处登陆"; // 账户重复登录
	public static final String PULLDOWNLABLE = "下拉刷新..."; // 下拉刷新的三个状态
	public static final String PULLDOWNRELEASELABLE = "正在刷新..."; // 下拉刷新的三个状态
	public static final String PULLDOWNREFRESHINGLABLE = "正在刷新..."; // 下拉刷新的三个状态
	public static final String PULLUPLABLE = "加载数据..."; // 上拉加载的三个状态
	public static final String PULLUPRELEASELABLE = "正在加载数据..."; // 上拉加载的三个状态
	public static final String PULLUPREFRESHINGLABLE = "正在加载..."; // 上拉加载的三个状态

	public static final String COMPELETE_KEY = "compelete_key"; // 存进去的key值
	public static final String AR_IP = "http://server.example:9700";// 正式

	public static final String YOUDAO = "http://fanyi.youdao.com/openapi.do?";// 有道翻译

	/**
	 * Only relative paths that start with upload get the host: /upload/a.jpg becomes AR_IP +
	 * /upload/a.jpg, and upload/a.jpg also gains a slash in between. Paths that already start with
	 * http, and any other relative path, are returned unchanged.
	 */
	public static final String GetRelPhotoUrl(String Path) {
		if (!Path.startsWith("http")) {
			if (Path.startsWith("/upload")) {
				Path = AR_IP + Path;
			} else if (Path.startsWith("upload")) {
				Path = AR_IP + "/" + Path;
			}
		}
		return Path;
	}

	/**
	 * Adds a leading slash when it is missing, so x.zip and /x.zip both give AR_IP + /x.zip.
	 */
	public static String getDownUrl(String url) {
		if (!url.startsWith("/")) {
			url = "/" + url;
		}
		return AR_IP + url;
	}

	/**
	 * Prefers the download host saved in UserSP and falls back to the fixed AR_IP when that is
	 * empty.
	 */
	public static String getDownloadUrl(Context context, String url) {
		if (!url.startsWith("/")) {
			url = "/" + url;
		}
		// The saved host is read again on every call, so a change stored in UserSP takes effect on
		// the next URL built.
		UserSP userSP = new UserSP(context);
		String download = userSP.getDownload();
		if (!TextUtils.isEmpty(download)) {
			url = download + url;
		} else {
			url = Config.AR_IP + url;

		}

		return url;
	}

	public static String getOralUrl(String url) {
		if (!url.startsWith("/")) {
			url = "/" + url;
		}
		return AR_IP + url;
	}

	/*
	 * 检查网络
	 */
	public static boolean checkNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns false when no connectivity service is available or when no network is active.
		if (cm != null) {
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			return netInfo != null && netInfo.isConnected();
		}
		return false;
	}

	/*
	 * 判断是否为wifi
	 */
	public static boolean isWifi(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// True only when an active network exists and is of Wi-Fi type; a connected mobile network
		// gives false.
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static final String tip = "请检查网络连接";

	public static void tipNet(Context context) {
		Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
	}

	private static final String unlogin = "您的帐号在已在别处登陆";

	public static void tipUnLogin(final Activity context, final MyApplication application) {
		// No dialog is shown for an activity that is finishing, since its window is going away.
		// The dialog cannot be cancelled, so the only way out is the confirm button, which calls
		// application.unLogin.
		if (!context.isFinishing()) {
			AlertDialog alertDialog = new MyDiaBuilder(context)
					.setMessage(unlogin).setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							application.unLogin(context);
						}
					}).create();
			alertDialog.show();
		}
	}

	/**
	 * Works like the version above but shows a message supplied by the caller instead of the fixed
	 * one.
	 */
	public static void tipUnLogin(final Activity context, final MyApplication application, String tip) {
		if (!context.isFinishing()) {
			AlertDialog alertDialog = new MyDiaBuilder(context)
					.setMessage(tip).setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							application.unLogin(context);
						}
					}).create();
			alertDialog.show();
		}
	}


	public static void deleteFile(File file) { // 这个方法可以递归的删除文件夹的内容。
		Log.i("ceshi", "deleteFile=" + file);
		if (file == null) {
			Log.e("Config.deleteFile", "File=null");
			return;
		}
		// Children are removed first because File.delete does not remove a non-empty directory.
		// listFiles returns null when the folder can't be read, and in that case only the delete
		// of the folder itself is attempted.
		if (file.exists()) {
			if (file.isDirectory()) {
				File[] sonFile = file.listFiles();
				if (sonFile != null) {
					for (File sf : sonFile) {
						deleteFile(sf);
					}
				}
			}
			file.delete();
		}

	}
}
