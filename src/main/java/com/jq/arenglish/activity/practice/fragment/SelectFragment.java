/*
 * Runs a single-choice exercise without audio. Options from selects fill one grid; a tap marks the
 * tapped option and stores its select string, and OnSubmit compares that string with the practice
 * answer. The grid's column count and placement are chosen from the type of the first item in the
 * practice list.
 */
package com.jq.arenglish.activity.practice.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jq.arenglish.R;
import com.jq.arenglish.activity.practice.base.PracticeFragment;
import com.jq.arenglish.activity.practice.holder.AnswerWordAdapter;
import com.jq.arenglish.bean.Item;
import com.jq.arenglish.bean.Practice;
import com.jq.arenglish.widget.MyGridView;
import com.jq.arenglish.widget.WToast;

public class SelectFragment extends PracticeFragment {
    MyGridView gv_select;
    TextView tv_practice;
    AnswerWordAdapter adapter;
    /**
     * Stays empty until an option is tapped. OnSubmit treats an empty value as unanswered and
     * shows a toast instead of judging.
     */
    String selected = "";
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_select;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        if(mPractice!=null){
            tv_practice=view.findViewById(R.id.tv_practice);
            if(mPractice!=null){
                tv_practice.setText((mPosition+1)+"、"+mPractice.getTitle());
            }

            gv_select=view.findViewById(R.id.gv_select);
            adapter=new AnswerWordAdapter(getActivity(),selects);
            gv_select.setAdapter(adapter);

            //添加点击事件 item 只有选择功能
            gv_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Marks every item whose select string equals the tapped one and clears the
                    // rest, so only the latest choice is shown selected. Two options with the same
                    // string would be marked together.
                    Item item = selects.get(position);
                    //只要选了一个item改变其他item状态 只有一个选择对状态
                    for (int i = 0; i < selects.size(); i++) {
                        Item item_1=selects.get(i);
                        if(TextUtils.equals(item_1.getSelect(),item.getSelect())){
                            item_1.setSelected(true);
                        }else{
                            item_1.setSelected(false);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    //赋值选择记录的字符串
                    selected=item.getSelect();
                }
            });

            //判断列数
            RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            // Used only for image options, making the grid fill its parent, centred horizontally
            // below tv_practice.
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.BELOW,R.id.tv_practice);
            //只获取第一个判断类型
            if(!mPractice.getList().isEmpty()){
                // Only the first item's type is checked. "" and "文字" give one column, "图片" gives
                // two columns with the params above, and any other type leaves the layout's
                // default. An empty list skips this step.
                Item item=mPractice.getList().get(0);
                if(item!=null){
                    switch (item.getType()){
                        case "":
                            //只有一列
                            gv_select.setNumColumns(1);
                            break;
                        case "文字":
                            gv_select.setNumColumns(1);
                            break;
                        case "图片":
                            gv_select.setLayoutParams(params);
                            //列数为 2
                            gv_select.setNumColumns(2);
                            break;
                    }
                }
            }

            //如果字符串过长
            String title=mPractice==null?"":(mPractice.getTitle()+"");
            // A title longer than TITLE_LENGTH makes smg re-lay out tv_practice with TITLE_MARGIN.
            if(title.length()>TITLE_LENGTH){
                smg.RelativeLayoutParams(tv_practice,0f,0f,TITLE_MARGIN,0,0,0);
            }
        }
    }

    @Override
    public void OnSubmit(Practice practice) {
        if(mPractice!=null){
            //判断 必须完成选择题 才可提交 设置一个记录选择字符（selected）
            if(TextUtils.equals(selected,"")){
                // An empty selection blocks judging and only shows a toast.
                WToast.show(getActivity(),"请完成题目后再提交");
            }else{
                //判断 selected 和 答案是否一致
                if(TextUtils.equals(selected,practice.getAnswer())){
                    //回答正确后续操作
                    popRight();
                }else{
                    // Reached when selected differs from the passed practice's answer. The
                    // comparison is exact, with no trimming or space removal, and popError shows
                    // the answer held in mPractice.
                    popError(mPractice.getAnswer());
                }
            }
        }
    }

}
