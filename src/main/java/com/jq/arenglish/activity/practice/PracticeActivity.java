/*
 * Runs one unit's practice session as a swipe-locked pager of practice pages. Start-up resets the
 * static practice and screenshot lists, deletes the shared screenshot folder, builds the page
 * adapter, then asks PraControl for this unit's practice through other_handler while the swipe
 * spinner shows. The first reply to reach otherHandleMessage attaches the adapter and a page
 * listener, and every reply stops and disables the spinner. Fragments move pages through onUp and
 * onNext, which step from mPosition. Back presses and onBack ask for confirmation before leaving
 * once the list has items.
 */
package com.jq.arenglish.activity.practice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.jq.arenglish.MyApplication;
import com.jq.arenglish.R;
import com.jq.arenglish.activity.base.BaseFragmentActivity;
import com.jq.arenglish.activity.practice.base.PracticeFragment;
import com.jq.arenglish.adapter.PracticePageAdapter;
import com.jq.arenglish.bean.PUnit;
import com.jq.arenglish.bean.Practice;
import com.jq.arenglish.bean.UnitPractice;
import com.jq.arenglish.config.Config;
import com.jq.arenglish.control.PraControl;
import com.jq.arenglish.utils.CutPhoneUtil;
import com.jq.arenglish.widget.NoScrollViewPager;
import com.jq.arenglish.widget.ViewPagerScroller;

import java.util.ArrayList;
import java.util.List;

public class PracticeActivity extends BaseFragmentActivity implements PracticeFragment.OnManyListener,SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static, so it outlives any one activity; it is cleared in initData and onDestroy, and the
     * same instance is handed to PraControl and the page adapter.
     */
    public static List<Practice> list=new ArrayList<>();
    public static List<String> screenShotsList=new ArrayList<>();
    private PUnit unit;
    private UnitPractice unitPractice;

    private NoScrollViewPager vp_practice;
    private PracticePageAdapter vpAdapter;
    private String bookTitle;
    /**
     * Folder under external storage that initData deletes on every start.
     */
    private String shareScreenShots=Environment.getExternalStorageDirectory().getPath()+"/shareScreenShots";
    private PraControl control;
    private SwipeRefreshLayout swp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MyApplication)getApplication()).add(this);
        setContentView(R.layout.activity_practice);
        // initView must run first, since initData and request read the intent extras and views it
        // sets.
        initView();
        initData();
        request();
    }
    private void request() {
        if (Config.checkNet(activity)){
            // Posted to the view's queue rather than set directly; the matching stop is posted the
            // same way in otherHandleMessage.
            swp.post(new Runnable() {
                @Override
                public void run() {
                    swp.setRefreshing(true);
                }
            });
            // The reply comes back as a Message on other_handler and is handled in
            // otherHandleMessage.
            control.get(activity,user,unitPractice.getId());
        }else {
            Config.tipNet(activity);
        }

    }

    @Override
    public void initView() {
        swp = (SwipeRefreshLayout) findViewById(R.id.swp);
        swp.setOnRefreshListener(this);
        vp_practice = (NoScrollViewPager) findViewById(R.id.vp_practice);
        unit = (PUnit) getIntent().getSerializableExtra("unit");
        unitPractice = (UnitPractice) getIntent().getSerializableExtra("unitPractice");
        bookTitle=getIntent().getStringExtra("book_title");
        ViewPagerScroller pagerScroller = new ViewPagerScroller(activity);
        pagerScroller.setScrollDuration(2000);
        pagerScroller.initViewPagerScroll(vp_practice);
    }



    @Override
    public void initData() {
        control=new PraControl(other_handler,activity,list,vpAdapter);
        // Clears entries left by an earlier practice screen, because the list is static.
        list.clear();
        screenShotsList.clear();
        // Failures while deleting old screenshots are ignored so start-up carries on.
        try {
            if (!TextUtils.isEmpty(shareScreenShots)){
                CutPhoneUtil.delete(shareScreenShots);
            }
        } catch (Exception e) {
        }
        // Built here but attached to the pager only when the first handler message arrives.
        vpAdapter = new PracticePageAdapter(getSupportFragmentManager(),this, list, unit, unitPractice,bookTitle);

    }
    /**
     * True until the first handler message, which attaches the adapter exactly once.
     */
    boolean  noAdapter=true;

    @Override
    public void otherHandleMessage(Message msg) {
        super.otherHandleMessage(msg);
        // Only the first message sets the adapter and adds the page listener.
        if (noAdapter){
            noAdapter=false;
            vp_practice.setAdapter(vpAdapter);
            vp_practice.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    Log.i("Test2019", "onPageScrolled");
                }

                @Override
                public void onPageSelected(int position) {
                    Log.i("Test2019", "onPageSelected");
                    // Tracks the shown page so onUp and onNext can step from it.
                    mPosition=position;
                }
                @Override
                public void onPageScrollStateChanged(int state) {
                    // The adapter is notified on every scroll-state change, so pages refresh after
                    // each move.
                    notifyAdapter();
                }
            });

        }
        // Each reply ends the spinner and disables pull-to-refresh, so onRefresh is not reached
        // again.
        swp.post(new Runnable() {
            @Override
            public void run() {
                if (swp.isRefreshing()) {
                    swp.setRefreshing(false);
                }
                swp.setEnabled(false);
            }
        });
        switch (msg.what){
            // A REPEAT_LOGIN reply shows the not-logged-in prompt.
            case Config.REPEAT_LOGIN://未登录专属
                Config.tipUnLogin(activity,application);
                break;
        }
        Log.i("Test2019","otherHandleMessage后");
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onUp() {
        Log.e(tag,""+list.size());
        // Steps back one page, clamped at 0; from page 0 the result -1 becomes 0.
        int result=mPosition-1;
        if (result<0) result=0;
        vp_practice.setCurrentItem(result,true);
    }

    @Override
    public void onNext() {
        Log.e(tag,""+list.size());
        int result=mPosition+1;
        // Steps forward one page, capped at list.size(); from page 1 with 5 items it goes to page
        // 2.
        if (result>list.size()) result=list.size();
        vp_practice.setCurrentItem(result,true);
    }


    @Override
    public void onBack() {
        // With nothing loaded the activity closes at once; otherwise a confirm dialog decides.
        if(list.isEmpty()){
            onBackPressed();
        }else{

            AlertDialog alertDialog = new AlertDialog.Builder(activity)
                    .setMessage("确认退出")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.cancel();
                        }
                    })
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            onBackPressed();
                        }
                    }).create();
            alertDialog.show();

        }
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
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static practice data so it is not kept after the screen closes.
        list.clear();
    }
    /**
     * Starts on the first page and is updated only by onPageSelected.
     */
    int mPosition=0;

    private void notifyAdapter(){
        if (vpAdapter!=null){
            vpAdapter.notifyDataSetChanged();
            Log.i("Test2019","notifyAdapter");
        }
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back key-down uses the same confirm-or-close logic as onBack.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if(list.isEmpty()){
                onBackPressed();
            }else{

                AlertDialog alertDialog = new AlertDialog.Builder(activity)
                        .setMessage("确认退出")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.cancel();
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                onBackPressed();
                            }
                        }).create();
                alertDialog.show();

            }
            // Returns before the superclass dispatch, so the default back handling does not run
            // for this event.
            return false;
        }
        return super.dispatchKeyEvent(event);
    }
}
