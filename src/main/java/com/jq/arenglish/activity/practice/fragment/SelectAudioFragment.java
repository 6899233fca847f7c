/*
 * Runs a single-choice exercise with audio. Options from selects fill one grid, and tapping one
 * marks it and records its select string. initView builds the grid, the play/pause toggle and the
 * column layout. lazyLoad registers the broadcast receiver, shows the loading state and starts the
 * audio service, and onFragmentReceive updates the progress bar and play state from AUDIO_INFO
 * broadcasts. OnSubmit refuses an empty choice; otherwise it releases audio and judges the
 * recorded string against the answer.
 */
package com.jq.arenglish.activity.practice.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jq.arenglish.R;
import com.jq.arenglish.activity.practice.base.PracticeFragment;
import com.jq.arenglish.activity.practice.holder.AnswerWordAdapter;
import com.jq.arenglish.bean.Item;
import com.jq.arenglish.bean.Practice;
import com.jq.arenglish.widget.MyGridView;
import com.jq.arenglish.widget.WToast;
import com.jq.arenglish.service.AudioService;

public class SelectAudioFragment extends PracticeFragment {

    MyGridView gv_select;
    ImageView imv_switch;
    ProgressBar progress;
    TextView tv_practice;
    AnswerWordAdapter adapter;
    /**
     * Starts true to match the zanting2x icon set in initView. The toggle flips it, and a
     * broadcast with position -1000 forces it to false.
     */
    boolean isPlay = true;
    /**
     * An empty value means no option has been chosen, and OnSubmit uses this to block submission.
     * Each tap overwrites it with the tapped item's select string.
     */
    String selected = "";

    @Override
    protected int getLayoutId() {
        Log.i("Test2019","SelectAudioFragment_getLayoutId");
        return R.layout.fragment_select_audio;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        Log.i("Test2019","SelectAudioFragment_initView");
        if(mPractice !=null) {
            gv_select = view.findViewById(R.id.gv_select);
            adapter = new AnswerWordAdapter(getActivity(), selects);
            gv_select.setAdapter(adapter);
            tv_practice = view.findViewById(R.id.tv_practice);
            progress = view.findViewById(R.id.progress);
            imv_switch = view.findViewById(R.id.imv_switch);
            if (mPractice != null) {
                tv_practice.setText((mPosition + 1) + "、" + mPractice.getTitle());
            }

            imv_switch.setBackgroundResource(R.mipmap.zanting2x);
            imv_switch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isPlay) {
                        pauseAudio();
                        imv_switch.setBackgroundResource(R.mipmap.kaishi2x);
                        isPlay = false;
                    } else {
                        startAudio();
                        imv_switch.setBackgroundResource(R.mipmap.zanting2x);
                        isPlay = true;
                    }
                }
            });

            //添加点击事件 item 只有选择功能
            gv_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Every item whose select string equals the tapped one is marked selected and
                    // all others are cleared, so a new tap moves the mark. Items that share the
                    // same select string are marked together.
                    Item item = selects.get(position);
                    //只要选了一个item改变其他item状态 只有一个选择对状态
                    for (int i = 0; i < selects.size(); i++) {
                        Item item_1 = selects.get(i);
                        if (TextUtils.equals(item_1.getSelect(),item.getSelect())) {
                            item_1.setSelected(true);
                        }else{
                            item_1.setSelected(false);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    //赋值选择记录的字符串
                    selected = item.getSelect();
                }
            });

            //判断列数
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // These params are applied only to image options: the grid fills its parent, centred
            // horizontally and placed below imv_switch.
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.BELOW,R.id.imv_switch);
            //只获取第一个判断类型
            if(!mPractice.getList().isEmpty()){
                // Only the first item's type decides the layout. "" and "文字" give one column, "图片"
                // gives two columns using the params above, and any other type keeps the layout's
                // default. An empty list skips this step.
                Item item = mPractice.getList().get(0);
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

            //设置imv_switch的大小
            smg.RelativeLayoutParams(imv_switch, 87f, 81f, 0, 0, 0, 0);

        /****** 如果字符串过长  *****/
        String title = mPractice == null ? "" : (mPractice.getTitle() + "");
        // A title longer than TITLE_LENGTH makes smg re-lay out tv_practice with TITLE_MARGIN.
        if (title.length() > TITLE_LENGTH) {
            smg.RelativeLayoutParams(tv_practice, 0f, 0f, TITLE_MARGIN, 0, 0, 0);
        }
        Log.i("Test2019","SelectAudioFragment_initView");
    }

   }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        Log.i("Test2019","SelectAudioFragment_lazyLoad");
        // The receiver is registered before the service starts, so the AUDIO_INFO broadcast that
        // ends the loading indicator started by onLoading can be received.
        registerBoradcastReceiver();
        if (mListener != null) {
            mListener.onLoading();
        }
        startAudioService();
    }

    @Override
    public void OnSubmit(Practice practice) {
        if(mPractice !=null) {
            //判断 必须完成选择题 才可提交 设置一个记录选择字符（selected）
            if(TextUtils.equals(selected,"")){
                // With no option chosen, only a toast is shown and audio keeps playing.
                WToast.show(getActivity(),"请完成题目后再提交");
            }else{
                // Audio is released before judging. The comparison is exact, with no trimming or
                // space removal, against the answer of the passed practice.
                releaseAudio();
                //判断 selected 和 答案是否一致
                if(TextUtils.equals(selected,practice.getAnswer())){
                    //回答正确后续操作
                    popRight();
                }else{
                    popError(mPractice.getAnswer());
                }
            }
            Log.i("Test2019","SelectAudioFragment_OnSubmit");
        }
    }

    @Override
    public void onFragmentReceive(Context context, Intent intent) {
        String action = intent.getAction();

        switch (action) {
            case AudioService.AUDIO_INFO:
                //结束加载动画
                if (mListener != null) {
                    mListener.onLoadingEnd();
                }
                // Both extras default to 0 when missing. A position of -1000 clears isPlay, shows
                // kaishi2x and fills the bar to max. Any other position rescales the bar to the
                // duration and moves it to that position.
                int max = intent.getIntExtra("duration", 0);
                int position = intent.getIntExtra("position", 0);
                if (position == -1000) {
                    isPlay = false;
                    if (imv_switch != null) {
                        imv_switch.setBackgroundResource(R.mipmap.kaishi2x);
                    }
                    progress.setProgress(max);
                } else {
                    if (progress != null) {
                        progress.setMax(max);
                        progress.setProgress(position);
                    }
                }
                break;
        }
        Log.i("Test2019","SelectAudioFragment_onFragmentReceive");
    }
}
