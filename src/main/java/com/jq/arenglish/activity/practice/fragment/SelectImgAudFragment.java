/*
 * Shows one practice question as an image with an audio clip and a one-column list of answer
 * options, then checks the chosen option on submit. initView binds the views and click handlers.
 * lazyLoad registers the broadcast receiver and starts the audio service. onFragmentReceive turns
 * the service's AUDIO_INFO broadcasts into progress-bar and play-button updates. Row clicks change
 * selected flags in the inherited selects list that the adapter draws from, and store the clicked
 * letter in selected for OnSubmit.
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
import com.jq.arenglish.bean.Item;
import com.jq.arenglish.bean.Practice;
import com.jq.arenglish.config.Config;
import com.jq.arenglish.widget.MyGridView;
import com.jq.arenglish.widget.WToast;
import com.jq.arenglish.service.AudioService;

/**
 * 选择图片（音频题目）
 */
public class SelectImgAudFragment extends PracticeFragment {

    MyGridView gv_select;
    AnswerWordAdapter adapter;

    ImageView imv_timu;
    TextView tv_practice;

    ProgressBar progress;
    ImageView imv_switch;
    /**
     * Starts true to match the zanting2x icon set in initView. Each tap on imv_switch flips it
     * together with the icon and calls pauseAudio or startAudio.
     */
    boolean isPlay = true;
    /**
     * Holds the chosen option's letter. An empty value means nothing has been picked, and OnSubmit
     * rejects it.
     */
    String selected = "";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_select_img_aud;
    }

    @Override
    protected void initView(View view, Bundle SavedInstanceState) {
        // Without a practice nothing is bound, so every view field stays null.
        if (mPractice == null) return;
        gv_select = (MyGridView) view.findViewById(R.id.gv_select);
        gv_select.setNumColumns(1);
        adapter = new AnswerWordAdapter(getActivity(), selects);
        gv_select.setAdapter(adapter);

        imv_timu = (ImageView) view.findViewById(R.id.imv_timu);
        tv_practice = (TextView) view.findViewById(R.id.tv_practice);
        // Numbers the question from one: mPosition 0 with title Apple shows 1、Apple.
        if (mPractice != null)
            tv_practice.setText((mPosition + 1) + "、" + mPractice.getTitle());

        progress = (ProgressBar) view.findViewById(R.id.progress);
        imv_switch = (ImageView) view.findViewById(R.id.imv_switch);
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
                                      }
        );
        gv_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks every row whose select letter equals the clicked row's and clears the
                // rest. With options A, B, C and a click on B, only B ends up selected.
                // notifyDataSetChanged then redraws the badges from those flags.
                Item tItem = selects.get(position);
                for (int i = 0; i < selects.size(); i++) {
                    Item item = selects.get(i);
                    if (TextUtils.equals(item.getSelect(), tItem.getSelect())) {
                        item.setSelected(true);
                    } else {
                        item.setSelected(false);
                    }
                }
                adapter.notifyDataSetChanged();
                selected = tItem.getSelect();
            }
        });
        Glide.with(getActivity()).load(Config.GetRelPhotoUrl(mPractice.getImg_url())).into(imv_timu);


        smg.RelativeLayoutParams(imv_timu, 600, 300, 0, 0, 0, 0);
        smg.RelativeLayoutParams(imv_switch, 87, 81, 0, 0, 0, 0);
        // Concatenating "" turns a null title into the four-character text null, so length() does
        // not throw. Titles longer than TITLE_LENGTH get TITLE_MARGIN.
        String word = mPractice == null ? "" : mPractice.getTitle() + "";
        if (word.length() > TITLE_LENGTH) {
            smg.RelativeLayoutParams(tv_practice, 0, 0, TITLE_MARGIN, 0, 0, 0);
        }
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        // The receiver is registered before startAudioService so the first AUDIO_INFO broadcast
        // reaches onFragmentReceive. That handler calls onLoadingEnd, closing the onLoading state
        // opened here.
        registerBoradcastReceiver();
        if (mListener != null)
            mListener.onLoading();
        startAudioService();
    }

    @Override
    public void onFragmentReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case AudioService.AUDIO_INFO:
                if (mListener != null)
                    mListener.onLoadingEnd();
                // Both extras default to 0 when absent. A position of -1000 sets isPlay to false,
                // shows kaishi2x and fills the bar to duration. Any other position sets max to
                // duration and progress to position, so duration 30000 with position 15000 draws
                // the bar half full.
                int max = intent.getIntExtra("duration", 0);
                int position = intent.getIntExtra("position", 0);
                if (position == -1000) {
                    isPlay = false;
                    if (imv_switch != null)
                        imv_switch.setBackgroundResource(R.mipmap.kaishi2x);
                    progress.setProgress(max);
                } else {
                    if (progress != null) {
                        progress.setMax(max);
                        progress.setProgress(position);
                    }
                }
                break;
        }
    }

    @Override
    public void OnSubmit(Practice practice) {
        if (mPractice != null) {
            if (TextUtils.equals(selected, "")) {
                WToast.show(getActivity(), "请完成题目后再提交");
                return;
            }
            // Audio is released only once a choice exists, so an empty submit leaves playback
            // running. The chosen letter is compared with the passed practice's answer, while
            // popError shows mPractice's answer.
            releaseAudio();
            if (TextUtils.equals(selected, practice.getAnswer())) {
                popRight();
            } else popError(mPractice.getAnswer());
        }
    }
}
