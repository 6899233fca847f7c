/*
 * Keeps a user's profile as plain strings, filled by the fourteen-argument constructor in field
 * order. Among those fourteen fields only password and image can change afterwards; type,
 * role_value, tip and isok are filled later through their own setters. The class is Serializable,
 * so a User can be written out and read back whole.
 */
package com.jq.arenglish.bean;

import java.io.Serializable;

/**
 * The logged-in user as the server and UserSP hold it. type, role_value and tip start empty.
 */
public class User implements Serializable {
	/**
	 * Fixed at 1, so serialized data keeps matching this class while its fields stay compatible;
	 * changing it makes users serialized earlier fail to read back.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String code;
	private String password;
	private String image;
	private String name;
	private String sex;
	private String mobile;
	private String birthday;
	private String role;
	private String is_all;
	private String login_id;
	private String mode;
	private String remaining_time;
	private String is_first;
	private String type = "";
	private String role_value = "";
	private String tip = "";
	/**
	 * Has no initializer and is not set by the constructor, so it is false until setIsok is
	 * called.
	 */
	private boolean isok;

	/**
	 * Every parameter is a String, so swapping two arguments still compiles and silently stores a
	 * value in the wrong field.
	 */
	public User(String id, String code, String password, String image, String name, String sex, String mobile, String birthday, String role, String is_all, String login_id, String mode, String remaining_time, String is_first) {
		super();
		this.id = id;
		this.code = code;
		this.password = password;
		this.image = image;
		this.name = name;
		this.sex = sex;
		this.mobile = mobile;
		this.birthday = birthday;
		this.role = role;
		this.is_all = is_all;
		this.login_id = login_id;
		this.mode = mode;
		this.remaining_time = remaining_time;
		this.is_first = is_first;
	}
	public String getId() {
		return id;
	}
	public String getCode() {
		return code;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getImage() {
		return image;
	}
	public String getName() {
		return name;
	}
	public String getSex() {
		return sex;
	}
	public String getMobile() {
		return mobile;
	}
	public String getBirthday() {
		return birthday;
	}
	public String getRole() {
		return role;
	}
	public String getIs_all() {
		return is_all;
	}
	public String getLogin_id() {
		return login_id;
	}
	public String getMode() {
		return mode;
	}
	public String getRemaining_time() {
		return remaining_time;
	}
	public String getIs_first() {
		return is_first;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getRole_value() {
		return role_value;
	}
	public void setRole_value(String role_value) {
		this.role_value = role_value;
	}
	public String getTip() {
		return tip;
	}
	public void setTip(String tip) {
		this.tip = tip;
	}
	/**
	 * Returns the flag set through setIsok; a newly built User gives false.
	 */
	public boolean isok() {
		return isok;
	}
	public void setIsok(boolean isok) {
		this.isok = isok;
	}
}
