/*
 * Draws the rows of a tree list on top of TreeListViewAdapter, which turns the data into Node
 * objects and supplies mInflater. Rows are recycled through a tag-stored holder, and each bind
 * resets the icon's visibility and image from the node, so a reused row shows no stale state.
 */
package com.jq.arenglish.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jq.arenglish.R;
import com.jq.arenglish.threeview.Node;
import com.jq.arenglish.threeview.TreeListViewAdapter;

import java.util.List;

/**
 * The audio tree's rows (item_tree_node): an open/closed arrow for a node with children, then
 * its name.
 */
public class SimpleTreeAdapter<T> extends TreeListViewAdapter<T> {

    /**
     * Passes everything to TreeListViewAdapter; the two checked exceptions come from that
     * constructor and must be handled by the caller.
     */
    public SimpleTreeAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel)
            throws IllegalArgumentException, IllegalAccessException {
        super(mTree, context, datas, defaultExpandLevel);
    }

    @Override
    public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflating with the parent and false gives the row the list's layout params without
            // attaching it; the ListView adds it itself.
            convertView = mInflater.inflate(R.layout.item_tree_node, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.id_treenode_icon);
            viewHolder.label = (TextView) convertView.findViewById(R.id.id_treenode_label);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (node.isLeaf()) {
            // INVISIBLE rather than GONE keeps the icon's space, so leaf labels stay lined up with
            // the labels of parent nodes.
            viewHolder.icon.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.icon.setImageResource(node.isExpand() ? R.mipmap.die2x : R.mipmap.kai2x);
        }
        viewHolder.label.setText(node.getName());
        return convertView;
    }

    private final class ViewHolder {
        ImageView icon;
        TextView label;
    }
}
