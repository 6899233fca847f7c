/*
 * Shows a fill-in-the-blank question with a picture and audio. initView loads the image, lays out
 * the inherited selects words in a grid through FillWordAdapter, and wires a play/pause toggle.
 * lazyLoad registers the broadcast receiver and starts the audio service; from then on AUDIO_INFO
 * broadcasts drive the progress bar and the toggle state. OnSubmit joins the selected words,
 * releases the audio once every blank is filled, and compares the result with the practice answer,
 * opening popRight or popError.
 */
package com.jq.arenglish.activity.practice.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jq.arenglish.R;
import com.jq.arenglish.activity.practice.base.PracticeFragment;
import com.jq.arenglish.activity.practice.holder.FillWordAdapter;
import com.jq.arenglish.bean.Item;
import com.jq.arenglish.bean.Practice;
import com.jq.arenglish.config.Config;
import com.jq.arenglish.utils.WLog;
import com.jq.arenglish.widget.MyGridView;
import com.jq.arenglish.widget.WToast;
import com.jq.arenglish.service.AudioService;

public class FillImgAudioFragment extends PracticeFragment {
    ImageView imv_switch;
    ProgressBar progress;

    TextView tv_practice;

    /**
     * Width of one grid column; the grid is zhai times the column count wide, so 5 columns give
     * 200.
     */
    public static int zhai = 40;

    MyGridView gv_select;

    FillWordAdapter adapter;

    ImageView imv_timu;

    /**
     * Starts true because lazyLoad starts the audio service at once; it decides whether the next
     * toggle tap pauses or resumes, and the end-of-playback broadcast sets it false.
     */
    boolean isPlay = true;
    TextView tv_tip;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Without a practice no view is looked up, so every view field stays null.
        if(mPractice == null)return;
        gv_select = view.findViewById(R.id.gv_select);
        imv_timu = view.findViewById(R.id.imv_timu);
        Glide.with(getActivity()).load(Config.GetRelPhotoUrl(mPractice.getImg_url())).into(imv_timu);
        // Column count is the total character count of all select words, not the number of items.
        // Words "c", "_" and "t" give 3 columns and a 120-wide grid, and the count is capped at
        // FillFragment.max_width.
        int sum = 0;
        for(int i=0;i<selects.size();i++){
            Item item = selects.get(i);
            int len = item.getWord().length();
            sum = sum + len;
        }
        if(sum>FillFragment.max_width)sum = FillFragment.max_width;
        gv_select.setNumColumns(sum);
        smg.RelativeLayoutParams(gv_select,zhai*sum,65,0,0,0,0);

        adapter = new FillWordAdapter(getActivity(),selects);
        gv_select.setAdapter(adapter);
        tv_tip = view.findViewById(R.id.tv_tip);
        tv_practice = view.findViewById(R.id.tv_practice);
        if(mPractice!=null) {
            // Numbered from one: position 0 with title "Apple" shows "1、Apple".
            tv_practice.setText((mPosition + 1) + "、" + mPractice.getTitle());
        }
        tv_tip.setHint("");
        progress = view.findViewById(R.id.progress);
        imv_switch = view.findViewById(R.id.imv_switch);
        imv_switch.setBackgroundResource(R.mipmap.zanting2x);

        imv_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon shows the next action: R.mipmap.kaishi2x after pausing,
                // R.mipmap.zanting2x while playing.
                if(isPlay){
                    pauseAudio();
                    imv_switch.setBackgroundResource(R.mipmap.kaishi2x);
                    isPlay = false;
                }else{
                    startAudio();
                    imv_switch.setBackgroundResource(R.mipmap.zanting2x);
                    isPlay = true;
                }
            }
        });

        smg.RelativeLayoutParams(tv_tip,0,0,60,180,0,0);
        smg.RelativeLayoutParams(imv_switch,87,81,0,0,0,0);
        smg.RelativeLayoutParams(imv_timu,600,300,0,0,0,0);
        String title = "";
        // Titles longer than TITLE_LENGTH get TITLE_MARGIN applied to the title view.
        if(mPractice == null)title = "";else title = title+mPractice.getTitle();
        if (title.length()>TITLE_LENGTH){
            smg.RelativeLayoutParams(tv_practice,0,0,TITLE_MARGIN,0,0,0);
        }
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        // Registering first lets AUDIO_INFO broadcasts from the service reach onFragmentReceive,
        // where the loading state begun by onLoading is ended.
        registerBoradcastReceiver();
        if(mListener!=null)mListener.onLoading();
        startAudioService();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_fill_img_audio;
    }

    @Override
    public void OnSubmit(Practice practice) {
        if(mPractice == null)return;
        StringBuilder builder1 = new StringBuilder();
        for(int i=0;i<selects.size();i++){
            Item item = selects.get(i);
            // A select word that is exactly "_" is an unfilled blank, so submission stops with a
            // toast and the audio keeps playing.
            if(TextUtils.equals(item.getWord(),"_")){
                WToast.show(getActivity(),"请完成题目后再提交");
                return;
            }
            builder1.append(item.getWord());
        }
        // Audio is released only once all blanks are filled, before the result popup opens.
        releaseAudio();
        WLog.printe(builder1.toString().trim());
        // The joined, trimmed words, with any leftover "_" removed, must equal the answer exactly:
        // "c", "a" and "t" give "cat".
        if(TextUtils.equals(mPractice.getAnswer(),builder1.toString().trim().replace("_","" ))){
            popRight();
        }else{
            popError(mPractice.getAnswer());
        }
    }


    @Override
    public void onFragmentReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (action){
            
            case AudioService.AUDIO_INFO:
                if(mListener!=null)mListener.onLoadingEnd();
                // Both extras default to 0 when absent.
                int duration = intent.getIntExtra("duration",0);
                int position = intent.getIntExtra("position",0);

                // position -1000 marks the end of playback
                if(position == -1000){
                    isPlay = false;
                    if(imv_switch!=null)imv_switch.setBackgroundResource(R.mipmap.kaishi2x);
                    progress.setProgress(duration);
                }else{
                    if(progress!=null) {
                        progress.setMax(duration);
                        progress.setProgress(position);
                    }
                }
                break;
        }
    }
}
