package com.jq.arenglish.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class WLog {
	private static final String TAG = "WLog";

	public static void printe(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
