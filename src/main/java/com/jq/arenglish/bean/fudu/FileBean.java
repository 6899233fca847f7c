/*
 * Describes one node of a file tree; the annotations mark which field serves as node id, parent
 * id, label, path and type, and the class exposes only a constructor that sets all five.
 */
package com.jq.arenglish.bean.fudu;

import com.jq.arenglish.threeview.TreeNodeId;
import com.jq.arenglish.threeview.TreeNodeLabel;
import com.jq.arenglish.threeview.TreeNodePath;
import com.jq.arenglish.threeview.TreeNodePid;
import com.jq.arenglish.threeview.TreeNodeType;

public class FileBean{
	@TreeNodeId
	private int _id;
	@TreeNodePid
	private int parentId;
	@TreeNodeLabel
	private String name;
	@TreeNodePath
	private String path;
	@TreeNodeType
	private String type;
	public FileBean(int _id, int parentId, String name,String path,String type) {
		super();
		this._id = _id;
		this.parentId = parentId;
		this.name = name;
		this.path=path;
		this.type=type;
	}
}
