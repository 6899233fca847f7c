/*
 * Holds the name shown on an oral child row and the video_url that OralAdapter passes through
 * Config.getOralUrl before playing.
 */
package com.jq.arenglish.bean;

/**
 * 口语：一个视频
 */
public class OralUnit {

	private String name;
	private String video_url;

	public OralUnit(String name, String video_url) {
		super();
		this.name = name;
		this.video_url = video_url;
	}

	public String getName() {
		return name;
	}

	public String getVideo_url() {
		return video_url;
	}
}
