/*
 * Holds one answer choice of a practice question: select and title text, a type, the word, and a
 * selected flag changed through setSelected. It is Serializable because Practice, which keeps a
 * list of Item, is Serializable, and serializing a Practice needs its items to be serializable
 * too.
 */
package com.jq.arenglish.bean;

import java.io.Serializable;

/**
 * 练习题的一个选项（选择题的选项、填空题和排序题的单词）
 */
public class Item implements Serializable {

	private String select;
	private String title;
	/**
	 * ""、"文字" 或 "图片"
	 */
	private String type;
	private String word;
	/**
	 * The constructor does not set it, so every new item starts unselected.
	 */
	private boolean selected;

	public Item(String select, String title, String type, String word) {
		super();
		this.select = select;
		this.title = title;
		this.type = type;
		this.word = word;
	}

	public String getSelect() {
		return select;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
