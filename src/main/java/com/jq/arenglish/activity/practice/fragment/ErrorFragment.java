package com.jq.arenglish.activity.practice.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jq.arenglish.R;
import com.jq.arenglish.activity.practice.base.PracticeFragment;
import com.jq.arenglish.bean.Practice;

/**
 * Fallback page for a question type with no screen of its own; it shows the title and a notice, and
 * submitting moves on unanswered (to the next question, or to the score on the last one).
 */
public class ErrorFragment extends PracticeFragment {


    TextView tv_practice;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        if (mPractice != null) {
            tv_practice = view.findViewById(R.id.tv_practice);
            if (mPractice != null) {
                // Numbering starts at one, so position 0 is shown as "1、".
                tv_practice.setText((mPosition + 1) + "、" + mPractice.getTitle() + "\n该习题尚未适配");
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_error;
    }

    @Override
    public void OnSubmit(Practice practice) {
        if (mPosition + 1 < mList.size()) {
            if (mListener != null)
                mListener.onNext();
        } else {
            submit();
        }
    }
}
