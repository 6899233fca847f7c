/*
 * Turns a list of annotated beans into a flat, indented list for a ListView. The constructor reads
 * each bean into a Node, links nodes by pId, orders them depth-first into mAllNodes and expands
 * the top levels. mNodes is recomputed from mAllNodes after every expand or collapse. Subclasses
 * only supply the row view; getView adds indentation by level.
 */
package com.jq.arenglish.threeview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A ListView adapter that shows beans as a tree. Each bean's fields marked @TreeNodeId,
 * @TreeNodePid, @TreeNodeLabel, @TreeNodePath and @TreeNodeType are read by reflection into a
 * Node; nodes are linked by id and pId. Levels below defaultExpandLevel start expanded. A tap on
 * a row expands or collapses it and is handed to the OnTreeNodeClickListener.
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter
{
	protected Context mContext;
	/** every node, in tree order */
	protected List<Node> mAllNodes;
	/** the nodes shown: roots and the children of expanded nodes */
	protected List<Node> mNodes;
	protected LayoutInflater mInflater;
	private OnTreeNodeClickListener onTreeNodeClickListener;

	public interface OnTreeNodeClickListener
	{
		void onClick(Node node, int position);
	}

	public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener)
	{
		this.onTreeNodeClickListener = onTreeNodeClickListener;
	}

	/**
	 * Reflection errors from reading the beans pass to the caller. The adapter also sets the
	 * ListView's item click listener, replacing any set before.
	 */
	public TreeListViewAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel)
			throws IllegalArgumentException, IllegalAccessException
	{
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mAllNodes = getSortedNodes(datas, defaultExpandLevel);
		mNodes = filterVisibleNode(mAllNodes);
		mTree.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// position indexes the visible list, which matches the rows the ListView shows.
				Node node = mNodes.get(position);
				expandOrCollapse(node);
				if (onTreeNodeClickListener != null)
				{
					onTreeNodeClickListener.onClick(node, position);
				}
			}
		});
	}

	public void expandOrCollapse(Node node)
	{
		// A leaf has nothing to show or hide, so the list is left alone; the click listener is
		// still called for it.
		if (!node.isLeaf())
		{
			node.setExpand(!node.isExpand());
			mNodes = filterVisibleNode(mAllNodes);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount()
	{
		return mNodes.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mNodes.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Node node = mNodes.get(position);
		convertView = getConvertView(node, position, convertView, parent);
		// 24 dp per level; for example, level 2 at density 2.0 gives 96 px of left padding.
		int indent = (int) (node.getLevel() * 24 * mContext.getResources().getDisplayMetrics().density);
		convertView.setPadding(indent, 3, 3, 3);
		return convertView;
	}

	public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);

	private List<Node> getSortedNodes(List<T> datas, int defaultExpandLevel) throws IllegalAccessException
	{
		List<Node> nodes = new ArrayList<Node>();
		for (T t : datas)
		{
			int id = 0, pId = 0;
			String name = null, path = null, type = null;
			// Only fields declared on the bean's own class are read. A missing annotation leaves
			// id or pId at 0 and the strings null, and the id and pId fields must be primitive
			// integers no wider than int for getInt.
			for (Field f : t.getClass().getDeclaredFields())
			{
				f.setAccessible(true);
				if (f.getAnnotation(TreeNodeId.class) != null)
					id = f.getInt(t);
				if (f.getAnnotation(TreeNodePid.class) != null)
					pId = f.getInt(t);
				if (f.getAnnotation(TreeNodeLabel.class) != null)
					name = (String) f.get(t);
				if (f.getAnnotation(TreeNodePath.class) != null)
					path = (String) f.get(t);
				if (f.getAnnotation(TreeNodeType.class) != null)
					type = (String) f.get(t);
			}
			nodes.add(new Node(id, pId, name, path, type));
		}
		// Compares every node with every other. A node becomes a child of each node whose id
		// equals its pId, its parent being the last one matched; a node whose pId matches no id
		// stays a root.
		for (Node n : nodes)
		{
			for (Node m : nodes)
			{
				if (m.getpId() == n.getId() && m != n)
				{
					n.getChildren().add(m);
					m.setParent(n);
				}
			}
		}
		List<Node> result = new ArrayList<Node>();
		for (Node n : nodes)
		{
			if (n.isRoot())
				addNode(result, n, defaultExpandLevel, 1);
		}
		return result;
	}

	private void addNode(List<Node> result, Node node, int defaultExpandLevel, int currentLevel)
	{
		result.add(node);
		// Roots count as level 1 here: defaultExpandLevel 1 expands only the roots so their
		// children show, and 0 expands nothing.
		if (defaultExpandLevel >= currentLevel)
			node.setExpand(true);
		for (Node child : node.getChildren())
		{
			addNode(result, child, defaultExpandLevel, currentLevel + 1);
		}
	}

	private List<Node> filterVisibleNode(List<Node> nodes)
	{
		List<Node> result = new ArrayList<Node>();
		for (Node n : nodes)
		{
			// collapsing cascades down, so an expanded parent has all its ancestors expanded
			if (n.isRoot() || n.isParentExpand())
				result.add(n);
		}
		return result;
	}
}
