/*
 * Carries the details of one app update: version name, numeric version code, two flag strings, a
 * file path and a remark. It can be filled through the full constructor, or field by field after
 * the no-argument constructor. toString prints all six fields under the label AppUpdateBean.
 */
package com.jq.arenglish.bean;

import java.io.Serializable;

public class UpDateBean implements Serializable {
	public UpDateBean(){}
	public UpDateBean(String ver, int ver_code, String is_up, String is_qzup,
			String file_path, String remark) {
		super();
		this.ver = ver;
		this.ver_code = ver_code;
		this.is_up = is_up;
		this.is_qzup = is_qzup;
		this.file_path = file_path;
		this.remark = remark;
	}

	/**
	 * Fixed so that serialized instances stay readable as long as the field set stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String ver;
	/**
	 * The only numeric field, so version codes can be compared as numbers.
	 */
	private int ver_code;
	private String is_up;
	private String is_qzup;
	private String file_path;
	private String remark;
	public String getVer() {
		return ver;
	}
	public void setVer(String ver) {
		this.ver = ver;
	}
	public int getVer_code() {
		return ver_code;
	}
	public void setVer_code(int ver_code) {
		this.ver_code = ver_code;
	}
	public String getIs_up() {
		return is_up;
	}
	public void setIs_up(String is_up) {
		this.is_up = is_up;
	}
	public String getIs_qzup() {
		return is_qzup;
	}
	public void setIs_qzup(String is_qzup) {
		this.is_qzup = is_qzup;
	}
	public String getFile_path() {
		return file_path;
	}
	public void setFile_path(String file_path) {
		this.file_path = file_path;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	@Override
	public String toString() {
		return "AppUpdateBean [ver=" + ver + ", ver_code=" + ver_code
				+ ", is_up=" + is_up + ", is_qzup=" + is_qzup + ", file_path="
				+ file_path + ", remark=" + remark + "]";
	}
	
}
