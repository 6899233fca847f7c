/*
 * Describes a practice textbook by book id, role id, type and title, and is Serializable so it can
 * travel through Java serialization. Equality uses only book_id and role_id, so the same book
 * under another role counts as a different book, while type and title are ignored.
 */
package com.jq.arenglish.bean;

import java.io.Serializable;

/**
 * 练习题的课本
 */
public class PBook implements Serializable {

	private String book_id;
	private String role_id;
	private String type;
	private String title;

	public PBook(String book_id, String role_id, String type, String title) {
		super();
		this.book_id = book_id;
		this.role_id = role_id;
		this.type = type;
		this.title = title;
	}

	public String getBook_id() {
		return book_id;
	}

	public String getRole_id() {
		return role_id;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		PBook that = (PBook) o;

		// Both ids are compared with nulls allowed: book "3" with role "1" equals book "3" with
		// role "1" even when the titles differ.
		if (book_id != null ? !book_id.equals(that.book_id) : that.book_id != null) return false;
		return role_id != null ? role_id.equals(that.role_id) : that.role_id == null;
	}

	@Override
	public int hashCode() {
		// The hash is 31 × hash(book_id) + hash(role_id), with 0 for a null field, built from the
		// same two fields equals checks.
		int result = book_id != null ? book_id.hashCode() : 0;
		result = 31 * result + (role_id != null ? role_id.hashCode() : 0);
		return result;
	}
}
