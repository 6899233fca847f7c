/*
 * Shows one practice question as an image with a grid of answer options and checks the chosen
 * option on submit, like the audio variant but without playback. initView binds the views, wires
 * row clicks to the inherited selects list and picks the grid's column count from the first
 * option's type. OnSubmit compares the stored letter with the answer.
 */
package com.jq.arenglish.activity.practice.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jq.arenglish.R;
import com.jq.arenglish.activity.practice.base.PracticeFragment;
import com.jq.arenglish.activity.practice.holder.AnswerWordAdapter;
import com.jq.arenglish.bean.Item;
import com.jq.arenglish.bean.Practice;
import com.jq.arenglish.config.Config;
import com.jq.arenglish.utils.WLog;
import com.jq.arenglish.widget.MyGridView;
import com.jq.arenglish.widget.WToast;

/**
 * 选择图片
 */
public class SelectImgFragment extends PracticeFragment {

    MyGridView gv_select;
    AnswerWordAdapter adapter;

    ImageView imv_timu;
    TextView tv_practice;

    String selected = "";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_select_img;
    }

    @Override
    protected void initView(View view, Bundle SavedInstanceState) {
        if (mPractice == null) return;
        gv_select = (MyGridView) view.findViewById(R.id.gv_select);
        adapter = new AnswerWordAdapter(getActivity(), selects);
        gv_select.setAdapter(adapter);

        imv_timu = (ImageView) view.findViewById(R.id.imv_timu);
        tv_practice = (TextView) view.findViewById(R.id.tv_practice);
        if (mPractice != null)
            tv_practice.setText((mPosition + 1) + "、" + mPractice.getTitle());
        gv_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows sharing the clicked row's select letter stay selected, and selected
                // keeps that letter for OnSubmit.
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
        // Fills the parent, centred horizontally below imv_timu. It is applied to the grid only
        // for picture options.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.imv_timu);
        // Only the first option decides the layout, so a list mixing types follows its first item.
        // "图片" gives two columns, while "文字" and "" give one. Any other type leaves the column
        // count untouched, and an empty list skips this step.
        if (!mPractice.getList().isEmpty()) {
            Item item = mPractice.getList().get(0);
            if (item != null) {
                switch (item.getType()) {
                    case "文字":
                        gv_select.setNumColumns(1);
                        break;
                    case "图片":
                        gv_select.setLayoutParams(layoutParams);
                        gv_select.setNumColumns(2);
                        break;
                    case "":
                        gv_select.setNumColumns(1);
                        break;
                }
            }
        }
        smg.RelativeLayoutParams(imv_timu, 600, 300, 0, 0, 0, 0);

        // A null title becomes the four-character text null. Titles longer than TITLE_LENGTH get
        // TITLE_MARGIN.
        String word = mPractice == null ? "" : mPractice.getTitle() + "";
        WLog.printe(word.length() + "");
        if (word.length() > TITLE_LENGTH) {
            smg.RelativeLayoutParams(tv_practice, 0, 0, TITLE_MARGIN, 0, 0, 0);
        }
    }

    @Override
    public void OnSubmit(Practice practice) {
        String answer = practice.getAnswer();
        if (mPractice != null) {
            // An empty selected means no row was tapped, so a toast is shown and nothing is
            // scored.
            if (TextUtils.equals(selected, "")) {
                WToast.show(getActivity(), "请完成题目后再提交");
                return;
            }
            if (TextUtils.equals(selected, answer)) {
                popRight();
            } else popError(mPractice.getAnswer());
        }
    }

}
