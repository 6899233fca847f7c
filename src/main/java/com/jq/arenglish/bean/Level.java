package com.jq.arenglish.bean;

import android.text.TextUtils;

/**
 * One level of the get_role list: its name, the role code and the user type it belongs to.
 */
public class Level {
	private String title;
	private String role;
	private String type;

	public Level(String title, String role, String type) {
		super();
		this.title = title;
		this.role = role;
		this.type = type;
	}
	public String getTitle() {
		return title;
	}
	public String getRole() {
		return role;
	}
	public String getType() {
		return type;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Level)) {
			return false;
		}
		Level other = (Level) o;
		// All three fields must match. TextUtils.equals counts two nulls as equal.
		return TextUtils.equals(title, other.title) && TextUtils.equals(role, other.role)
				&& TextUtils.equals(type, other.type);
	}

	@Override
	public int hashCode() {
		// String.valueOf turns a null field into "null". The sum ignores which field holds which
		// value.
		return String.valueOf(title).hashCode() + String.valueOf(role).hashCode() + String.valueOf(type).hashCode();
	}
}
