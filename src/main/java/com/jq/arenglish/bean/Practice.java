/*
 * Holds one practice question: id, title, type, media kind, image, audio and video URLs, the
 * correct answer and its score, plus its answer items and the right flag. Items are added through
 * getList(), and right starts false until setRight changes it. It is Serializable together with
 * its Item list, and only the id counts for equality and the hash.
 */
package com.jq.arenglish.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 练习题：一道题及其选项
 */
public class Practice implements Serializable {

	private String id;
	private String title;
	private String type;
	private String url_type;
	private String img_url;
	private String audio_url;
	private String video_url;
	private String answer;
	/**
	 * The answer and the score are kept as text; parse the score before adding it up.
	 */
	private String score;

	/**
	 * Returned by reference, so items added through getList() belong to this question.
	 */
	private List<Item> list = new ArrayList<>();
	/**
	 * 是否答对
	 */
	private boolean right;

	public Practice(String id, String title, String type, String url_type,
					String img_url, String audio_url, String video_url, String answer, String score) {
		super();
		this.id = id;
		this.title = title;
		this.type = type;
		this.url_type = url_type;
		this.img_url = img_url;
		this.audio_url = audio_url;
		this.video_url = video_url;
		this.answer = answer;
		this.score = score;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getUrl_type() {
		return url_type;
	}

	public String getImg_url() {
		return img_url;
	}

	public String getAudio_url() {
		return audio_url;
	}

	public String getAnswer() {
		return answer;
	}

	public String getScore() {
		return score;
	}

	public List<Item> getList() {
		return list;
	}

	public boolean isRight() {
		return right;
	}

	public void setRight(boolean right) {
		this.right = right;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Practice that = (Practice) o;

		// Only the id is compared, so two copies of a question with different items or right flags
		// are still equal.
		return id != null ? id.equals(that.id) : that.id == null;
	}

	@Override
	public int hashCode() {
		return id != null ? id.hashCode() : 0;
	}
}
