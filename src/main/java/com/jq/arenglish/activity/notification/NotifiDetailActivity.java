/*
 * Shows a vertical list of notifications handed over by the screen that started it, and opens the
 * tapped one in a web view. onCreate binds the RecyclerView, reads the serialized list and the
 * title from the intent, and then builds the adapter with this activity as its click callback. The
 * adapter reports a tapped position to myOnclick, which looks it up in the same list.
 */
package com.jq.arenglish.activity.notification;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;

import com.jq.arenglish.R;
import com.jq.arenglish.activity.base.TitleActivity;
import com.jq.arenglish.activity.home.WebViewActivity;
import com.jq.arenglish.adapter.NotificationAdapter;
import com.jq.arenglish.bean.notifi.Notification;

import java.util.List;

public class NotifiDetailActivity extends TitleActivity implements MyOnItemClickListener{

    private RecyclerView rew_nitifi;
    private List<Notification> listNotification;
    private String title;
    Intent intent = new Intent();
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifi_detail);
        initView();
        // Must run before setTitle and the adapter below, because both use the title and list it
        // reads from the intent.
        initData();
        setTitle(title);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rew_nitifi.setLayoutManager(layoutManager);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        rew_nitifi.setAdapter(new NotificationAdapter(this,listNotification,this));
        freshData();
    }



    @Override
    public void initView() {
        rew_nitifi = (RecyclerView) findViewById(R.id.rew_nitifi);
    }

    @Override
    public void initData() {
        if (getIntent()!=null){
            listNotification = (List<Notification>) getIntent().getSerializableExtra("listNotifi");
            title = getIntent().getStringExtra("title");
        }


    }


    @Override
    public void myOnclick(int position) {
        intent.setClass(activity, WebViewActivity.class);
        intent.putExtra("title","通知");
        // The tapped notification's page path is appended to a fixed host and port. The intent
        // field is shared and reused, so each tap overwrites its extras before starting the page.
        intent.putExtra("url","http://notice.example:9700"+listNotification.get(position).getHtml());
        startActivity(intent);
    }
}
