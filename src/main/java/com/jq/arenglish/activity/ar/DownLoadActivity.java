/*
 * Lists the sections stored for the current user under the book id passed in the "bookid" extra,
 * shows each one with its download task, and reports unzip progress from local broadcasts in a
 * dialog. initData must run before initView and initBook, since both use bookid and
 * downloadManager. initBook queries the database on the calling thread. A worker thread then
 * attaches download tasks and sends a message that otherHandleMessage turns into a redraw and a
 * stop of the refresh spinner. Sections of every type are listed.
 */
package com.jq.arenglish.activity.ar;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.jq.arenglish.R;
import com.jq.arenglish.activity.base.TitleActivity;
import com.jq.arenglish.adapter.DownLoadAdapter;
import com.jq.arenglish.bean.Section;
import com.jq.arenglish.dao.SectionDao;
import com.jq.arenglish.unzip.UnZipService;
import com.tools.httputils.download.download.DownloadInfo;
import com.tools.httputils.download.download.DownloadManager;
import com.tools.httputils.download.download.DownloadService;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.Query;

/**
 * Implements DownLoadAdapter's delete listener and the pull-to-refresh listener.
 */
public class DownLoadActivity extends TitleActivity implements DownLoadAdapter.onDeleteListener, SwipeRefreshLayout.OnRefreshListener {

    private ListView lv;
    private DownLoadAdapter adapter;
    /**
     * 对话框
     */
    private AlertDialog alertDialog;
    private ProgressDialog progressDialog_unzip;

    private DownloadManager downloadManager;

    private SectionDao sectionDao;

    /**
     * Passed to DownLoadAdapter in initView; initBook fills it, and the worker thread sets
     * DownloadInfo on its sections.
     */
    private List<Section> list = new ArrayList<>();

    /**
     * Read from the launching Intent in initData, and null when the extra is absent.
     */
    private String bookid;

    /**
     * 线程
     */
    private Thread thread;

    /**
     * 刷新
     */
    private SwipeRefreshLayout swp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_load);
        setTitle("下载管理");
        initData();

        initView();
        // initBook runs after initView because it posts to swp. initProgress runs before
        // registration because onReceive uses the dialog.
        initBook();
        initProgress();
        registerBoradcastReceiver();
    }

    private void initBook() {
        String uid = mUser.getId();
        // Loads every section of the book for this user, with no type filter.
        Query<Section> query = sectionDao.queryBuilder()
                .where(SectionDao.Properties.UId.eq(uid),SectionDao.Properties.BId.eq(bookid))
                .build();
        List<Section> tempList = query.list();
        // Filled before the thread starts, so the worker reads a list that is already complete.
        list.addAll(tempList);
        swp.post(new Runnable() {
            @Override
            public void run() {
                swp.setRefreshing(true);
            }
        });
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int j = 0; j < list.size(); j++) {
                    Section section = list.get(j);
                    // Each section gets its current task, or null when the manager has none for
                    // its zip URL, which drops any earlier one.
                    DownloadInfo df = downloadManager.getTaskByUrl(section.getSZipUrl());
                    if (df != null) {
                        section.setDownloadInfo(df);
                    } else {
                        section.setDownloadInfo(null);
                    }
                }
                // The worker changed only the Section objects, not the list; this message makes
                // otherHandleMessage redraw them.
                other_handler.sendEmptyMessage(0);
            }
        });
        thread.start();
    }
    /**
     * 广播解压对话框消息
     */
    private boolean isFront = false;

    public void registerBoradcastReceiver() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("unzip_progress");
        myIntentFilter.addAction("unzip_success");
        myIntentFilter.addAction("install");
        myIntentFilter.addAction("unzip_error");
        myIntentFilter.addCategory("android.intent.category.DEFAULT");
        //注册广播
        localBroadcastManager.registerReceiver(broadcastReceiver, myIntentFilter);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are acted on only while resumed and only when broadtype is 18.
            if (isFront) {
                String action = intent.getAction();
                int sendType = intent.getIntExtra("broadtype", 0);
                if (sendType == 18) {
                    switch (action) {
                        case "unzip_progress":
                            int max = intent.getIntExtra("unzip_max", 0);
                            int progress = intent.getIntExtra("unzip_progress", 0);
                            int zip_or_move = intent.getIntExtra("zip_or_move", 0);
                            if (zip_or_move == UnZipService.UNZIP) {
                                progressDialog_unzip.setMessage("正在解压");
                            } else {
                                progressDialog_unzip.setMessage("解压成功,正在安装");
                            }

                            // Progress and max come from the extras, and the number format set in
                            // initProgress shows them as progress/max.
                            progressDialog_unzip.setMax(max);
                            progressDialog_unzip.setProgress(progress);
                            if (!progressDialog_unzip.isShowing()) {
                                progressDialog_unzip.show();
                            }
                            break;
                        case "unzip_success":
                            progressDialog_unzip.setMessage("解压成功,正在安装");
                            break;
                        case "install":
                            if (progressDialog_unzip.isShowing()) {
                                progressDialog_unzip.dismiss();
                            }
                            break;
                        case "unzip_error":
                            Toast.makeText(activity, "解压出错", Toast.LENGTH_SHORT).show();
                            if (progressDialog_unzip.isShowing()) {
                                progressDialog_unzip.dismiss();
                            }
                            break;
                    }
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        isFront = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isFront = false;
        // Closing here pairs with clearing isFront: while paused, no broadcast can update or close
        // the dialog.
        if (progressDialog_unzip.isShowing()) {
            progressDialog_unzip.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // alertDialog holds the last dialog passed in through onAsk.
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        localBroadcastManager.unregisterReceiver(broadcastReceiver);

        super.onDestroy();
    }

    /**
     * 解压对话框
     */
    private void initProgress() {
        progressDialog_unzip = new ProgressDialog(activity);
        progressDialog_unzip.setMessage("正在解压...");
        progressDialog_unzip.setCanceledOnTouchOutside(false);
        progressDialog_unzip.setCancelable(false);
        progressDialog_unzip.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog_unzip.setProgressNumberFormat("%1d/%2d");
        // The dialog is set up so the user cannot dismiss it; only broadcasts or onPause close it.
        progressDialog_unzip.setProgress(0);
    }

    @Override
    public void initData() {
        super.initData();
        downloadManager = DownloadService.getDownloadManager(getApplicationContext());
        sectionDao = mDaoSession.getSectionDao();
        bookid = getIntent().getStringExtra("bookid");
    }

    @Override
    public void otherHandleMessage(Message msg) {
        // Every message, whatever its what value, redraws the list and stops the spinner; message
        // 0 is the only one this class sends.
        adapter.notifyDataSetChanged();
        swp.post(new Runnable() {
            @Override
            public void run() {
                if (swp.isRefreshing()){
                    swp.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void initView() {
        super.initView();
        swp = (SwipeRefreshLayout) findViewById(R.id.swp);
        swp.setOnRefreshListener(this);
        lv = (ListView) findViewById(R.id.lv_download);
        // The adapter also receives bookid, the same id initBook queries by.
        adapter = new DownLoadAdapter(activity, list, downloadManager,  mUser, bookid);
        adapter.setOnDeleteListener(this);
        lv.setAdapter(adapter);
    }

    @Override
    public void onDeleteStart() {
        showDialog();
    }

    @Override
    public void onDeleteFinish() {
        dismissDialog();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAsk(AlertDialog alertDialog) {
        this.alertDialog = alertDialog;
    }

    @Override
    public void onRefresh() {
        // After 2000 ms the list is only redrawn from the sections already loaded; no new query is
        // made.
        other_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                other_handler.sendEmptyMessage(0);
            }
        }, 2000);
    }
}
