/*
 * Saves the raw level response JSON in shared preferences and rebuilds a list of Level objects
 * from it on demand. get parses the list only when status equals T. It takes each entry's title,
 * role and type, turning missing or null fields into empty strings, and skips entries already in
 * the list as judged by Level's equals.
 */
package com.jq.arenglish.config;

import android.content.Context;
import android.text.TextUtils;

import com.jq.arenglish.bean.Level;
import com.jq.arenglish.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LevelSP {
	private static final String LEVEL = "level";
	private static final String TYPE = "type";	
	private final SPUtils spUtils;
	 private Context context;

	public LevelSP(Context cxt) {
		this.context = cxt;
		spUtils = new SPUtils(cxt);
	}

	// 保存
	public void save(String level) {
		spUtils.put(LEVEL, level);
		spUtils.apply();
	}

	// 查找
	public List<Level> get() {
		String levels = spUtils.get(LEVEL, "").toString();
		List<Level> list = new ArrayList<>();
		if (!TextUtils.isEmpty(levels)) {
			JSONObject JSON;
			// A missing status, tip, info or list key throws JSONException, which is caught here,
			// so the method returns the levels read before the failure, or an empty list.
			try {
				JSON = new JSONObject(levels);
				String status = JSON.getString("status");
				JSON.getString("tip");
				JSONObject info = JSON.getJSONObject("info");
				if (TextUtils.equals(status, "T")) {
					JSONArray jsonArray=info.getJSONArray("list");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject=jsonArray.getJSONObject(i);

						String title=jsonObject.isNull("title")?"":jsonObject.getString("title");
						String role=jsonObject.isNull("role")?"":jsonObject.getString("role");
						String type=jsonObject.isNull(TYPE)?"":jsonObject.getString(TYPE);
						Level level=new Level(title,role,type);
						if (!list.contains(level)){
							list.add(level);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
}
