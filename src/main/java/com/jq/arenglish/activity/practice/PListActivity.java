/*
 * Shows the units of one practice book in an expandable list titled with that book's title. The
 * book arrives as a PBook extra under BOOK. initData binds UnitPraControl to other_handler and to
 * the list the adapter shows, and request starts the spinner and asks the control for that book's
 * units. request runs on every onResume and on each pull. otherHandleMessage stops the spinner,
 * shows the login prompt on REPEAT_LOGIN and redraws after any message.
 */
package com.jq.arenglish.activity.practice;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ExpandableListView;

import com.jq.arenglish.R;
import com.jq.arenglish.activity.base.TitleActivity;
import com.jq.arenglish.adapter.PListAdapter;
import com.jq.arenglish.bean.PBook;
import com.jq.arenglish.bean.PUnit;
import com.jq.arenglish.config.Config;
import com.jq.arenglish.control.UnitPraControl;

import java.util.ArrayList;
import java.util.List;

public class PListActivity extends TitleActivity implements SwipeRefreshLayout.OnRefreshListener {

    private PListAdapter adapter;
    private ExpandableListView lv;
    /**
     * Intent key for the book, matching the "book" that BListActivity puts.
     */
    public static final String BOOK = "book";
    private SwipeRefreshLayout swp;
    private UnitPraControl control;
    private PBook book;
    private List<PUnit> list = new ArrayList<PUnit>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plist);
        // initData creates the control that request() in onResume uses.
        initData();
        // Reads the book from the intent, which must happen before onResume, because request
        // passes that book to the control.
        initView();
    }

    private void request() {
        if (Config.checkNet(activity)) {
            swp.post(new Runnable() {
                @Override
                public void run() {
                    swp.setRefreshing(true);
                }
            });
            control.get(activity, mUser, book);
        } else {
            Config.tipNet(activity);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one and each return from another screen, so
        // the units are fetched again each time.
        request();
    }

    @Override
    public void otherHandleMessage(Message msg) {
        super.otherHandleMessage(msg);
        switch (msg.what) {
            case Config.JSON_EXACT:
            case Config.JSON_ERROR:
            case Config.CONNECT_ERROR:
            case Config.NOMOREJSON:
                swp.post(new Runnable() {
                    @Override
                    public void run() {
                        if (swp.isRefreshing()) {
                            swp.setRefreshing(false);
                        }
                    }
                });
                break;
            case Config.REPEAT_LOGIN://登录状态为非法
                swp.post(new Runnable() {
                    @Override
                    public void run() {
                        if (swp.isRefreshing()) {
                            swp.setRefreshing(false);
                        }
                        Config.tipUnLogin(activity, application);
                    }
                });
                break;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void initView() {
        super.initView();
        swp = (SwipeRefreshLayout) findViewById(R.id.swp);
        swp.setOnRefreshListener(this);
        // The extra is required here, because its title is used right away for the screen title
        // and the adapter.
        book = (PBook) getIntent().getSerializableExtra(BOOK);
        setTitle(book.getTitle());
        lv = (ExpandableListView) findViewById(R.id.lv_download_audio);
        // The adapter also receives the book's title alongside the units.
        adapter = new PListAdapter(activity, list, book.getTitle());
        lv.setAdapter(adapter);
        lv.setGroupIndicator(null);//指示器去掉
    }

    @Override
    public void initData() {
        super.initData();
        // Gets the same list object the adapter was given, so redrawing after a reply shows
        // whatever the control holds.
        control = new UnitPraControl(other_handler, activity, list);
    }

    @Override
    public void onRefresh() {
        request();
    }
}
