package com.jq.arenglish.bean.fudu;

/**
 * One row of the scanned audio tree (book, unit or part), as AudioFileManger builds it; the same
 * five values as FileBean, readable.
 */
public class FileListBean {
	private int _id;
	private int parentId;
	private String name;
	private String path;
	private String type;

	/**
	 * Values are stored unchecked, and with no setters a row never changes after construction.
	 */
	public FileListBean(int _id, int parentId, String name, String path, String type) {
		super();
		this._id = _id;
		this.parentId = parentId;
		this.name = name;
		this.path = path;
		this.type = type;
	}

	public int get_id() {
		return _id;
	}

	public int getParentId() {
		return parentId;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public String getType() {
		return type;
	}

	/**
	 * Null name, path or type print as null because of string concatenation.
	 */
	@Override
	public String toString() {
		return "FileListBean{_id=" + _id + ", parentId=" + parentId + ", name='" + name + "', path='" + path + "', type='" + type + "'}";
	}
}
