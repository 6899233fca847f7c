package com.jq.arenglish.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All instances share one preferences file. Puts are staged and written together by apply().
 */
public class SPUtils {
	public static final String FILE_NAME = "share_data";
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	public SPUtils(Context context) {
		sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	public void put(String key, Object object) {
		if (object instanceof String) {
			editor.putString(key, (String) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else if (object == null) {
			editor.remove(key);
		} else {
			editor.putString(key, object.toString());
		}
	}

	/**
	 * Returns the stored value in the type of the default.
	 */
	public Object get(String key, Object defaultObject) {
		if (defaultObject instanceof String) {
			return sp.getString(key, (String) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		}
		return null;
	}

	public void clear() {
		editor.clear();
	}

	public void apply() {
		editor.apply();
	}
}
