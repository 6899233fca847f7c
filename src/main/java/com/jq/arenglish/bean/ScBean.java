/*
 * Holds a store item with its id, image, name, code, price, shop_url, lable and category, though
 * only image, name and shop_url have getters. equals and hashCode use only the id, so the same
 * item fetched twice collapses into one entry in a set.
 */
package com.jq.arenglish.bean;

import android.text.TextUtils;

/**
 * A store item of get_source_list.
 */
public class ScBean {
	private String id;
	private String image;
	private String name;
	private String code;
	private String price;
	private String shop_url;
	private String lable;
	private String category;

	public ScBean(String id, String image, String name, String code, String price, String shop_url, String lable, String category) {
		super();
		this.id = id;
		this.image = image;
		this.name = name;
		this.code = code;
		this.price = price;
		this.shop_url = shop_url;
		this.lable = lable;
		this.category = category;
	}
	public String getImage() {
		return image;
	}
	public String getName() {
		return name;
	}
	public String getShop_url() {
		return shop_url;
	}

	/**
	 * Equal when the id is the same.
	 */
	@Override
	public boolean equals(Object o) {
		// instanceof rejects null, and TextUtils.equals lets two null ids match.
		return o instanceof ScBean && TextUtils.equals(id, ((ScBean) o).id);
	}

	@Override
	public int hashCode() {
		// A null id hashes as the text "null", which matches how equals treats two nulls.
		return String.valueOf(id).hashCode();
	}
}
