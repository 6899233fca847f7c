package com.jq.arenglish.bean;

/**
 * The result of choosing a level (edit_user_info).
 */
public class Pick {
	/**
	 * Only setters. The values can't be read back through this class.
	 */
	private String status;
	private String tip;

	public void setStatus(String status) {
		this.status = status;
	}
	public void setTip(String tip) {
		this.tip = tip;
	}
}
