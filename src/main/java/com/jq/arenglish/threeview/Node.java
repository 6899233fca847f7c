package com.jq.arenglish.threeview;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the tree: the values read from a bean's TreeNode* fields, linked to its parent and
 * children by id and pId.
 */
public class Node
{
	private int id;
	/**
	 * Id of the parent; a node whose pId matches no other node's id is a root.
	 */
	private int pId;
	private String name;
	private String path;
	private String type;
	/**
	 * Starts collapsed.
	 */
	private boolean isExpand = false;
	private Node parent;
	private List<Node> children = new ArrayList<Node>();

	public Node(int id, int pId, String name, String path, String type)
	{
		this.id = id;
		this.pId = pId;
		this.name = name;
		this.path = path;
		this.type = type;
	}

	public int getId()
	{
		return id;
	}

	public int getpId()
	{
		return pId;
	}

	public String getName()
	{
		return name;
	}

	public String getPath()
	{
		return path;
	}

	public String getType()
	{
		return type;
	}

	public void setParent(Node parent)
	{
		this.parent = parent;
	}

	public List<Node> getChildren()
	{
		return children;
	}

	public boolean isRoot()
	{
		return parent == null;
	}

	public boolean isLeaf()
	{
		return children.size() == 0;
	}

	/** 0 for a root, one more for each level down */
	public int getLevel()
	{
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	public boolean isExpand()
	{
		return isExpand;
	}

	/** Collapsing a node collapses everything under it too. */
	public void setExpand(boolean isExpand)
	{
		// Only collapsing cascades; expanding shows the children as they were, collapsed after a
		// collapse.
		this.isExpand = isExpand;
		if (!isExpand)
		{
			for (Node child : children)
			{
				child.setExpand(false);
			}
		}
	}

	public boolean isParentExpand()
	{
		// A root has no parent and so counts as not under an expanded parent; callers test isRoot
		// first.
		return parent != null && parent.isExpand();
	}
}
