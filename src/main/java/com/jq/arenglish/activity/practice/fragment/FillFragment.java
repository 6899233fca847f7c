/*
 * Runs a fill-in-the-blank question without audio. The cells in selects are laid out in a grid
 * sized to their total characters, and submit joins them and compares the result with the stored
 * answer. A cell still holding "_" blocks submission with a notice; otherwise popRight or popError
 * is shown.
 */
package com.jq.arenglish.activity.practice.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jq.arenglish.R;
import com.jq.arenglish.activity.practice.base.PracticeFragment;
import com.jq.arenglish.activity.practice.holder.FillWordAdapter;
import com.jq.arenglish.bean.Item;
import com.jq.arenglish.bean.Practice;
import com.jq.arenglish.utils.WLog;
import com.jq.arenglish.widget.MyGridView;
import com.jq.arenglish.widget.WToast;

public class FillFragment extends PracticeFragment {


    /**
     * Width per character column; this grid uses it unchanged, while FillAudioFragment adds 2.
     */
    public static int zhai = 40;
    /**
     * Caps the column count here and in FillAudioFragment, so long answers do not widen the grid
     * beyond 18 columns.
     */
    public static int max_width = 18;

    TextView tv_practice, tv_tip;

    MyGridView gv_select;

    FillWordAdapter adapter;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        if (mPractice != null) {
            gv_select = view.findViewById(R.id.gv_select);
            // For example, cells "do", "_" and "g" sum to 4 characters, giving 4 columns and a
            // width of 40 × 4 = 160; 25 characters would be capped to 18 columns and a width of
            // 720.
            int sum = 0;
            for (int i = 0; i < selects.size(); i++) {
                Item item = selects.get(i);
                sum += item.getWord().length();
            }
            if (sum > max_width) {
                sum = max_width;
            }
            gv_select.setNumColumns(sum);
            smg.RelativeLayoutParams(gv_select, (zhai * sum), 65, 0, 0, 0, 0);
            adapter = new FillWordAdapter(getActivity(), selects);
            gv_select.setAdapter(adapter);

            tv_tip = view.findViewById(R.id.tv_tip);
            tv_practice = view.findViewById(R.id.tv_practice);
            if (mPractice != null) {
                tv_practice.setText((mPosition + 1) + "、" + mPractice.getTitle());
            }
            tv_tip.setHint("");
            smg.RelativeLayoutParams(tv_tip, 0, 0, 60, 180, 0, 0);
            String title = mPractice == null ? "" : (mPractice.getTitle() + "");
            if (title.length() > TITLE_LENGTH) {
                smg.RelativeLayoutParams(tv_practice, 0, 0, TITLE_MARGIN, 0, 0, 0);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_fill;
    }

    @Override
    public void OnSubmit(Practice practice) {
        if (mPractice == null) {
            return;
        }
        StringBuilder answer = new StringBuilder();
        for (int i = 0; i < selects.size(); i++) {
            Item item = selects.get(i);
            // Submit stops at the first blank cell, so a partial answer is never judged.
            if (TextUtils.equals(item.getWord(), "_")) {
                WToast.show(getActivity(), "请完成题目后再提交");
                return;
            }
            answer.append(item.getWord());
        }
        WLog.printe(answer.toString().trim());

        // The joined, trimmed answer has its underscores removed and must equal the stored answer
        // exactly, including letter case.
        if (TextUtils.equals(mPractice.getAnswer(), answer.toString().trim().replace("_", ""))) {
            popRight();
        } else {
            popError(mPractice.getAnswer());
        }
    }
}
