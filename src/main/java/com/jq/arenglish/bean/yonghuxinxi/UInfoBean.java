/*
 * Holds one user's profile values, all as strings: name, code, role value, remaining time, mobile
 * number, rogin and image URL. The only constructor takes all seven in declaration order, so no
 * empty instance can be made, and setters can replace any value later.
 */
package com.jq.arenglish.bean.yonghuxinxi;

public class UInfoBean {

	private String name;
	private String code;
	private String role_value;
	/**
	 * Kept as a string, so any arithmetic on the remaining time needs the caller to parse it
	 * first.
	 */
	private String remaining_time;
	private String mobile;
	private String rogin;
	private String imageUrl;
	public UInfoBean(String name, String code, String role_value,
			String remaining_time, String mobile, String rogin, String imageUrl) {
		super();
		this.name = name;
		this.code = code;
		this.role_value = role_value;
		this.remaining_time = remaining_time;
		this.mobile = mobile;
		this.rogin = rogin;
		this.imageUrl = imageUrl;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getRole_value() {
		return role_value;
	}
	public void setRole_value(String role_value) {
		this.role_value = role_value;
	}
	public String getRemaining_time() {
		return remaining_time;
	}
	public void setRemaining_time(String remaining_time) {
		this.remaining_time = remaining_time;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getRogin() {
		return rogin;
	}
	public void setRogin(String rogin) {
		this.rogin = rogin;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
