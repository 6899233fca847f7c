/*
 * Shows a book's practice units as expandable groups, each with its UnitPractice entries as
 * children. Tapping a child starts one of two screens. An answered practice (is_answer equal to
 * "yes") goes to AnalysisActivity with a bundle from PracticeFragment.getBundle plus the result
 * counts, score and book title. Any other value starts PracticeActivity with the unit, practice
 * and title as extras. Row views keep their child views in holders stored as the view tag, and
 * each holder resizes its views through ScreenManager once, when it is created.
 */
package com.jq.arenglish.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jq.arenglish.R;
import com.jq.arenglish.activity.practice.AnalysisActivity;
import com.jq.arenglish.activity.practice.PracticeActivity;
import com.jq.arenglish.activity.practice.base.PracticeFragment;
import com.jq.arenglish.bean.PUnit;
import com.jq.arenglish.bean.UnitPractice;
import com.jq.arenglish.config.ScreenManager;
import com.jq.arenglish.utils.SPUtils;

import java.util.List;

/**
 * 课本中获取单元和练习
 */

public class PListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<PUnit> list;
    private String bookTitle;
    /**
     * Created from the context at construction and used by both holder types in fitScreen.
     */
    private ScreenManager smg;

    public PListAdapter(Context context, List<PUnit> list,String title) {
        this.context = context;
        this.list = list;
        this.smg=new ScreenManager(context);
        this.bookTitle=title;
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count is the size of that unit's own practice list.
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
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder=null;
        // A new row gets a holder stored as its tag; a recycled row reuses it and skips both the
        // view lookups and the resizing in fitScreen.
        if (convertView==null){
            convertView=LayoutInflater.from(context).inflate(R.layout.item_p_unit,null);
            holder=new GroupHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder=(GroupHolder)convertView.getTag();
        }
        PUnit unit=(PUnit)getGroup(groupPosition);
        holder.tv_unit_name.setText(unit.getUnit());
        // Icon and title colour are set in both branches so a recycled row drops its previous
        // state: orange text with one icon when expanded, dark grey with the other when collapsed.
        if (isExpanded){
            holder.imv_qianjin.setBackgroundResource(R.mipmap.die2x);
            holder.tv_unit_name.setTextColor(Color.parseColor("#ff7743"));
        }else{
            holder.imv_qianjin.setBackgroundResource(R.mipmap.kai2x);
            holder.tv_unit_name.setTextColor(Color.parseColor("#343434"));
        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder=null;
        if (convertView==null){
            convertView=LayoutInflater.from(context).inflate(R.layout.item_p_practice,null);
            holder=new ChildHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder=(ChildHolder)convertView.getTag();
        }
        final PUnit unit=(PUnit)getGroup(groupPosition);
        final UnitPractice unitPractice=(UnitPractice) getChild(groupPosition,childPosition);
        holder.tv_unit.setText(unitPractice.getName());
        // A fresh listener is attached on every bind because the captured unit and practice change
        // when the row is recycled for another position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.equals accepts null, so a practice with no is_answer value takes the
                // PracticeActivity path.
                if (TextUtils.equals(unitPractice.getIs_answer(),"yes")){
                    Intent intent = new Intent(context, AnalysisActivity.class);
                    Bundle bundle=PracticeFragment.getBundle(unit,unitPractice,false);
                    bundle.putString("exercises_num",unitPractice.getExercises_num());
                    bundle.putString("right_num",unitPractice.getRight_num());
                    bundle.putString("score",unitPractice.getScore());
                    bundle.putString("is_answer","yes");
                    bundle.putString("book_title",bookTitle);
                    // The whole bundle travels as a single extra under "complete", which the
                    // analysis screen must read under that key.
                    intent.putExtra("complete",bundle);
                    context.startActivity(intent);
                    // After the analysis screen is started, false is written under "compelete_key"
                    // and apply() persists it.
                    SPUtils spUtils=new SPUtils(context);
                    spUtils.put("compelete_key",false);
                    spUtils.apply();
                }else{
                    Intent intent=new Intent(context,PracticeActivity.class);
                    // Here unit and unitPractice go in as separate extras, unlike the single
                    // bundle used on the answered path.
                    intent.putExtra("unit",unit);
                    intent.putExtra("unitPractice",unitPractice);
                    intent.putExtra("book_title",bookTitle);
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false keeps the list's own child-click handling out, so taps go through the
        // listener set on each row in getChildView.
        return false;
    }

    class GroupHolder{
        private RelativeLayout rl_book;
        private TextView tv_unit_name;
        private ImageView imv_qianjin;
        private ImageView imv_wenjian;
        private RelativeLayout rl_div;
        public GroupHolder(View convertView) {
            rl_div=(RelativeLayout)convertView.findViewById(R.id.rl_div);
            rl_book=convertView.findViewById(R.id.rl_book);
            tv_unit_name=convertView.findViewById(R.id.tv_bookname);
            imv_qianjin=convertView.findViewById(R.id.imv_qianjin);
            imv_wenjian=convertView.findViewById(R.id.imv_wenjian);
            // Sizing runs only here, so it happens once per inflated group row and is kept when
            // the row is reused.
            fitScreen();
        }

        private void fitScreen() {
            smg.LinearLayoutParams(rl_div,0,22,0,0,0,0);
            smg.LinearLayoutParams(rl_book,0,134,0,0,0,0);
            smg.RelativeLayoutParams(imv_wenjian,44,41,0,35,0,0);
            smg.RelativeLayoutParams(imv_qianjin,29,16,0,0,38,0);
        }
    }
    class ChildHolder{
        private TextView tv_unit;
        private RelativeLayout rl_unit;

        public ChildHolder(View convertView) {
            rl_unit= (RelativeLayout) convertView.findViewById(R.id.rl_unit);
            tv_unit= (TextView) convertView.findViewById(R.id.tv_unit);
            // The same once-per-row sizing as in the group holder.
            fitScreen();
        }

        private void fitScreen() {
            smg.RelativeLayoutParams(rl_unit,0,134,0,0,0,0);
            smg.RelativeLayoutParams(tv_unit,0,0,0,64,0,0);
        }
    }
}
