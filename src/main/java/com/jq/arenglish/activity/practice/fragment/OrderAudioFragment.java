/*
 * Presents a word-ordering question with audio. The inherited selects words fill one grid, and an
 * equal number of empty answer slots fill a second. Tapping a select word moves it into the first
 * free slot and records the slot-to-word index in the inherited map; tapping a filled slot empties
 * it and frees that word again. lazyLoad starts the audio service, whose AUDIO_INFO broadcasts
 * update the progress bar and the toggle, and OnSubmit compares the slots, with spaces removed,
 * against the answer.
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

import com.jq.arenglish.R;
import com.jq.arenglish.activity.practice.base.PracticeFragment;
import com.jq.arenglish.activity.practice.holder.AnswerWordAdapter;
import com.jq.arenglish.activity.practice.holder.SelectWordAdapter;
import com.jq.arenglish.bean.Item;
import com.jq.arenglish.bean.Practice;
import com.jq.arenglish.widget.MyGridView;
import com.jq.arenglish.widget.WToast;
import com.jq.arenglish.service.AudioService;

public class OrderAudioFragment extends PracticeFragment {

    SelectWordAdapter adapter;

    AnswerWordAdapter answerWordAdapter;

    MyGridView gv_select;

    MyGridView gv_answer;

    TextView tv_practice;

    ProgressBar progress;

    ImageView imv_switch;

    /**
     * True from the start because audio begins in lazyLoad; it decides whether a toggle tap pauses
     * or resumes.
     */
    boolean isPlay = true;

    /**
     * Drops to OrderFragment.MIN_COLUMS once any select word is longer than one letter.
     */
    int max_colums = OrderFragment.MAX_COLUMS;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        if (mPractice == null) return;

        // One empty answer slot is added per select word, so answers and selects have equal size
        // and every word can be placed.
        for (int i = 0; i < selects.size(); i++) {

            Item item = new Item("", "", "", "");
            answers.add(item);
            // Checked only while still at the maximum, since one long word is enough to switch to
            // the narrower grid.
            if (max_colums == OrderFragment.MAX_COLUMS) {
                // The select word is checked, not the new empty slot.
                if (selects.get(i).getWord().replace(" ", "").trim().length() > 1) {
                    max_colums = OrderFragment.MIN_COLUMS;
                }
            }
        }

        // Columns are the word count capped by max_colums. "I", "am" and "here" give a cap of 4
        // because "am" is long, then min(3, 4) = 3; seven single letters give 5.
        double colums = selects.size();
        if (colums > max_colums) colums = max_colums;

        gv_select = view.findViewById(R.id.gv_select);
        gv_select.setNumColumns((int) colums);

        gv_answer = view.findViewById(R.id.gv_answer);
        // Both grids share one column count, so each answer slot sits in the same column as a
        // select word.
        gv_answer.setNumColumns((int) colums);

        adapter = new SelectWordAdapter(getActivity(), selects);
        answerWordAdapter = new AnswerWordAdapter(getActivity(), answers);

        gv_select.setAdapter(adapter);
        gv_answer.setAdapter(answerWordAdapter);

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

        gv_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Item select_item = selects.get(position);
                // A word already placed in a slot cannot be placed twice.
                if (select_item.isSelected()) {
                    WToast.show(getActivity(), "每个单词或字母只能使用一次");
                    return;
                }
                // The leftmost unselected slot takes the word; if every slot is full, the tap does
                // nothing.
                for (int i = 0; i < answers.size(); i++) {
                    Item item = answers.get(i);
                    if (!item.isSelected()) {
                        select_item.setSelected(true);
                        adapter.notifyDataSetChanged();
                        item.setSelected(true);
                        item.setWord(select_item.getWord());
                        answerWordAdapter.notifyDataSetChanged();

                        // Keys the slot index to the select position so that a later tap on the
                        // slot can free the right word.
                        OrderAudioFragment.this.map.put(i, position);
                        return;
                    }
                }
            }
        });

        gv_answer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Item item = answers.get(position);
                if (item == null) return;
                // Taps on empty slots are ignored.
                if (TextUtils.equals(item.getWord(), "")) return;
                item.setSelected(false);
                item.setWord("");
                answerWordAdapter.notifyDataSetChanged();
                // The map gives the select word placed in this slot; it is unmarked so it can be
                // chosen again.
                Integer p = map.get(position);
                if (p != null) {
                    Item select_item = selects.get(p);
                    if (select_item != null) {
                        select_item.setSelected(false);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });

        smg.RelativeLayoutParams(imv_switch, 87, 81, 0, 0, 0, 0);
        String title = "";
        if (mPractice == null) title = ""; else title = title + mPractice.getTitle();
        if (title.length() > TITLE_LENGTH) {
            smg.RelativeLayoutParams(tv_practice, 0, 0, TITLE_MARGIN, 0, 0, 0);
        }
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        registerBoradcastReceiver();
        if (mListener != null) mListener.onLoading();
        startAudioService();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order_audio;
    }

    @Override
    public void OnSubmit(Practice practice) {
        if (mPractice == null) return;
        StringBuilder builder = new StringBuilder();
        // An empty slot blocks submission with a toast and leaves the audio running.
        for (int i = 0; i < answers.size(); i++) {
            Item item = answers.get(i);
            if (TextUtils.equals(item.getWord(), "")) {
                WToast.show(getActivity(), "请完成题目后再提交");
                return;
            }
            builder.append(item.getWord());
        }
        releaseAudio();
        String r_answer = builder.toString().trim().replace(" ", "");
        String l_answer = mPractice.getAnswer().trim().replace(" ", "");
        if (TextUtils.equals(r_answer, l_answer)) {
            popRight();
        } else {
            popError(mPractice.getAnswer());
        }
    }

    @Override
    public void onFragmentReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (action) {

            case AudioService.AUDIO_INFO:
                if (mListener != null) mListener.onLoadingEnd();
                // Both extras default to 0 when absent.
                int duration = intent.getIntExtra("duration", 0);
                int position = intent.getIntExtra("position", 0);

                // position -1000 marks the end of playback
                if (position == -1000) {
                    isPlay = false;
                    if (imv_switch != null)
                        imv_switch.setBackgroundResource(R.mipmap.kaishi2x);
                    progress.setProgress(duration);
                } else {
                    if (progress != null) {
                        progress.setMax(duration);
                        progress.setProgress(position);
                    }
                }
                break;
        }
    }
}
