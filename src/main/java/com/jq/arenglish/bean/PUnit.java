/*
 * Holds a unit name together with its UnitPractice list. It is Serializable, which needs
 * UnitPractice to be Serializable as well whenever a PUnit with entries is serialized. Equality
 * and the hash use only the unit name.
 */
package com.jq.arenglish.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 课本中的一个单元及其练习
 */
public class PUnit implements Serializable {

	private String unit;

	/**
	 * Starts empty and is returned by reference, so practices are added through getList().
	 */
	private List<UnitPractice> list = new ArrayList<>();

	public PUnit(String unit) {
		super();
		this.unit = unit;
	}

	public String getUnit() {
		return unit;
	}

	public List<UnitPractice> getList() {
		return list;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		PUnit that = (PUnit) o;

		return unit != null ? unit.equals(that.unit) : that.unit == null;
	}

	@Override
	public int hashCode() {
		return unit != null ? unit.hashCode() : 0;
	}
}
