/*
 * Fetches the user's notifications and shows them in two collapsible lists, unread and read, each
 * with a count. initData hands mhandler to NotificationControl. On success the handler splits the
 * returned list by is_read into the two lists the adapters share, fills in the counts and
 * refreshes both adapters. Tapping a section header shows or hides its list, and tapping a row
 * opens that notification's page in WebViewActivity through wdOnclick or ydOnclick. onPause
 * empties both lists and sets isRefresh, so the next onResume fetches again.
 */
package com.jq.arenglish.activity.notification;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jq.arenglish.R;
import com.jq.arenglish.activity.base.TitleActivity;
import com.jq.arenglish.activity.home.WebViewActivity;
import com.jq.arenglish.adapter.WdNotificationAdapter;
import com.jq.arenglish.adapter.YdNotificationAdapter;
import com.jq.arenglish.bean.notifi.Notification;
import com.jq.arenglish.config.Config;
import com.jq.arenglish.control.notifi.NotificationControl;

import java.util.ArrayList;
import java.util.List;

public class NotificationActivity extends TitleActivity implements  YdOnItemClickListener, WdOnItemClickListener {

    private TextView tv_ydmessage_number,tv_wdmessage_number;
    private TextView tv_wdmessage, tv_ydmessage;
    private RecyclerView rew_wdnitifi,rew_ydnitifi;
    private LinearLayout ll_ydnotification, ll_wdnotification;
    private List<Notification> listNotifi;
    private WdNotificationAdapter wdadapter;
    private YdNotificationAdapter ydadapter;
    private List<Notification> ydListNotifi = new ArrayList<Notification>();
    private List<Notification> wdListNotifi = new ArrayList<Notification>();
    /**
     * Stays false until the first pause, so the first onResume after onCreate does not repeat the
     * request that initData already started.
     */
    private boolean isRefresh = false;

    /**
     * Receives the result of the request started in initData. msg.what picks the case, and on
     * success msg.obj holds the full notification list.
     */
    public Handler mhandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Config.JSON_EXACT://成功
                    // Both sections were hidden in initView, so they first appear here, after a
                    // successful reply.
                    ll_wdnotification.setVisibility(View.VISIBLE);
                    ll_ydnotification.setVisibility(View.VISIBLE);
                    listNotifi = (List<Notification>) msg.obj;
                    // Each reply fills both lists anew, so a second reply in flight (a pause and
                    // resume before the first answered) repeats no rows.
                    wdListNotifi.clear();
                    ydListNotifi.clear();
                    for (int i = 0; i < listNotifi.size(); i++) {
                        Notification notifi = listNotifi.get(i);
                        // An is_read of "0" means unread. Any other value, including null, puts
                        // the notification in the read list.
                        if (TextUtils.equals(notifi.getIs_read(), "0")) {
                            wdListNotifi.add(notifi);
                        } else {
                            ydListNotifi.add(notifi);
                        }
                    }
                    int wdListNotifi_size = wdListNotifi.size();
                    int ydListNotifi_size = ydListNotifi.size();
                    // An empty list shows a blank count instead of 0. For example, 3 unread and 0
                    // read shows "3" and "".
                    if (wdListNotifi_size != 0) {
                        tv_wdmessage_number.setText(wdListNotifi_size + "");
                    }else{
                        tv_wdmessage_number.setText("");
                    }
                    if (ydListNotifi_size != 0) {
                        tv_ydmessage_number.setText(ydListNotifi_size + "");
                    }else{
                        tv_ydmessage_number.setText("");
                    }
                    wdadapter.notifyDataSetChanged();
                    ydadapter.notifyDataSetChanged();
                    break;
                case Config.JSON_ERROR:
                    Toast.makeText(activity, Config.JSON_FAIL, Toast.LENGTH_LONG).show();
                    break;
                case Config.CONNECT_ERROR:
                    Toast.makeText(activity, Config.CONNECT_FAIL, Toast.LENGTH_LONG).show();
                    break;

            }
        }
    };
    Intent intent = new Intent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        setTitle("通知");
        initView();
        initData();
        fitScreen();
        freshData();
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        // Each RecyclerView needs its own layout manager, and a LinearLayoutManager is vertical by
        // default.
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        rew_wdnitifi.setLayoutManager(layoutManager);
        rew_ydnitifi.setLayoutManager(layoutManager2);
        // The adapters hold the same list objects that the handler clears and refills, so
        // notifyDataSetChanged is enough to redraw them.
        wdadapter = new WdNotificationAdapter(this, wdListNotifi,this);
        ydadapter = new YdNotificationAdapter(this, ydListNotifi,this);
        rew_wdnitifi.setAdapter(wdadapter);
        rew_ydnitifi.setAdapter(ydadapter);

    }

    /**
     * Gives both section labels the same layout parameters through smg.
     */
    private void fitScreen() {
        smg.LinearLayoutParams(tv_wdmessage, 0, 0, 0, 65, 0, 0);
        smg.LinearLayoutParams(tv_ydmessage, 0, 0, 0, 65, 0, 0);

    }

    @Override
    public void initView() {
        tv_ydmessage_number = (TextView) findViewById(R.id.tv_ydmessage_number);
        tv_wdmessage_number = (TextView) findViewById(R.id.tv_wdmessage_number);
        ll_ydnotification = (LinearLayout) findViewById(R.id.ll_ydnotification);
        ll_wdnotification = (LinearLayout) findViewById(R.id.ll_wdnotification);
        rew_wdnitifi = (RecyclerView) findViewById(R.id.rew_wdnitifi);
        rew_ydnitifi = (RecyclerView) findViewById(R.id.rew_ydnitifi);
        tv_wdmessage = (TextView) findViewById(R.id.tv_wdmessage);
        tv_ydmessage = (TextView) findViewById(R.id.tv_ydmessage);
        ll_ydnotification.setVisibility(View.GONE);
        ll_wdnotification.setVisibility(View.GONE);
        // Both headers route to onClick below, which toggles the matching list and then passes the
        // click on to TitleActivity.
        ll_ydnotification.setOnClickListener(this);
        ll_wdnotification.setOnClickListener(this);

    }


    @Override
    public void initData() {
        // Without a network only a tip is shown, so the lists stay empty. The next resume after a
        // pause tries again.
        if (Config.checkNet(activity)) {
            NotificationControl notifiControl = new NotificationControl(mhandler);
            notifiControl.get(this, mUser.getId(), mUser.getLogin_id());
        } else {
            Config.tipNet(activity);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_wdnotification://待处理
                // Each header click flips its list between shown and gone.
                if (rew_wdnitifi.getVisibility()==View.GONE){
                    rew_wdnitifi.setVisibility(View.VISIBLE);
                }else{
                    rew_wdnitifi.setVisibility(View.GONE);
                }
                break;
            case R.id.ll_ydnotification:
                if (rew_ydnitifi.getVisibility()==View.GONE){
                    rew_ydnitifi.setVisibility(View.VISIBLE);
                }else{
                    rew_ydnitifi.setVisibility(View.GONE);
                }
                break;
        }

        // Called after the local handling, so TitleActivity still handles clicks on its own views.
        super.onClick(v);
    }

    @Override
    protected void onResume() {
        // Only true after a pause, so a return to this screen fetches fresh data into the lists
        // that onPause emptied.
        if (isRefresh) {
            ydListNotifi.clear();
            wdListNotifi.clear();
            initData();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Emptying the lists and redrawing removes stale rows while the screen is away. The flag
        // makes onResume request them again.
        isRefresh = true;
        ydListNotifi.clear();
        wdListNotifi.clear();
        wdadapter.notifyDataSetChanged();
        ydadapter.notifyDataSetChanged();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void wdOnclick(int position) {
        // The position indexes wdListNotifi, the same list that the unread adapter shows.
        intent.setClass(activity, WebViewActivity.class);
        intent.putExtra("title","通知");
        intent.putExtra("url","http://notice.example:9700"+wdListNotifi.get(position).getHtml());
        startActivity(intent);
    }

    @Override
    public void ydOnclick(int position) {
        // The position indexes ydListNotifi, the read list, and the page opens under a different
        // title than an unread one.
        intent.setClass(activity, WebViewActivity.class);
        intent.putExtra("title","通知详情");
        intent.putExtra("url","http://notice.example:9700"+ydListNotifi.get(position).getHtml());
        startActivity(intent);
    }
}
