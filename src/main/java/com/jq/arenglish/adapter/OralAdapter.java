/*
 * Feeds an ExpandableListView with oral-practice groups, each an OralBook whose OralUnit videos
 * are its children, and opens VideoPlayActivity when a child row is tapped. Counts and items are
 * read straight from the list given to the constructor, so the adapter shares that list with its
 * owner and shows edits to it after the view is told to refresh. Rows are recycled: each inflated
 * view keeps a holder in its tag, and the holder's constructor also sizes the row's parts through
 * the shared ScreenManager, so that sizing runs once per inflated view, not on every bind.
 */
package com.jq.arenglish.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jq.arenglish.R;
import com.jq.arenglish.activity.practice.VideoPlayActivity;
import com.jq.arenglish.bean.OralBook;
import com.jq.arenglish.bean.OralUnit;
import com.jq.arenglish.config.Config;
import com.jq.arenglish.config.ScreenManager;

import java.util.List;

/**
 * 口语：分组和其中的视频，点击视频播放
 */

public class OralAdapter extends BaseExpandableListAdapter {

    /**
     * Used both to inflate rows and to start the player activity.
     */
    private Context context;
    /**
     * Kept by reference rather than copied, so changes the caller makes to it show up after
     * notifyDataSetChanged.
     */
    private List<OralBook> list;
    /**
     * Built once from the context and used by both holders to size their views.
     */
    private ScreenManager smg;

    public OralAdapter(Context context, List<OralBook> list) {
        this.context = context;
        this.list = list;
        this.smg = new ScreenManager(context);
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // OralBook sets up its list as an empty ArrayList, so a group with no videos reports zero
        // children rather than failing.
        return list.get(groupPosition).getList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition).getList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is only the position inside the group, so the first child of every group gets 0;
        // hasStableIds returning false keeps the list from relying on these ids.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder = null;
        // A new row is inflated only when the list has none to recycle; otherwise the holder saved
        // in the tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_p_unit, null);
            holder = new GroupHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        OralBook book = (OralBook) getGroup(groupPosition);
        holder.tv_name.setText(book.getTitle());
        // Both branches set the arrow image and the title color, so a recycled row never keeps the
        // look of the group it showed before.
        if (isExpanded) {
            holder.imv_qianjin.setBackgroundResource(R.mipmap.die2x);
            holder.tv_name.setTextColor(Color.parseColor("#ff7743"));
        } else {
            holder.imv_qianjin.setBackgroundResource(R.mipmap.kai2x);
            holder.tv_name.setTextColor(Color.parseColor("#343434"));
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_p_practice, null);
            holder = new ChildHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        // Final so the anonymous listener below can capture the unit of this bind.
        final OralUnit unit = (OralUnit) getChild(groupPosition, childPosition);
        holder.tv_unit.setText(unit.getName());
        // A fresh listener is set on every bind, replacing the one from the row's earlier use, so
        // a recycled view always opens its current unit.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VideoPlayActivity.class);
                // The unit's video_url is passed through Config.getOralUrl, and the result goes
                // under the "path" key.
                intent.putExtra("path", Config.getOralUrl(unit.getVideo_url()));
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Taps reach the player through the listener set in getChildView, not through the list's
        // child-click callback.
        return false;
    }

    /**
     * Finds the title and arrow views once per inflated group row and applies fixed layout figures
     * through smg to rl_div, rl_book, imv_wenjian and the arrow.
     */
    class GroupHolder {
        private TextView tv_name;
        private ImageView imv_qianjin;

        public GroupHolder(View convertView) {
            tv_name = (TextView) convertView.findViewById(R.id.tv_bookname);
            imv_qianjin = (ImageView) convertView.findViewById(R.id.imv_qianjin);
            smg.LinearLayoutParams(convertView.findViewById(R.id.rl_div), 0, 22, 0, 0, 0, 0);
            smg.LinearLayoutParams(convertView.findViewById(R.id.rl_book), 0, 134, 0, 0, 0, 0);
            smg.RelativeLayoutParams(convertView.findViewById(R.id.imv_wenjian), 44, 41, 0, 35, 0, 0);
            smg.RelativeLayoutParams(imv_qianjin, 29, 16, 0, 0, 38, 0);
        }
    }

    /**
     * Finds the unit title once per inflated child row and sizes rl_unit and the title through
     * smg.
     */
    class ChildHolder {
        private TextView tv_unit;

        public ChildHolder(View convertView) {
            tv_unit = (TextView) convertView.findViewById(R.id.tv_unit);
            smg.RelativeLayoutParams(convertView.findViewById(R.id.rl_unit), 0, 134, 0, 0, 0, 0);
            smg.RelativeLayoutParams(tv_unit, 0, 0, 0, 64, 0, 0);
        }
    }
}
