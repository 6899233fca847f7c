package com.jq.arenglish.bean;

/**
 * One item of the Zixun list: the server path of its image and its name.
 */
public class Zixun {

	private String img;
	private String name;

	/**
	 * Both values are stored as given, null included.
	 */
	public Zixun(String img, String name) {
		this.img = img;
		this.name = name;
	}

	public String getImg() {
		return img;
	}

	public String getName() {
		return name;
	}
}
