package com.jq.arenglish.bean.fudu;

/**
 * An audio file name with its sort key (the part before the first space).
 */
public class Audio {
	private String unit;
	private String name;

	/**
	 * unit is the sort key supplied by the caller; it is not derived here.
	 */
	public Audio(String unit, String name) {
		this.unit = unit;
		this.name = name;
	}

	public String getUnit() {
		return unit;
	}

	public String getName() {
		return name;
	}
}
