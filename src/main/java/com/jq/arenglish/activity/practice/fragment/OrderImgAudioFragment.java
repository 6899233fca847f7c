/*
 * Runs a word-ordering exercise that shows a picture and plays audio. Tiles from selects are
 * tapped into an equal number of blank answer slots, and tapping a filled slot clears it and frees
 * its tile again. The inherited map ties each filled slot index to the tile index that filled it,
 * and both adapters are notified after each change so the two grids stay in step. initView builds
 * the grids and listeners, lazyLoad registers the receiver and starts the audio service, and
 * onFragmentReceive turns AUDIO_INFO broadcasts into progress and play-state updates. OnSubmit
 * joins the slot words and compares them with the practice answer, ignoring spaces.
 */
package com.jq.arenglish.activity.practice.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import com.jq.arenglish.service.AudioService;

public class OrderImgAudioFragment extends PracticeFragment {
    MyGridView gv_select,gv_answer;
    ImageView imv_switch,imv_timu;
    TextView tv_practice;
    ProgressBar progress;
    SelectWordAdapter adapter;
    AnswerWordAdapter answerWordAdapter;
    /**
     * Starts true to match the zanting2x icon set in initView. Each tap on imv_switch flips it,
     * and a broadcast with position -1000 forces it to false.
     */
    boolean isPlay = true;
    /**
     * Lowered in initView to OrderFragment.MIN_COLUMS as soon as one tile holds more than one
     * non-space character, so multi-letter tiles get fewer columns.
     */
    int max_colums = OrderFragment.MAX_COLUMS;
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order_img_audio;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
       if(mPractice!=null){

           //初始化答题框
           for (int i=0;i<selects.size();i++){
               // One blank slot is added per tile, so answers.size() equals selects.size() and a
               // full answer uses every tile. The same pass checks each word: "a" keeps the larger
               // cap, while "ab" or "a b" (which becomes "ab" once spaces are removed) switches to
               // the smaller one.
               Item item=new Item("","","","");
               answers.add(item);
               if(max_colums==OrderFragment.MAX_COLUMS){
                   if(selects.get(i).getWord().trim().replace(" ","").length()>1){
                       max_colums=OrderFragment.MIN_COLUMS;
                   }
               }
           }

           // The column count is the tile count capped at max_colums, and both grids share it. For
           // example, 3 tiles under a cap of 5 give 3 columns, and 8 tiles give 5.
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

           // The practice image path is passed through Config.GetRelPhotoUrl before Glide loads it
           // into imv_timu.
           Glide.with(getActivity()).load(Config.GetRelPhotoUrl(mPractice.getImg_url())).into(imv_timu);


           gv_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {
               @Override
               public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                   // Only an unused tile can be placed. Tapping a tile that is already in a slot
                   // only shows a toast saying each word or letter may be used once.
                   Item select_item=selects.get(position);
                   //点击了一个的item
                   if(!select_item.isSelected()){
                       //判断答题区是否有空
                       for (int i=0;i<answers.size();i++){
                           // Fills the first empty slot from the left, marks both the tile and the
                           // slot selected, and copies the word across. map.put(i, position)
                           // records the source tile. If every slot is full, the loop ends and
                           // nothing changes.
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
                    // Blank slots ignore taps. A filled slot is blanked, then the tile recorded
                    // for it in map is marked unused so it can be placed again. The map entry
                    // stays until the slot is refilled, when put overwrites it.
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

           progress=view.findViewById(R.id.progress);
           imv_switch=view.findViewById(R.id.imv_switch);

           tv_practice.setText((mPosition+1)+"、"+mPractice.getTitle());
           // Each tap either pauses or resumes audio, swapping the icon between kaishi2x and
           // zanting2x and keeping isPlay in step with it.
           imv_switch.setBackgroundResource(R.mipmap.zanting2x);
           imv_switch.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   if(isPlay){
                       pauseAudio();
                       imv_switch.setBackgroundResource(R.mipmap.kaishi2x);
                       isPlay=false;
                   }else{
                       startAudio();
                       imv_switch.setBackgroundResource(R.mipmap.zanting2x);
                       isPlay=true;
                   }
               }
           });

           //设置imv_switch和imv_timu的大小
           smg.RelativeLayoutParams(imv_switch,87f,81f,0,0,0,0);
           smg.RelativeLayoutParams(imv_timu,600f,300f,0,0,0,0);

           //如果字符串过长
           String title=mPractice==null?"":(mPractice.getTitle()+"");
           // A title longer than TITLE_LENGTH makes smg re-lay out tv_practice with TITLE_MARGIN.
           if(title.length()>TITLE_LENGTH){
               smg.RelativeLayoutParams(tv_practice,0f,0f,TITLE_MARGIN,0,0,0);
           }

       }
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        // The receiver is registered before the service starts, so the AUDIO_INFO broadcast that
        // ends the loading indicator started by onLoading can be received.
        registerBoradcastReceiver();
        if(mListener!=null){
            mListener.onLoading();
        }
        startAudioService();
    }

    @Override
    public void OnSubmit(Practice practice) {
        if(mPractice!=null){

            //判断答题区必须全部选中
            StringBuilder answer=new StringBuilder();
            // Submission stops at the first blank slot with a toast, before releaseAudio is
            // reached, so an incomplete answer keeps playback. Otherwise the words are
            // concatenated in slot order with no separator.
            for (int i=0;i<answers.size();i++){
                Item item=answers.get(i);
                if(TextUtils.equals(item.getWord(),"")){
                    WToast.show(getActivity(),"请完成题目后再提交");
                    return;
                }
                answer.append(item.getWord());
            }
            releaseAudio();
            if(TextUtils.equals(mPractice.getAnswer().trim().replace(" ",""),answer.toString().trim().replace(" ",""))){
                //回答正确后续操作
                popRight();

            }else{
                popError(mPractice.getAnswer());
            }
        }
    }

    @Override
    public void onFragmentReceive(Context context, Intent intent) {

        String action=intent.getAction();

        switch(action){
            case AudioService.AUDIO_INFO:
                //结束加载动画
                if(mListener!=null){
                    mListener.onLoadingEnd();
                }
                // Both extras default to 0 when missing. A position of -1000 clears isPlay, shows
                // kaishi2x and fills the bar to max. Any other position rescales the bar to the
                // duration and moves it to that position.
                int max=intent.getIntExtra("duration",0);
                int position=intent.getIntExtra("position",0);
                if(position==-1000){
                    isPlay=false;
                    if(imv_switch!=null){
                        imv_switch.setBackgroundResource(R.mipmap.kaishi2x);
                    }
                    progress.setProgress(max);
                }else{
                    if(progress!=null){
                        progress.setMax(max);
                        progress.setProgress(position);
                    }
                }
                break;
        }
    }


}
