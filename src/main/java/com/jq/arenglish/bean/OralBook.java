/*
 * OralAdapter shows each OralBook as a group header with its title, and its OralUnit list as the
 * child rows. Equality and the hash use only the title, so two groups with the same title match
 * even if their video lists differ.
 */
package com.jq.arenglish.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 口语：一组视频
 */
public class OralBook {

	private String title;

	/**
	 * Starts empty and is returned by reference, so videos are added through getList().
	 */
	private List<OralUnit> list = new ArrayList<>();

	public OralBook(String title) {
		super();
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public List<OralUnit> getList() {
		return list;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		OralBook that = (OralBook) o;

		return title != null ? title.equals(that.title) : that.title == null;
	}

	@Override
	public int hashCode() {
		return title != null ? title.hashCode() : 0;
	}
}
