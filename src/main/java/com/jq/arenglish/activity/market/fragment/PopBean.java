/*
 * Holds one age group's id, name and sort id. Two objects are equal exactly when their ids are
 * equal.
 */
package com.jq.arenglish.activity.market.fragment;

import android.text.TextUtils;

/**
 * An age group of get_age.
 */
public class PopBean {
	private String id;
	private String name;
	private String sortId;

	public PopBean(String id, String name, String sortId) {
		super();
		this.id = id;
		this.name = name;
		this.sortId = sortId;
	}
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}

	/**
	 * Equal when the id is the same.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof PopBean && TextUtils.equals(id, ((PopBean) o).id);
	}

	@Override
	public int hashCode() {
		// String.valueOf turns a null id into the text "null". Two null ids, which equals treats
		// as the same, therefore also get the same hash.
		return String.valueOf(id).hashCode();
	}
}
