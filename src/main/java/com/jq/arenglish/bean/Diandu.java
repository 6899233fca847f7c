/*
 * Stores one point-reading book for one user in the "diandu" table through ormlite, with a
 * generated int id, the book's store fields, local archive and unpacked paths, a ready flag, and
 * the version and net_version strings side by side. The download task has no @DatabaseField, so it
 * is never written and is null on every object ormlite loads. equals and hashCode both use only
 * sid and uid, which keeps them consistent in sets and maps.
 */
package com.jq.arenglish.bean;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tools.httputils.download.download.DownloadInfo;

/**
 * One point-reading book of one user, stored with ormlite. Two records are the same book when
 * sid and uid match, whatever their versions.
 */
@DatabaseTable(tableName = "diandu")
public class Diandu {
	/**
	 * Stays 0 until ormlite creates the row and fills in the generated value.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	/**
	 * The column names match the field names, so the annotation only makes them explicit.
	 */
	@DatabaseField(columnName = "sid")
	private String sid;
	@DatabaseField(columnName = "uid")
	private String uid;
	@DatabaseField
	private String name;
	@DatabaseField
	private String book_face;
	@DatabaseField
	private String book_zip_url;
	@DatabaseField
	private String book_zip_size;
	@DatabaseField
	private String zip_path;
	@DatabaseField
	private String unzip_path;
	@DatabaseField
	private boolean ready;
	@DatabaseField
	private String version;
	@DatabaseField
	private String net_version;
	// 下载任务,不入库
	private DownloadInfo downloadInfo;

	/**
	 * ormlite needs this no-argument constructor to build objects when it reads rows.
	 */
	public Diandu() {
	}

	/**
	 * Leaves id at 0 so ormlite generates it on insert, and leaves downloadInfo null.
	 */
	public Diandu(String sid, String uid, String name, String book_face,
			String book_zip_url, String book_zip_size, String zip_path,
			String unzip_path, boolean ready, String version, String net_version) {
		this.sid = sid;
		this.uid = uid;
		this.name = name;
		this.book_face = book_face;
		this.book_zip_url = book_zip_url;
		this.book_zip_size = book_zip_size;
		this.zip_path = zip_path;
		this.unzip_path = unzip_path;
		this.ready = ready;
		this.version = version;
		this.net_version = net_version;
	}

	public String getSid() {
		return sid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getBook_face() {
		return book_face;
	}
	public void setBook_face(String book_face) {
		this.book_face = book_face;
	}
	public String getBook_zip_url() {
		return book_zip_url;
	}
	public String getBook_zip_size() {
		return book_zip_size;
	}
	public String getZip_path() {
		return zip_path;
	}
	public String getUnzip_path() {
		return unzip_path;
	}
	public boolean isReady() {
		return ready;
	}
	public void setReady(boolean ready) {
		this.ready = ready;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getNet_version() {
		return net_version;
	}
	public void setNet_version(String net_version) {
		this.net_version = net_version;
	}
	public DownloadInfo getDownloadInfo() {
		return downloadInfo;
	}
	public void setDownloadInfo(DownloadInfo downloadInfo) {
		this.downloadInfo = downloadInfo;
	}

	@Override
	public boolean equals(Object o) {
		// instanceof is false for null, so equals(null) returns false without a separate check.
		if (!(o instanceof Diandu)) {
			return false;
		}
		Diandu other = (Diandu) o;
		return TextUtils.equals(sid, other.sid) && TextUtils.equals(uid, other.uid);
	}

	@Override
	public int hashCode() {
		// Joining with "/" hashes the same pair that equals compares; a null field turns into the
		// text "null". For example, sid "5" and uid "9" hash as "5/9".
		return (sid + "/" + uid).hashCode();
	}
}
