package com.jq.arenglish.bean.notifi;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * One notice of get_news. Two notices with the same id are equal, so a list holds each notice once.
 */
public class Notification implements Serializable {

	private String id;
	private String time;
	private String title;
	private String html;
	private String is_read;

	public Notification(String id, String time, String title, String html, String is_read) {
		this.id = id;
		this.time = time;
		this.title = title;
		this.html = html;
		this.is_read = is_read;
	}

	public String getTime() {
		return time;
	}

	public String getTitle() {
		return title;
	}

	public String getHtml() {
		return html;
	}

	public String getIs_read() {
		return is_read;
	}

	/**
	 * Only id counts; time, title, html and is_read are ignored, so a set keeps the first copy of
	 * a notice.
	 */
	@Override
	public boolean equals(Object o) {
		// TextUtils.equals treats two null ids as equal.
		return o instanceof Notification && TextUtils.equals(id, ((Notification) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
