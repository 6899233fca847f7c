package com.jq.arenglish.bean;

/**
 * A store channel of get_category; tag is its call_name.
 */
public class ChannelBean {
	private String id;
	private String title;
	private String tag;
	private String sort_id;

	/**
	 * No getters. The fields are private and set only here.
	 */
	public ChannelBean(String id, String title, String tag, String sort_id) {
		super();
		this.id = id;
		this.title = title;
		this.tag = tag;
		this.sort_id = sort_id;
	}
}
