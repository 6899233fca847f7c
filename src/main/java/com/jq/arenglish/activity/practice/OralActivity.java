/*
 * Shows OralBook items in an expandable list with pull-to-refresh. request creates OralControl on
 * first use, with other_handler and the list the adapter shows, then starts the spinner and
 * fetches. otherHandleMessage stops the spinner for any message, redraws only on JSON_EXACT and
 * shows the login prompt on REPEAT_LOGIN.
 */
package com.jq.arenglish.activity.practice;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ExpandableListView;

import com.jq.arenglish.R;
import com.jq.arenglish.activity.base.TitleActivity;
import com.jq.arenglish.adapter.OralAdapter;
import com.jq.arenglish.bean.OralBook;
import com.jq.arenglish.config.Config;
import com.jq.arenglish.control.OralControl;

import java.util.ArrayList;
import java.util.List;

public class OralActivity extends TitleActivity implements SwipeRefreshLayout.OnRefreshListener {

    private OralAdapter adapter;
    private ExpandableListView lv;
    OralControl control;
    private SwipeRefreshLayout swp;
    private List<OralBook> list = new ArrayList<OralBook>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oral);
        setTitle("口语");
        initData();
        initView();
        // Runs after initView because it uses swp, which initView binds.
        request();
    }

    @Override
    public void initView() {
        super.initView();
        swp = (SwipeRefreshLayout) findViewById(R.id.swp);
        swp.setOnRefreshListener(this);
        lv = (ExpandableListView) findViewById(R.id.lv_download_audio);
        adapter = new OralAdapter(activity, list);
        lv.setAdapter(adapter);
        lv.setGroupIndicator(null);//指示器去掉
    }


    private void request() {
        // Created lazily, so each pull reuses one control bound to the same list.
        if (control == null) {
            control = new OralControl(other_handler, activity, list);
        }
        if (Config.checkNet(activity)) {
            swp.post(new Runnable() {
                @Override
                public void run() {
                    swp.setRefreshing(true);
                }
            });
            control.get(activity, mUser);
        } else {
            Config.tipNet(activity);
        }
    }

    @Override
    public void onRefresh() {
        request();
    }

    @Override
    public void otherHandleMessage(Message msg) {
        super.otherHandleMessage(msg);
        // Stops the spinner for any msg.what, before the switch looks at the result.
        swp.post(new Runnable() {
            @Override
            public void run() {
                if (swp.isRefreshing()) {
                    swp.setRefreshing(false);
                }
            }
        });
        switch (msg.what) {
            case Config.JSON_EXACT:
                // Only a successful reply redraws the list. Error codes leave the current rows as
                // they are.
                adapter.notifyDataSetChanged();
                break;
            case Config.REPEAT_LOGIN:
                Config.tipUnLogin(activity, application);
                break;
        }
    }
}
