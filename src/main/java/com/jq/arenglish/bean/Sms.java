package com.jq.arenglish.bean;

/**
 * An SMS verification code the server sent: its id (code_id) and the code.
 */
public class Sms {
	private String id;
	private String code;

	/**
	 * id and code are stored as given; neither is checked or trimmed.
	 */
	public Sms(String id, String code) {
		super();
		this.id = id;
		this.code = code;
	}
	public String getId() {
		return id;
	}
	public String getCode() {
		return code;
	}
}
