/*
 * Lists the candidate words of an ordering question from the list passed in, which is kept as
 * given rather than copied. Row views are reused through a ViewHolder stored in each view's tag. A
 * selected Item is drawn grey on light grey, any other in dark text on light orange. After an
 * Item's selected flag changes, the owner has to call notifyDataSetChanged so the rows repaint.
 */
package com.jq.arenglish.activity.practice.holder;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jq.arenglish.R;
import com.jq.arenglish.bean.Item;

import java.util.List;

/**
 * 排序题 待选单词 适配器：已放进答题框的单词显示为灰色
 */
public class SelectWordAdapter extends BaseAdapter {

    private Context context;
    private List<Item> selects;

    public SelectWordAdapter(Context context, List<Item> selects) {
        this.context = context;
        this.selects = selects;
    }

    @Override
    public int getCount() {
        return selects.size();
    }

    @Override
    public Object getItem(int position) {
        return selects.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The row id is simply the position.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A new row is inflated only when there is no view to reuse; its holder is saved in the
        // tag so findViewById runs once per row view.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_word, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Item item = selects.get(position);
        viewHolder.tv_word.setText(item.getWord());
        // Both branches set text and background colours, because a reused row still carries the
        // colours of the word it showed before.
        if (item.isSelected()) {
            viewHolder.tv_word.setTextColor(Color.parseColor("#bbbbbb"));
            viewHolder.tv_word.setBackgroundColor(Color.parseColor("#eeeeee"));
        } else {
            viewHolder.tv_word.setTextColor(Color.parseColor("#343434"));
            viewHolder.tv_word.setBackgroundColor(Color.parseColor("#ffe3d6"));
        }
        return convertView;
    }

    class ViewHolder {
        TextView tv_word;

        public ViewHolder(View itemView) {
            tv_word = (TextView) itemView.findViewById(R.id.tv_word);
        }
    }
}
