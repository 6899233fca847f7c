/*
 * Shows a fill-in-the-blank question with a picture. initView loads the image with Glide, sizes a
 * grid of the inherited selects words through FillWordAdapter, and sets the numbered title.
 * OnSubmit joins the selected words and compares them with the practice answer, opening popRight
 * or popError.
 */
package com.jq.arenglish.activity.practice.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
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

public class FillImgFragment extends PracticeFragment {

    /**
     * Width of one grid column; the grid is zhai times the column count wide.
     */
    public static int zhai = 40;

    MyGridView gv_select;

    FillWordAdapter adapter;

    ImageView imv_timu;

    TextView tv_practice;

    TextView tv_tip;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        if (mPractice == null) return;
        gv_select = view.findViewById(R.id.gv_select);
        imv_timu = view.findViewById(R.id.imv_timu);
        Glide.with(getActivity()).load(Config.GetRelPhotoUrl(mPractice.getImg_url())).into(imv_timu);
        // Columns equal the total number of characters across all select words, capped at
        // FillFragment.max_width: "ca" and "t" give 3 columns and a width of 120.
        int sum = 0;
        for (int i = 0; i < selects.size(); i++) {
            Item item = selects.get(i);
            int len = item.getWord().length();
            sum = sum + len;
        }
        if (sum > FillFragment.max_width) sum = FillFragment.max_width;
        gv_select.setNumColumns(sum);
        smg.RelativeLayoutParams(gv_select, zhai * sum, 65, 0, 0, 0, 0);

        adapter = new FillWordAdapter(getActivity(), selects);
        gv_select.setAdapter(adapter);
        tv_tip = view.findViewById(R.id.tv_tip);
        tv_practice = view.findViewById(R.id.tv_practice);
        if (mPractice != null) {
            tv_practice.setText((mPosition + 1) + "、" + mPractice.getTitle());
        }

        smg.RelativeLayoutParams(tv_tip, 0, 0, 60, 180, 0, 0);
        smg.RelativeLayoutParams(imv_timu, 600, 300, 0, 0, 0, 0);
        String title = "";
        if (mPractice == null) title = ""; else title = title + mPractice.getTitle();
        // Titles longer than TITLE_LENGTH get TITLE_MARGIN on the title view.
        if (title.length() > TITLE_LENGTH) {
            smg.RelativeLayoutParams(tv_practice, 0, 0, TITLE_MARGIN, 0, 0, 0);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_fill_img;
    }

    @Override
    public void OnSubmit(Practice practice) {
        if (mPractice == null) return;
        StringBuilder builder1 = new StringBuilder();
        for (int i = 0; i < selects.size(); i++) {
            Item item = selects.get(i);
            // Any word still equal to "_" is an open blank, so a toast is shown and no check runs.
            if (TextUtils.equals(item.getWord(), "_")) {
                WToast.show(getActivity(), "请完成题目后再提交");
                return;
            }
            builder1.append(item.getWord());
        }
        WLog.printe(builder1.toString().trim());
        // The joined, trimmed text, with leftover "_" removed, must match exactly; popError
        // receives the expected answer to display.
        if (TextUtils.equals(mPractice.getAnswer(), builder1.toString().trim().replace("_", ""))) {
            popRight();
        } else {
            popError(mPractice.getAnswer());
        }
    }
}
