/*
 * Models one practice unit: an id, a display name, a list of Practice items and four progress
 * values (is_answer, exercises_num, right_num, score) held as strings. Each constructor fills a
 * different subset of these, and setters can change any of them later. Equality and hashing look
 * only at id, so units with the same id match in sets, maps and list lookups even when their names
 * or lists differ.
 */
package com.jq.arenglish.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UnitPractice implements Serializable {

	private String id;
	
	private String name;
	
	/**
	 * Starts as an empty list, so units built without a list return a non-null list until setList
	 * or the list constructor puts in the caller's own list.
	 */
	private List<Practice> list=new ArrayList<>();

	String is_answer,exercises_num,right_num,score;
	
	public UnitPractice(String name) {
		super();
		this.name = name;
	}

	public UnitPractice(String id, String name) {
		super();
		this.id = id;
		this.name = name;
	}
	
	/**
	 * The parameters take right_num before exercises_num, the reverse of the field declaration
	 * order, so callers must pass them in this order.
	 */
	public UnitPractice(String id, String name, String is_answer,
						String right_num, String exercises_num, String score) {
		super();
		this.id = id;
		this.name = name;
		this.is_answer = is_answer;
		this.right_num = right_num;
		this.exercises_num = exercises_num;
		this.score = score;
	}

	public UnitPractice(String id, String name, List<Practice> list) {
		super();
		this.id = id;
		this.name = name;
		this.list = list;
	}

	public String getIs_answer() {
		return is_answer;
	}

	public void setIs_answer(String is_answer) {
		this.is_answer = is_answer;
	}

	public String getExercises_num() {
		return exercises_num;
	}

	public void setExercises_num(String exercises_num) {
		this.exercises_num = exercises_num;
	}

	public String getRight_num() {
		return right_num;
	}

	public void setRight_num(String right_num) {
		this.right_num = right_num;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Practice> getList() {
		return list;
	}

	public void setList(List<Practice> list) {
		this.list = list;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		UnitPractice that = (UnitPractice) o;

		// Two units whose ids are both null count as equal.
		return id != null ? id.equals(that.id) : that.id == null;

	}

	@Override
	public int hashCode() {
		return id != null ? id.hashCode() : 0;
	}
}
