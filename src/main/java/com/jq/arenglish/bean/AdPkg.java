package com.jq.arenglish.bean;

/**
 * The front and after ad of one get_ad reply, handed from AdControl to AdService.
 */
public class AdPkg {
	private AdFront front;
	private AdAfter after;

	/**
	 * Both references are kept as given. Either may be whatever the caller passed.
	 */
	public AdPkg(AdFront front, AdAfter after) {
		super();
		this.front = front;
		this.after = after;
	}
	public AdFront getFront() {
		return front;
	}
	public AdAfter getAfter() {
		return after;
	}
}
