/*
 * Pages through a practice's questions, one PracticeFragment per entry of list. Each page receives
 * the whole list and its own position, together with the unit, practice and book title given at
 * construction, so the page count and the fragments' view of the questions come from the same
 * list.
 */
package com.jq.arenglish.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.jq.arenglish.activity.practice.base.PracticeFragment;
import com.jq.arenglish.bean.PUnit;
import com.jq.arenglish.bean.Practice;
import com.jq.arenglish.bean.UnitPractice;

import java.util.List;

/**
 * 练习模块的adapter
 */

public class PracticePageAdapter  extends FragmentStatePagerAdapter {
    private Context mContext;
    private List<Practice> list;
    private PUnit unit;
    private UnitPractice unitPractice;
    private String bookTitle;

    public PracticePageAdapter(FragmentManager fm, Context context, List<Practice> list, PUnit unit, UnitPractice unitPractice, String title) {
        super(fm);
        mContext=context;
        this.list=list;
        this.unit=unit;
        this.unitPractice=unitPractice;
        this.bookTitle=title;
    }

    @Override
    public Fragment getItem(int position) {
       // FragmentStatePagerAdapter can drop pages far from the current one and call getItem again,
       // so each page is built anew and must depend only on these arguments.
       Log.i("Test2019","getItem"+position);
       return PracticeFragment.newInstance(unit,unitPractice,list,position,bookTitle);
    }

    @Override
    public int getCount() {
        // Read from the list on each call, so after the list changes the adapter needs
        // notifyDataSetChanged.
        return list.size();
    }

}
