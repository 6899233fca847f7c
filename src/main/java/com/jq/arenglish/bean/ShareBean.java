package com.jq.arenglish.bean;

/**
 * A share page the server made: its picture, its page (html) and its text.
 */
public class ShareBean {
	private String picture;
	private String html;
	private String content;

	/**
	 * Values are stored as given, null included; nothing is checked.
	 */
	public ShareBean(String picture, String html, String content) {
		super();
		this.picture = picture;
		this.html = html;
		this.content = content;
	}
	public String getHtml() {
		return html;
	}
}
