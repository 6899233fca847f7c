/*
 * Presents a word-ordering question without audio. The inherited selects words fill one grid, and
 * an equal number of empty answer slots fill another. Tapping a select word puts it in the first
 * free slot and stores the slot index and word position in the inherited map; tapping a filled
 * slot clears it and frees its word. OnSubmit requires every slot to be filled and compares the
 * joined words, with spaces removed, against the practice answer.
 */
package com.jq.arenglish.activity.practice.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jq.arenglish.R;
import com.jq.arenglish.activity.practice.base.PracticeFragment;
import com.jq.arenglish.activity.practice.holder.AnswerWordAdapter;
import com.jq.arenglish.activity.practice.holder.SelectWordAdapter;
import com.jq.arenglish.bean.Item;
import com.jq.arenglish.bean.Practice;
import com.jq.arenglish.widget.MyGridView;
import com.jq.arenglish.widget.WToast;

public class OrderFragment extends PracticeFragment {

    /**
     * Column cap used when every select word is a single character; OrderAudioFragment reuses both
     * caps.
     */
    public static final int MAX_COLUMS = 5;

    /**
     * Cap used once any select word has more than one non-space character.
     */
    public static final int MIN_COLUMS = 4;


    SelectWordAdapter adapter;

    AnswerWordAdapter answerWordAdapter;

    MyGridView gv_select;

    MyGridView gv_answer;

    TextView tv_practice;

    int max_colums = MAX_COLUMS;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        if (mPractice == null) return;

        // One empty slot per select word keeps answers the same size as selects.
        for (int i = 0; i < selects.size(); i++) {

            Item item = new Item("", "", "", "");
            answers.add(item);
            if (max_colums == MAX_COLUMS) {
                // The select word is tested, not the new empty slot.
                if (selects.get(i).getWord().replace(" ", "").trim().length() > 1) {
                    max_colums = MIN_COLUMS;
                }
            }
        }

        // Three words, one of them longer than a letter, give min(3, 4) = 3 columns; eight single
        // letters give 5.
        int colums = selects.size();
        if (colums > max_colums) colums = max_colums;

        gv_select = view.findViewById(R.id.gv_select);
        gv_answer = view.findViewById(R.id.gv_answer);

        gv_select.setNumColumns(colums);
        gv_answer.setNumColumns(colums);

        adapter = new SelectWordAdapter(getActivity(), selects);
        answerWordAdapter = new AnswerWordAdapter(getActivity(), answers);

        gv_select.setAdapter(adapter);
        gv_answer.setAdapter(answerWordAdapter);

        tv_practice = view.findViewById(R.id.tv_practice);

        if (mPractice != null) {
            tv_practice.setText((mPosition + 1) + "、" + mPractice.getTitle());
        }

        gv_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Item select_item = selects.get(position);
                // Each select word may sit in at most one slot.
                if (select_item.isSelected()) {
                    WToast.show(getActivity(), "每个单词或字母只能使用一次");
                    return;
                }

                // Fills the leftmost free slot; when all slots are full, the tap does nothing.
                for (int i = 0; i < answers.size(); i++) {
                    Item item = answers.get(i);
                    if (!item.isSelected()) {
                        select_item.setSelected(true);
                        adapter.notifyDataSetChanged();
                        item.setSelected(true);
                        item.setWord(select_item.getWord());
                        answerWordAdapter.notifyDataSetChanged();
                        // Remembers which select position the slot holds, so clearing the slot can
                        // release that word.
                        OrderFragment.this.map.put(i, position);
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
                // Tapping an empty slot does nothing.
                if (TextUtils.equals(item.getWord(), "")) return;
                item.setSelected(false);
                item.setWord("");
                answerWordAdapter.notifyDataSetChanged();
                // Unmarks the select word that filled this slot so it can be placed again.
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
        String title = "";
        if (mPractice == null) title = ""; else title = title + mPractice.getTitle();
        if (title.length() > TITLE_LENGTH) {
            smg.RelativeLayoutParams(tv_practice, 0, 0, TITLE_MARGIN, 0, 0, 0);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order;
    }

    @Override
    public void OnSubmit(Practice practice) {
        if (mPractice == null) return;
        StringBuilder builder = new StringBuilder();
        // Every slot must hold a word; otherwise a toast is shown and no check runs.
        for (int i = 0; i < answers.size(); i++) {
            Item item = answers.get(i);
            if (TextUtils.equals(item.getWord(), "")) {
                WToast.show(getActivity(), "请完成题目后再提交");
                return;
            }
            builder.append(item.getWord());
        }

        // Spaces are stripped on both sides before an exact compare, so "go", "home" and "go home"
        // both become "gohome".
        String r_answer = builder.toString().trim().replace(" ", "");
        String l_answer = mPractice.getAnswer().trim().replace(" ", "");
        if (TextUtils.equals(r_answer, l_answer)) {
            popRight();
        } else {
            popError(mPractice.getAnswer());
        }
    }
}
