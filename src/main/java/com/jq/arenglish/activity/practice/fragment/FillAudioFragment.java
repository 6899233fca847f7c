/*
 * Runs a fill-in-the-blank question with audio. The cells in selects are shown in a grid, a clip
 * is started through AudioService, and submit checks the filled cells against the stored answer.
 * lazyLoad registers the broadcast receiver, shows loading and starts the service.
 * onFragmentReceive then ends loading and drives the progress bar from AUDIO_INFO broadcasts. The
 * play button toggles pause and start, keeping isPlay in step with its icon, and a complete answer
 * releases the audio before popRight or popError.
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

import com.jq.arenglish.R;
import com.jq.arenglish.activity.practice.base.PracticeFragment;
import com.jq.arenglish.activity.practice.holder.FillWordAdapter;
import com.jq.arenglish.bean.Item;
import com.jq.arenglish.bean.Practice;
import com.jq.arenglish.utils.WLog;
import com.jq.arenglish.widget.MyGridView;
import com.jq.arenglish.widget.WToast;
import com.jq.arenglish.service.AudioService;

public class FillAudioFragment extends PracticeFragment {


    /**
     * Width per character column; this page adds 2 to it, giving 42 per column.
     */
    public static int zhai = 40;

    TextView tv_practice, tv_tip;

    MyGridView gv_select;

    FillWordAdapter adapter;

    ImageView imv_switch;

    ProgressBar progress;
    /**
     * Starts true, matching the icon set in initView; a stop broadcast sets it false so the next
     * tap calls startAudio.
     */
    boolean isPlay = true;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        if (mPractice != null) {
            gv_select = view.findViewById(R.id.gv_select);
            // Grid columns equal the total characters of all cells, capped at
            // FillFragment.max_width. For example, cells "c", "a" and "_" give 3 columns and a
            // width of (40 + 2) × 3 = 126.
            int sum = 0;
            for (int i = 0; i < selects.size(); i++) {
                Item item = selects.get(i);
                sum += item.getWord().length();
            }
            if (sum > FillFragment.max_width) {
                sum = FillFragment.max_width;
            }
            gv_select.setNumColumns(sum);
            smg.RelativeLayoutParams(gv_select, ((zhai + 2) * sum), 65, 0, 0, 0, 0);
            adapter = new FillWordAdapter(getActivity(), selects);
            gv_select.setAdapter(adapter);

            tv_tip = view.findViewById(R.id.tv_tip);
            tv_practice = view.findViewById(R.id.tv_practice);
            progress = view.findViewById(R.id.progress);
            imv_switch = view.findViewById(R.id.imv_switch);
            if (mPractice != null) {
                tv_practice.setText((mPosition + 1) + "、" + mPractice.getTitle());
            }
            imv_switch.setBackgroundResource(R.mipmap.zanting2x);
            imv_switch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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
            smg.RelativeLayoutParams(tv_tip, 0, 0, 60, 180, 0, 0);
            smg.RelativeLayoutParams(imv_switch, 87, 81, 0, 0, 0, 0);
            String title = mPractice == null ? "" : (mPractice.getTitle() + "");
            // Titles longer than TITLE_LENGTH get TITLE_MARGIN applied to tv_practice.
            if (title.length() > TITLE_LENGTH) {
                smg.RelativeLayoutParams(tv_practice, 0, 0, TITLE_MARGIN, 0, 0, 0);
            }
        }
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        // The receiver is registered before the service starts, so AUDIO_INFO broadcasts sent once
        // it runs are received.
        registerBoradcastReceiver();
        if (mListener != null) {
            mListener.onLoading();
        }
        startAudioService();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_fill_audio;
    }

    @Override
    public void OnSubmit(Practice practice) {
        if (mPractice == null) {
            return;
        }
        StringBuilder answer = new StringBuilder();
        for (int i = 0; i < selects.size(); i++) {
            Item item = selects.get(i);
            // A cell that is exactly "_" is still blank. Submit stops with a notice, the audio
            // keeps going and nothing is judged.
            if (TextUtils.equals(item.getWord(), "_")) {
                WToast.show(getActivity(), "请完成题目后再提交");
                return;
            }
            answer.append(item.getWord());
        }

        // Audio is released only once the answer is complete, just before it is judged.
        releaseAudio();
        WLog.printe(answer.toString().trim());

        // Cells are joined with no separator, trimmed and stripped of any remaining underscores,
        // then compared exactly and case-sensitively. For example, cells "c", "a", "t" match an
        // answer of "cat".
        if (TextUtils.equals(mPractice.getAnswer(), answer.toString().trim().replace("_", ""))) {
            popRight();
        } else {
            popError(mPractice.getAnswer());
        }
    }

    @Override
    public void onFragmentReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case AudioService.AUDIO_INFO://更新进度条
                if (mListener != null) {
                    mListener.onLoadingEnd();
                }
                int max = intent.getIntExtra("duration", 0);
                int position = intent.getIntExtra("position", 0);
                // A position of -1000 is handled as a stop: isPlay goes false, the start icon
                // returns and progress is set to the duration value against the max from earlier
                // updates. Views are null-checked because initView assigns them only when
                // mPractice is set.
                if (position == -1000) {
                    isPlay = false;
                    if (imv_switch != null) {
                        imv_switch.setBackgroundResource(R.mipmap.kaishi2x);
                    }
                    if (progress != null) {
                        progress.setProgress(max);
                    }
                } else {
                    if (progress != null) {
                        progress.setMax(max);
                        progress.setProgress(position);
                    }
                }
                break;
        }
    }
}
