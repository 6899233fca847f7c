/*
 * Runs the picture-only version of the word-ordering exercise. Tiles from selects are tapped into
 * an equal number of blank answer slots, and tapping a filled slot clears it and frees its tile.
 * The inherited map links each filled slot index to the tile index that filled it, and both
 * adapters are notified after every change so the grids stay in step. OnSubmit requires every slot
 * to hold a word, then compares the joined words with the practice answer, ignoring spaces, and
 * calls popRight or popError.
 */
package com.jq.arenglish.activity.practice.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jq.arenglish.R;
import com.jq.arenglish.activity.practice.base.PracticeFragment;
import com.jq.arenglish.activity.practice.holder.AnswerWordAdapter;
import com.jq.arenglish.activity.practice.holder.SelectWordAdapter;
import com.jq.arenglish.bean.Item;
import com.jq.arenglish.bean.Practice;
import com.jq.arenglish.config.Config;
import com.jq.arenglish.widget.MyGridView;
import com.jq.arenglish.widget.WToast;

public class OrderImgFragment extends PracticeFragment {
    MyGridView gv_select,gv_answer;
    ImageView imv_timu;
    TextView tv_practice;
    SelectWordAdapter adapter;
    AnswerWordAdapter answerWordAdapter;
    /**
     * Drops to OrderFragment.MIN_COLUMS in initView once any tile holds more than one non-space
     * character.
     */
    int max_colums = OrderFragment.MAX_COLUMS;
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order_img;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        if(mPractice!=null){

            //初始化答题框
            for (int i=0;i<selects.size();i++){
                // One blank slot is created per tile, so answers has the same size as selects.
                // Tiles "b", "o", "o" and "k" keep MAX_COLUMS as the cap, while a single tile "go"
                // lowers it.
                Item item=new Item("","","","");
                answers.add(item);
                if(max_colums==OrderFragment.MAX_COLUMS){
                    if(selects.get(i).getWord().trim().replace(" ","").length()>1){
                        max_colums=OrderFragment.MIN_COLUMS;
                    }
                }
            }

            // Both grids share this column count, which is the tile count capped at max_colums.
            // For example, 4 tiles under a cap of 6 give 4 columns, and 9 tiles give 6.
            double colums=selects.size();
            if(colums>max_colums){
                colums=max_colums;
            }

            gv_select=view.findViewById(R.id.gv_select);
            gv_select.setNumColumns((int)colums);
            gv_answer=view.findViewById(R.id.gv_answer);
            gv_answer.setNumColumns((int)colums);

            adapter=new SelectWordAdapter(getActivity(),selects);
            answerWordAdapter=new AnswerWordAdapter(getActivity(),answers);
            gv_select.setAdapter(adapter);
            gv_answer.setAdapter(answerWordAdapter);


            imv_timu=view.findViewById(R.id.imv_timu);
            tv_practice=view.findViewById(R.id.tv_practice);
            if(mPractice!=null){
                tv_practice.setText((mPosition+1)+"、"+mPractice.getTitle());
            }

            Glide.with(getActivity()).load(Config.GetRelPhotoUrl(mPractice.getImg_url())).into(imv_timu);

            gv_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //点击了一个的item
                    Item select_item=selects.get(position);
                    // A tile already in use only triggers a toast. An unused tile goes into the
                    // first empty slot, and map.put(i, position) ties that slot to the tile. If
                    // there is no empty slot, the loop finishes without changing anything.
                    if(!select_item.isSelected()){
                        //判断答题区是否有空
                        for (int i=0;i<answers.size();i++){
                            Item item=answers.get(i);
                            if(!item.isSelected()){
                                select_item.setSelected(true);
                                adapter.notifyDataSetChanged();
                                //答题框赋值
                                item.setSelected(true);
                                item.setWord(select_item.getWord());
                                answerWordAdapter.notifyDataSetChanged();
                                //绑定关系
                                map.put(i,position);
                                break;
                            }
                        }
                    }else{
                        //提示已选
                        WToast.show(getActivity(),"每个单词或字母只能使用一次");
                    }
                }
            });

            gv_answer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //答题区被点击
                    Item item=answers.get(position);
                    // Taps on blank slots do nothing. A filled slot is emptied, and the tile
                    // recorded for it in map is marked unused so it can be placed again. The map
                    // entry remains until the slot is refilled.
                    if(item!=null&&!TextUtils.equals(item.getWord(),"")){
                        item.setSelected(false);
                        item.setWord("");
                        answerWordAdapter.notifyDataSetChanged();
                        //获取上一层选择下标
                        Integer p=map.get(position);
                        if(p!=null){
                            Item item_1=selects.get(p);
                            if(item_1!=null){
                                item_1.setSelected(false);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            });

            //设置imv_timu的大小
            smg.RelativeLayoutParams(imv_timu,600f,300f,0,0,0,0);

            //如果字符串过长
            String title=mPractice==null?"":(mPractice.getTitle()+"");
            if(title.length()>TITLE_LENGTH){
                smg.RelativeLayoutParams(tv_practice,0f,0f,TITLE_MARGIN,0,0,0);
            }

        }
    }

    @Override
    public void OnSubmit(Practice practice) {
        if(mPractice!=null){

            //判断答题区必须全部选中
            StringBuilder answer=new StringBuilder();
            // Returns with a toast at the first blank slot. Otherwise the slot words are
            // concatenated in order with no separator.
            for (int i=0;i<answers.size();i++){
                Item item=answers.get(i);
                if(TextUtils.equals(item.getWord(),"")){
                    WToast.show(getActivity(),"请完成题目后再提交");
                    return;
                }
                answer.append(item.getWord());
            }

            String r=answer.toString().trim().replace(" ","");
            String l=mPractice.getAnswer().trim().replace(" ","");
            if(TextUtils.equals(r,l)){
                //回答正确后续操作
                popRight();
            }else{
                popError(mPractice.getAnswer());
            }


        }
    }
}
