/*
 * Hosts CompleteFragment in R.id.f_complete and hands it the bundle from the "complete" extra as
 * its arguments. As the fragment's OnManyListener, this activity turns back into closing the
 * screen and the loading calls into a "请稍候" dialog. Next and up do nothing here.
 */
package com.jq.arenglish.activity.practice;

import android.os.Bundle;

import com.jq.arenglish.R;
import com.jq.arenglish.activity.base.BaseFragmentActivity;
import com.jq.arenglish.activity.practice.base.PracticeFragment;
import com.jq.arenglish.activity.practice.fragment.CompleteFragment;

/**
 * Shows the result of a practice set (score, right and wrong counts, remark, share) in
 * CompleteFragment, whose arguments are the "complete" extra.
 */
public class AnalysisActivity extends BaseFragmentActivity implements PracticeFragment.OnManyListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis);
        CompleteFragment fragment = new CompleteFragment();
        // getBundleExtra returns null when the extra is missing, so the fragment then gets no
        // arguments.
        fragment.setArguments(getIntent().getBundleExtra(CompleteFragment.COMPLETE));
        getSupportFragmentManager().beginTransaction().replace(R.id.f_complete, fragment).commit();
    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void onLoading() {
        showDialog("请稍候");
    }

    @Override
    public void onLoadingEnd() {
        dismissDialog();
    }

    @Override
    public void onNext() {
    }

    @Override
    public void onUp() {
    }
}
