/*
 * Shows the signed-in user's bookshelf: books stored for the user are loaded from the database,
 * filtered by the user's roles and shown in a list, then refreshed from the network. initData must
 * run before initView and initBook, because they use the DAOs, the download manager and the loader
 * it creates. GetAllBook reports through other_handler into otherHandleMessage. There a background
 * task merges the fetched books into the database and into ui_list, which the list adapter shares,
 * and the additions are applied on the main thread. Broadcasts from the unzip service drive the
 * unzip progress dialog, and a permission dialog guards storage and camera access.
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
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.jq.arenglish.R;
import com.jq.arenglish.activity.base.TitleActivity;
import com.jq.arenglish.activity.home.WebViewActivity;
import com.jq.arenglish.adapter.BookrackGvAdapter;
import com.jq.arenglish.adapter.BookrackLvAdapter;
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
 * 书架
 */
public class BookrackActivity extends TitleActivity implements BookrackGvAdapter.OPListener, SwipeRefreshLayout.OnRefreshListener {
    private static final int SCANNIN_REQUEST_CODE = 274;
    public static final String TITLE = "title", URL = "url";
    private ImageView imv_shujia;
    private ListView lv;
    private BookDao bookDao;
    /**
     * Shared by reference with BookrackLvAdapter, so changing it and calling notifyDataSetChanged
     * is how the list updates.
     */
    private List<Book> ui_list = new ArrayList<>(); // 界面用的数据
    /**
     * Passed to GetAllBook in initData and read back when its JSON_EXACT message arrives.
     */
    private List<Book> net_list = new ArrayList<>(); // 从网络获取的数据
    private SectionDao sectionDao;
    private BookrackLvAdapter adapter; // 自定义Adapter
    private ProgressDialog progressDialog_unzip; // 显示解压对话框
    private GetAllBook gbc; // Http拉取所有书籍
    private SwipeRefreshLayout swp; // 下拉刷新控件
    private DownloadManager downloadManager;
    private String url = "http://help.example:9700/ar_help/ar_help.html";
    private AlertDialog alertDialog;
    /**
     * Text of the permission dialog built in initPermissionDialog.
     */
    private String disArgreen = "        您好," +
            "使用AR功能时“剑桥少儿英语”需要申请访问您设备上的文件和拍摄照片权限:" +
            "\n\n        使用AR功能时“剑桥少儿英语”需要先下载AR视频文件到您设备上(为了保障AR使用流畅同时达到不使用网络的情况下AR功能可以正常使用)，开始使用AR功能时需要打开相机扫描图书内容，所以需要申请访问相应权限。如果不同意授权,将无法使用AR功能。";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookrack);
        setTitle("书架");
        showForwardImg(R.mipmap.using_help, true, 50, 50); // 初始化标题按钮
        // initData runs first because initView, initBook and request all use the DAOs, download
        // manager or loader it sets up.
        initData();
        initView();
        initProgress();
        fitScreen();
        registerBoradcastReceiver();
        // Fills ui_list after the adapter is bound to it; the list reads the shared list when it
        // is first laid out.
        initBook();
        request();
        // If either the storage or the camera permission is missing, the explanation dialog opens
        // before any request is made.
        if (!checkPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})) {
            initPermissionDialog();
        }
    }

    /**
     * 界面展示
     */
    private void initBook() {
        // Only books stored for the current user id are read; role filtering happens below.
        Query<Book> query = bookDao.queryBuilder()
                .where(BookDao.Properties.UId.eq(mUser.getId()))
                .build();
        // The user's roles come as one comma-separated string. For example, "1,3" gives ["1","3"],
        // so a book with role "3" is kept and one with role "2" is not.
        String[] rs = mUser.getRole().split(",");
        List<Book> temp_list = query.list();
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
                // A book already present by Book.equals is not added twice.
                if (!ui_list.contains(bean)) {
                    ui_list.add(bean);
                }
            }
        }
        // Sections and download tasks are attached only after the filtered list is complete, so
        // each shown book gets them.
        upLoadSections();
        upLoadListener();
    }

    /**
     * 网络请求书架
     */
    private void request() {
        // The shelf is fetched only when getIs_all returns exactly "0"; otherwise only the stored
        // books are shown.
        if (TextUtils.equals(mUser.getIs_all(), "0")) {
            if (Config.checkNet(activity)) {
                // The spinner is started through post so that the call runs after the layout has
                // been attached.
                swp.post(new Runnable() {
                    @Override
                    public void run() {
                        swp.setRefreshing(true);
                    }
                });
                gbc.get(activity, mUser);
            } else {
                // With no network, no request is sent and the spinner is never started.
                Config.tipNet(activity);
            }
        }
    }

    @Override
    public void otherHandleMessage(Message msg) {
        switch (msg.what) {
            // Runs on a pooled background thread because it issues database queries per book and
            // section. New books are collected in add_list and appended to ui_list, which the list
            // adapter holds, on the main thread with message 0.
            case Config.JSON_EXACT:
                Statics.executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        List<Book> add_list = new ArrayList<>();
                        String[] rs = mUser.getRole().split(",");
                        // Uses the same comma-separated role match as initBook, so fetched books
                        // outside the user's roles are ignored.
                        for (int i = 0; i < net_list.size(); i++) {
                            final Book net_bean = net_list.get(i);
                            boolean is_ok = false;
                            if (rs.length > 0) {
                                for (String r : rs) {
                                    if (TextUtils.equals(r, net_bean.getRole())) {
                                        is_ok = true;
                                        break;
                                    }
                                }
                            }
                            if (is_ok) {
                                // A known book only has its cover, name and zip URL refreshed,
                                // plus any new sections; books not yet shown are collected for
                                // appending.
                                if (ui_list.contains(net_bean)) {
                                    // 更新第一层
                                    Query query = bookDao.queryBuilder()
                                            .where(BookDao.Properties.UId.eq(mUser.getId()),
                                                    BookDao.Properties.BSid.eq(net_bean.getBSid()))
                                            .build();
                                    final Book db_book = (Book) query.unique();
                                    // The session keeps one object per stored row, so db_book is
                                    // mostly the book the list view shows: it is changed and saved on
                                    // the main thread, before message 0.
                                    other_handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (db_book != null) {
                                                db_book.setBFace(net_bean.getBFace());
                                                db_book.setBName(net_bean.getBName());
                                                db_book.setBZipUrl(net_bean.getBZipUrl());
                                                bookDao.insertOrReplace(db_book);
                                            }
                                            // Displayed objects other than the stored row's are
                                            // patched as well, or the list would keep the old cover
                                            // and name until the next restart.
                                            for (Book ui_bean : ui_list) {
                                                if (net_bean.equals(ui_bean)) {
                                                    ui_bean.setBFace(net_bean.getBFace());
                                                    ui_bean.setBName(net_bean.getBName());
                                                    ui_bean.setBZipUrl(net_bean.getBZipUrl());
                                                }
                                            }
                                        }
                                    });
                                    // 第二层中新增的加入数据库
                                    List<Section> slist = net_bean.getSections();
                                    // A section is inserted only when no row exists for this user,
                                    // book and section id, so repeated refreshes do not duplicate
                                    // sections.
                                    for (int j = 0; j < slist.size(); j++) {
                                        Section section = slist.get(j);
                                        Query squery = sectionDao.queryBuilder()
                                                .where(SectionDao.Properties.UId.eq(mUser.getId()),
                                                        SectionDao.Properties.BId.eq(net_bean.getBSid()),
                                                        SectionDao.Properties.SSid.eq(section.getSSid()))
                                                .build();
                                        if (squery.list().size() == 0) {
                                            sectionDao.insert(section);
                                            Log.e(tag, section.getSName() + "已加入");
                                        }
                                    }
                                } else {
                                    // 添加
                                    add_list.add(net_bean);
                                    Query query = bookDao.queryBuilder()
                                            .where(BookDao.Properties.UId.eq(mUser.getId()),
                                                    BookDao.Properties.BSid.eq(net_bean.getBSid()))
                                            .build();
                                    if (query.list().size() == 0) {
                                        bookDao.insert(net_bean);
                                        // All of the new book's sections are written in one
                                        // transaction.
                                        sectionDao.insertInTx(net_bean.getSections());
                                        DownloadInfo downloadInfo = downloadManager.getTaskByUrl(net_bean.getBZipUrl());
                                        net_bean.setDownloadInfo(downloadInfo);
                                    }
                                }
                            }
                        }
                        // Sent even when add_list is empty, so message 0 still refreshes the list
                        // and stops the spinner.
                        other_handler.obtainMessage(0, add_list).sendToTarget();
                    }
                });
                break;
            case 0:
                // Runs on the main thread, so the adapter's list is changed only there.
                if (msg.obj != null) ui_list.addAll((List<Book>) msg.obj);
                adapter.notifyDataSetChanged();
                swp.post(new Runnable() {
                    @Override
                    public void run() {
                        if (swp.isRefreshing()) {
                            swp.setRefreshing(false);
                        }
                    }
                });
                break;
            // On a JSON error, the connection-error case and a repeated login, the spinner is
            // stopped. A repeated login also shows the logged-out prompt.
            case Config.JSON_ERROR:
                swp.post(new Runnable() {
                    @Override
                    public void run() {
                        if (swp.isRefreshing()) {
                            swp.setRefreshing(false);
                        }
                    }
                });
                break;
            case Config.REPEAT_LOGIN:
                swp.post(new Runnable() {
                    @Override
                    public void run() {
                        if (swp.isRefreshing()) {
                            swp.setRefreshing(false);
                        }
                        // Runs inside the posted runnable, after the spinner has been stopped.
                        Config.tipUnLogin(activity, application);
                    }
                });
                break;
            case Config.CONNECT_ERROR:
                swp.post(new Runnable() {
                    @Override
                    public void run() {
                        if (swp.isRefreshing()) {
                            swp.setRefreshing(false);
                        }
                    }
                });
                break;
        }
    }

    /**
     * 注册自定义广播接收器
     */
    public void registerBoradcastReceiver() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        IntentFilter myIntentFilter = new IntentFilter();
        // The four actions are the stages the unzip service reports: progress, unzip finished,
        // install finished and error.
        myIntentFilter.addAction("unzip_progress");
        myIntentFilter.addAction("unzip_success");
        myIntentFilter.addAction("install");
        myIntentFilter.addAction("unzip_error");
        myIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered through the local broadcast manager; onDestroy unregisters the same receiver.
        localBroadcastManager.registerReceiver(broadcastReceiver, myIntentFilter);
    }

    /**
     * 接收器
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are handled only while isFront() is true, and only when broadtype is 17.
            if (isFront()) {
                String action = intent.getAction();
                int type = intent.getIntExtra("broadtype", 0);
                if (type == 17) {
                    switch (action) {
                        case "unzip_progress": // 更新解压进度
                            int max = intent.getIntExtra("unzip_max", 0);
                            int i = intent.getIntExtra("unzip_progress", 0);
                            // Picks the dialog text. UnZipService.UNZIP means unzipping; any other
                            // value is shown as installing after a successful unzip.
                            int zip_or_move = intent.getIntExtra("zip_or_move", 0);
                            if (zip_or_move == UnZipService.UNZIP) {
                                progressDialog_unzip.setMessage("正在解压");
                            } else {
                                progressDialog_unzip.setMessage("解压成功,正在安装");
                            }
                            progressDialog_unzip.setMax(max);
                            // With the number format set in initProgress, max 120 and progress 30
                            // display as "30/120". The widths 1 and 2 are only minimums, so the
                            // numbers are never cut.
                            progressDialog_unzip.setProgress(i);
                            // The dialog appears on the first progress broadcast; later ones only
                            // update it.
                            if (!progressDialog_unzip.isShowing()) {
                                progressDialog_unzip.show();
                            }
                            break;
                        case "unzip_success": // 解压成功
                            progressDialog_unzip.setMessage("解压成功,正在安装");
                            break;
                        // Only install completion or an error closes the dialog. unzip_success
                        // only changes its text.
                        case "install": // 完成
                            if (progressDialog_unzip.isShowing()) {
                                progressDialog_unzip.dismiss();
                            }
                            break;
                        case "unzip_error": // 解压错误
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
    protected void onPause() {
        super.onPause();
        // The dialog is closed when the activity leaves the foreground. A later progress
        // broadcast, once isFront() is true again, shows it again.
        if (progressDialog_unzip.isShowing()) {
            progressDialog_unzip.dismiss();
        }
    }

    /**
     * 解压对话框
     */
    private void initProgress() {
        progressDialog_unzip = new ProgressDialog(activity);
        progressDialog_unzip.setMessage("正在解压...");
        // Touches and the back key cannot close it; only the install or error broadcasts and
        // onPause do.
        progressDialog_unzip.setCanceledOnTouchOutside(false);
        progressDialog_unzip.setCancelable(false);
        progressDialog_unzip.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog_unzip.setProgressNumberFormat("%1d/%2d");
        progressDialog_unzip.setProgress(0);
    }

    @Override
    public void initData() {
        bookDao = mDaoSession.getBookDao();
        sectionDao = mDaoSession.getSectionDao();
        downloadManager = DownloadService.getDownloadManager(getApplicationContext());
        // The loader gets other_handler, which routes its results to otherHandleMessage, and
        // net_list, which it fills.
        gbc = new GetAllBook(other_handler, activity, net_list);
    }

    /**
     * 第二层已经拥有，不用重复获取
     */
    private void upLoadSections() {
        for (int i = 0; i < ui_list.size(); i++) {
            Book book = ui_list.get(i);
            // Sections are read from the database by user and book id and attached to each shown
            // book, so the network is not needed for them.
            Query<Section> q = sectionDao.queryBuilder()
                    .where(SectionDao.Properties.UId.eq(mUser.getId()),
                            SectionDao.Properties.BId.eq(book.getBSid()))
                    .build();
            book.setSections(q.list());
        }
    }

    private void upLoadListener() {
        for (int i = 0; i < ui_list.size(); i++) {
            Book bean = ui_list.get(i);
            // Attaches whatever download task the manager holds for the book's zip URL, so the
            // list can show download state.
            bean.setDownloadInfo(downloadManager.getTaskByUrl(bean.getBZipUrl()));
        }
    }

    @Override
    public void initView() {
        imv_shujia = (ImageView) findViewById(R.id.imv_shujia);
        swp = (SwipeRefreshLayout) findViewById(R.id.swp);
        swp.setOnRefreshListener(this);
        lv = (ListView) findViewById(R.id.lv_bookrack);
        // The activity passes itself as the OPListener, receiving the adapter's delete, download
        // and dialog callbacks.
        adapter = new BookrackLvAdapter(activity, ui_list, mUser, this);
        lv.setAdapter(adapter);
    }

    /**
     * 屏幕适配
     */
    private void fitScreen() {
        float scale_top = 37;
        float scale_w = 0;
        float scale_left = 0;
        // Places the refresh layout using a top value of 37, with the remaining values passed as
        // 0.
        smg.RelativeLayoutParams(swp, scale_w, 0, scale_top, scale_left, 0, 0);
    }

    @Override
    protected void onDestroy() {
        // Closes the adapter's confirmation dialog recorded by onAsk, if it is still open.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        // Pairs with registerBoradcastReceiver in onCreate.
        localBroadcastManager.unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onDeleteStart() {
        // Shows a waiting dialog until the adapter reports onDeleteFinish.
        showDialog();
    }

    @Override
    public void onDeleteFinish() {
        // The adapter has already changed the shared list, so only a redraw and closing the dialog
        // are needed.
        adapter.notifyDataSetChanged();
        dismissDialog();
    }

    @Override
    public void onAddTask() {
        adapter.notifyDataSetChanged();
        Log.e(tag, "第一次加入下载回调");
    }

    @Override
    public void onAsk(AlertDialog alertDialog) {
        // Kept only so that onDestroy can close it.
        this.alertDialog = alertDialog;
    }

    @Override
    public void onRefresh() {
        // Unlike request(), a pull-to-refresh skips the is_all and network checks. Every result
        // message in otherHandleMessage stops the spinner.
        gbc.get(activity, mUser);
    }

    @Override
    protected void onForward(View forwardView) {
        // Opens the help page in WebViewActivity, passing the title and page address under the
        // TITLE and URL keys.
        Intent intent = new Intent();
        intent.putExtra(TITLE, "AR使用帮助");
        intent.putExtra(URL, url);
        intent.setClass(BookrackActivity.this, WebViewActivity.class);
        startActivity(intent);
        super.onForward(forwardView);
    }

    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
        switch (requestCode) {
            // Request code 1 is the code used by initPermissionDialog. Once granted, the download
            // manager stores files under the AR path from PathConfig.
            case 1:// 权限成功返回,设置下载路径
                PathConfig pathConfig = new PathConfig(this);
                String sdcard = pathConfig.getArPath2();
                DownloadManager.setSdcard(sdcard);
                break;
        }
    }

    @Override
    public void permissionFail(int requestCode) {
        super.permissionFail(requestCode);
        switch (requestCode) {
            case 1:
                // A refusal reopens the explanation dialog, so the user either grants access or
                // picks the button that closes the bookshelf.
                initPermissionDialog();
                break;
        }
    }

    public void initPermissionDialog() {
        AlertDialog.Builder disagreenDialog = new AlertDialog.Builder(activity);
        // Not cancelable, so the dialog closes only through one of its two buttons.
        disagreenDialog.setCancelable(false);
        disagreenDialog.setMessage(disArgreen);
        disagreenDialog.setPositiveButton("去授权", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1);
                dialog.cancel();
            }
        });
        disagreenDialog.setNegativeButton("不同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Declining closes the bookshelf, since AR features cannot work without these
                // permissions.
                finish();
            }
        });
        disagreenDialog.show();
    }

}
