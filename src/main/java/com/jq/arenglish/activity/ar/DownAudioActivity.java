/*
 * Shows the current user's books as expandable groups of audio sections, each paired with its
 * download task, and reports unzip progress in a dialog. onCreate runs initData, initView,
 * initProgress, receiver registration and iniBook in that order, because each later step uses
 * fields the earlier ones set. Books are read first from the database. When none match the user's
 * roles, GetAllBook is asked for them and the JSON_EXACT branch stores and merges net_list. After
 * onCreate, additions to book_list arrive only as message 0 on other_handler, which also redraws
 * the list and stops the refresh spinner.
 */
package com.jq.arenglish.activity.ar;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.jq.arenglish.R;
import com.jq.arenglish.activity.base.TitleActivity;
import com.jq.arenglish.activity.home.HomeIIActivity;
import com.jq.arenglish.adapter.EDownAudioAdapter;
import com.jq.arenglish.bean.Book;
import com.jq.arenglish.bean.Section;
import com.jq.arenglish.config.Config;
import com.jq.arenglish.config.PathConfig;
import com.jq.arenglish.config.Statics;
import com.jq.arenglish.control.GetAllBook;
import com.jq.arenglish.dao.BookDao;
import com.jq.arenglish.dao.SectionDao;
import com.jq.arenglish.unzip.UnZipService;
import com.tools.httputils.download.download.DownloadInfo;
import com.tools.httputils.download.download.DownloadManager;
import com.tools.httputils.download.download.DownloadService;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.Query;

/**
 * Serves as the adapter's delete listener, so a delete started from a row shows the wait dialog
 * and redraws the list when done. It is also the pull-to-refresh listener.
 */
public class DownAudioActivity extends TitleActivity implements EDownAudioAdapter.onDeleteListener, SwipeRefreshLayout.OnRefreshListener {

    private ExpandableListView lv_download;
    private EDownAudioAdapter eadapter;
    /**
     * 对话框
     */
    private AlertDialog alertDialog;
    private ProgressDialog progressDialog_unzip;

    private DownloadManager downloadManager;

    private SectionDao sectionDao;
    private BookDao bookDao;
    private GetAllBook gbc;

    /**
     * Given to EDownAudioAdapter in initView; iniBook and message 0 add to this same list object.
     */
    private List<Book> book_list = new ArrayList<>();
    /**
     * Passed to GetAllBook in initData; the JSON_EXACT branch reads books from this same list.
     */
    private List<Book> net_list = new ArrayList<>();

    /**
     * 刷新
     */
    private SwipeRefreshLayout swp;

    /**
     * Message text of the storage permission dialog built by initPermissionDialog.
     */
    private String disArgreen = "        您好,使用复读机功能时“剑桥少儿英语”需要申请访问您设备上的文件权限:\n" +
            "\n" +
            "        使用复读机功能时“剑桥少儿英语”需要先下载音频和歌词文件到您设备上(为了保障复读机使用流畅同时达到不使用网络的情况下复读机功能可以正常使用),所以需要申请访问相应权限。如果不同意授权,将无法使用复读机功能。";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_audio);
        setTitle("音频列表");
        // initData must come first: initView hands downloadManager and book_list to the adapter,
        // and iniBook uses the DAOs plus the swp and eadapter that initView sets.
        initData();

        initView();
        // The unzip dialog is built before the receiver is registered, because onReceive uses it
        // with no null check.
        initProgress();
        registerBoradcastReceiver();
        iniBook();
        // If the storage check fails, the explanation dialog offers request code 6, which
        // permissionSuccess and permissionFail handle.
        if (!checkPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})) {
            initPermissionDialog();
        }
    }

    /**
     * Builds book_list from the books stored for this user, keeping only those whose role appears
     * in the user's comma-separated role string. If none qualify, the book list is fetched from
     * the network; otherwise sections are read on a background thread and attached on the main
     * thread, and message 0 stops the spinner.
     */
    private void iniBook() {
        Query<Book> b_query = bookDao.queryBuilder()
                .where(BookDao.Properties.UId.eq(mUser.getId()))
                .build();
        // For a role string of "1,3", rs is {"1","3"}, so a book whose role is "3" is kept and one
        // whose role is "2" is dropped.
        String[] rs = mUser.getRole().split(",");
        List<Book> temp_list = b_query.list();
        for (int i = 0; i < temp_list.size(); i++) {
            Book bean = temp_list.get(i);
            boolean is_ok = false;
            if (rs.length > 0) {
                for (String r : rs) {
                    if (TextUtils.equals(r, bean.getRole())) {
                        is_ok = true;
                        break;
                    }
                }
            }
            if (is_ok) {
                // Skips a book that book_list already contains, so it is not listed twice.
                if (!book_list.contains(bean))
                    book_list.add(bean);
            }
        }
        // Posting makes setRefreshing(true) run from swp's message queue rather than directly
        // inside onCreate.
        swp.post(new Runnable() {
            @Override
            public void run() {
                swp.setRefreshing(true);
            }
        });
        if (book_list.isEmpty()) {
            request();
        } else {
            // The section queries run off the main thread. Each book gets its sections and their
            // download tasks on the main thread, and the list view is told of each change there.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int j = 0; j < book_list.size(); j++){
                        final Book book = book_list.get(j);
                        // Only sections of type "2" are loaded for each book, the same filter the
                        // JSON_EXACT branch applies to books from the network.
                        Query s_query = sectionDao.queryBuilder().
                                where(SectionDao.Properties.UId.eq(mUser.getId()),
                                        SectionDao.Properties.BId.eq(book.getBSid()),
                                        SectionDao.Properties.Type.eq("2"))
                                .build();
                        final List<Section> s_list = s_query.list();
                        other_handler.post(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < s_list.size(); i++) {
                                    Section section = s_list.get(i);
                                    // A section with a task for its zip URL gets that task; one
                                    // without has any earlier DownloadInfo cleared, so a removed
                                    // task does not stay attached.
                                    DownloadInfo df = downloadManager.getTaskByUrl(section.getSZipUrl());
                                    if (df != null) {
                                        section.setDownloadInfo(df);
                                    } else {
                                        section.setDownloadInfo(null);
                                    }
                                }
                                book.setSections(s_list);
                                eadapter.notifyDataSetChanged();
                            }
                        });
                    }
                    // Sent after every per-book Runnable has been posted to the same handler, so
                    // it is handled after them and the spinner stops only once all sections are
                    // set. Its obj is null, so message 0 appends nothing.
                    other_handler.sendEmptyMessage(0);
                }
            });
            thread.start();
        }
    }

    private void request(){
        // gbc was built with other_handler, whose messages reach otherHandleMessage; the
        // JSON_EXACT case there merges net_list, and the error and login cases stop the spinner.
        gbc.get(activity, mUser);
    }

    @Override
    public void otherHandleMessage(Message msg) {
        switch (msg.what){
            // 未登录
            case Config.REPEAT_LOGIN:
                swp.post(new Runnable() {
                    @Override
                    public void run() {
                        if (swp.isRefreshing()){
                            swp.setRefreshing(false);
                        }
                        Config.tipUnLogin(activity, application);
                    }
                });
                break;
            // Errors leave book_list as it was and only turn the spinner off.
            case Config.JSON_ERROR:
                swp.post(new Runnable() {
                    @Override
                    public void run() {
                        if (swp.isRefreshing()){
                            swp.setRefreshing(false);
                        }
                    }
                });
                break;
            case Config.CONNECT_ERROR:
                swp.post(new Runnable() {
                    @Override
                    public void run() {
                        if (swp.isRefreshing()){
                            swp.setRefreshing(false);
                        }
                    }
                });
                break;
            // 网络请求成功
            case Config.JSON_EXACT:
                // Stores newly fetched books on a worker thread, then sends message 0, which
                // appends them to book_list, the list the adapter reads, on the main thread.
                Statics.executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        List<Book> add_list = new ArrayList<>();
                        String[] rs = mUser.getRole().split(",");
                        for (int i = 0; i < net_list.size(); i++) {
                            Book bean = net_list.get(i);
                            boolean is_ok = false;
                            if (rs.length > 0) {
                                for (String r : rs) {
                                    if (TextUtils.equals(r, bean.getRole())) {
                                        is_ok = true;
                                        break;
                                    }
                                }
                            }
                            if (is_ok){
                                Query query = bookDao.queryBuilder().where(BookDao.Properties.UId.eq(mUser.getId()),
                                        BookDao.Properties.BSid.eq(bean.getBSid())).build();
                                // A book is inserted, together with all of its sections, only when
                                // this user has no stored row with its BSid; a book already stored
                                // is left in the database unchanged.
                                if (query.list().size() == 0){
                                    bookDao.insert(bean);
                                    sectionDao.insertInTx(bean.getSections());
                                    // Every section was written to the database, but the in-memory
                                    // book keeps only type "2" sections, matching what iniBook
                                    // loads.
                                    List<Section> sections = new ArrayList<>();
                                    for (int k = 0; k < bean.getSections().size(); k++){
                                        Section section = bean.getSections().get(k);
                                        if (TextUtils.equals(section.getType(), "2")){
                                            sections.add(section);
                                        }
                                    }
                                    for (int j = 0; j < sections.size(); j++){
                                        Section section = sections.get(j);
                                        DownloadInfo df = downloadManager.getTaskByUrl(section.getSZipUrl());
                                        if (df != null) {
                                            section.setDownloadInfo(df);
                                        }
                                    }
                                    bean.setSections(sections);
                                }
                                // Books already in book_list are not queued again. The rest, new
                                // or already stored, go to message 0 rather than being added here,
                                // so book_list changes only on other_handler.
                                if (!book_list.contains(bean))
                                    add_list.add(bean);
                            }
                        }
                        // An empty add_list still reaches case 0, which then only redraws the list
                        // and stops the spinner.
                        other_handler.obtainMessage(0, add_list).sendToTarget();
                    }
                });
                break;
            case 0:
                // obj is a List<Book> only when the message comes from JSON_EXACT; iniBook and
                // onRefresh send message 0 with no obj.
                if (msg.obj != null) book_list.addAll((List<Book>) msg.obj);
                eadapter.notifyDataSetChanged();
                swp.post(new Runnable() {
                    @Override
                    public void run() {
                        if (swp.isRefreshing()){
                            swp.setRefreshing(false);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }
    /**
     * 广播解压对话框消息
     */
    private boolean isFront = false;

    /**
     * Registers broadcastReceiver with the local broadcast manager for the four unzip actions;
     * onDestroy unregisters it.
     */
    public void registerBoradcastReceiver() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("unzip_progress");
        myIntentFilter.addAction("unzip_success");
        myIntentFilter.addAction("install");
        myIntentFilter.addAction("unzip_error");
        // A broadcast matches when each of its categories is in the filter, so those that carry
        // no category, as UnZipService's do, match as well.
        myIntentFilter.addCategory("android.intent.category.DEFAULT");
        //注册广播
        localBroadcastManager.registerReceiver(broadcastReceiver, myIntentFilter);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast is ignored unless the activity is between onResume and onPause and its
            // broadtype extra is 18.
            if (isFront) {
                String action = intent.getAction();
                int sendType = intent.getIntExtra("broadtype", 0);
                if (sendType == 18) {
                    switch (action) {
                        case "unzip_progress":
                            int max = intent.getIntExtra("unzip_max", 0);
                            int progress = intent.getIntExtra("unzip_progress", 0);
                            // zip_or_move selects the message: UnZipService.UNZIP shows the
                            // unzipping text, and any other value shows the installing text.
                            int zip_or_move = intent.getIntExtra("zip_or_move", 0);
                            if (zip_or_move == UnZipService.UNZIP) {
                                progressDialog_unzip.setMessage("正在解压");
                            } else {
                                progressDialog_unzip.setMessage("解压成功,正在安装");
                            }

                            progressDialog_unzip.setMax(max);
                            progressDialog_unzip.setProgress(progress);
                            // The first progress broadcast shows the dialog; later ones only
                            // update it.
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
                        // An unzip error shows a toast and closes the dialog, leaving the book
                        // list untouched.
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
        // Clearing isFront makes onReceive drop broadcasts while paused. The dialog is closed so
        // it is not left on screen, and the next progress broadcast after onResume shows it again.
        isFront = false;
        if (progressDialog_unzip.isShowing()) {
            progressDialog_unzip.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // alertDialog is the dialog the adapter last passed to onAsk; it is closed here so it is
        // not left open as the activity is destroyed.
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
        // Neither a tap outside nor the back key closes the dialog; only the install and
        // unzip_error broadcasts or onPause do.
        progressDialog_unzip.setCanceledOnTouchOutside(false);
        progressDialog_unzip.setCancelable(false);
        progressDialog_unzip.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Shows progress over max, so progress 3 with max 10 reads "3/10".
        progressDialog_unzip.setProgressNumberFormat("%1d/%2d");
        progressDialog_unzip.setProgress(0);
    }

    @Override
    public void initData() {
        super.initData();
        downloadManager = DownloadService.getDownloadManager(getApplicationContext());
        sectionDao = mDaoSession.getSectionDao();
        bookDao = mDaoSession.getBookDao();
        // GetAllBook keeps the same net_list object that the JSON_EXACT branch later reads.
        gbc = new GetAllBook(other_handler, activity, net_list);
    }

    @Override
    public void initView() {
        super.initView();
        swp = (SwipeRefreshLayout) findViewById(R.id.swp);
        swp.setOnRefreshListener(this);
        lv_download = (ExpandableListView) findViewById(R.id.lv_download_audio);
        // The adapter receives book_list, the list that iniBook and message 0 add to.
        eadapter = new EDownAudioAdapter(activity, book_list, downloadManager,  mUser);
        eadapter.setOnDeleteListener(this);
        lv_download.setAdapter(eadapter);
        // A null indicator removes the default expand/collapse arrow drawn beside each group.
        lv_download.setGroupIndicator(null);

    }

    @Override
    public void onDeleteStart() {
        // showDialog and dismissDialog come from TitleActivity and bracket the adapter's delete
        // work.
        showDialog();
    }

    @Override
    public void onDeleteFinish() {
        dismissDialog();
        eadapter.notifyDataSetChanged();
    }

    @Override
    public void onAsk(AlertDialog alertDialog) {
        // Only the most recent dialog is kept; onDestroy closes it if it is still showing.
        this.alertDialog = alertDialog;
    }

    @Override
    public void onRefresh() {
        // A pull waits 2000 ms and then sends message 0 with no obj. It only redraws the list and
        // stops the spinner; nothing is reloaded from the database or the network.
        other_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                other_handler.sendEmptyMessage(0);
            }
        }, 2000);
    }

    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
        switch (requestCode) {
            // Code 6 is the request made by initPermissionDialog. On success, the download
            // directory is set from PathConfig.getArPath2() through a static setter on
            // DownloadManager.
            case 6:
                PathConfig pathConfig = new PathConfig(this);
                DownloadManager.setSdcard(pathConfig.getArPath2());
                break;
        }
    }

    @Override
    public void permissionFail(int requestCode) {
        super.permissionFail(requestCode);
        switch (requestCode) {
            case 6:
                // A refusal shows the dialog again, so the user can only grant access or choose
                // 不同意 and leave.
                initPermissionDialog();
                break;
        }
    }
    /**
     * Builds a dialog that cannot be cancelled. 去授权 requests both storage permissions with code 6,
     * and 不同意 opens HomeIIActivity and finishes this activity.
     */
    public void initPermissionDialog() {
        AlertDialog.Builder disagreenDialog = new AlertDialog.Builder(activity);//初始化一个弹出警告窗
        disagreenDialog.setCancelable(false);
        disagreenDialog.setMessage(disArgreen);
        disagreenDialog.setPositiveButton("去授权", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 6);
                dialog.cancel();
            }
        });
        disagreenDialog.setNegativeButton("不同意", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                //返回到首页
                Intent intent = new Intent(activity, HomeIIActivity.class);
                startActivity(intent);
                finish();
            }
        });

        disagreenDialog.show();
    }
}
