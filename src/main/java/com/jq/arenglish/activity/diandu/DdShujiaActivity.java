/*
 * Shows the user's bookshelf of point-reading books and keeps it in step with the server list. The
 * device database is read into ui_list at start, then a server fetch through GetDiandu fills
 * net_list and posts JSON_EXACT to the handler. A worker thread reconciles the two lists against
 * the database and the download queue, and message 0 brings the merged list back for the adapter.
 * Unzip progress from the unzip service arrives as local broadcasts and drives a progress dialog.
 * Write access to external storage is requested up front; refusing it closes the page.
 */
package com.jq.arenglish.activity.diandu;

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
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.jq.arenglish.R;
import com.jq.arenglish.activity.base.TitleActivity;
import com.jq.arenglish.activity.home.WebViewActivity;
import com.jq.arenglish.adapter.DianduGvAdapter;
import com.jq.arenglish.adapter.DianduLvAdapter;
import com.jq.arenglish.bean.Diandu;
import com.jq.arenglish.config.Config;
import com.jq.arenglish.config.PathConfig;
import com.jq.arenglish.config.Statics;
import com.jq.arenglish.control.GetDiandu;
import com.jq.arenglish.dao.DianDuDao;
import com.jq.arenglish.unzip.UnZipDianuService;
import com.tools.httputils.download.download.DownloadInfo;
import com.tools.httputils.download.download.DownloadManager;
import com.tools.httputils.download.download.DownloadService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DdShujiaActivity extends TitleActivity implements DianduGvAdapter.OPListener,
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * Extra keys for the help page intent built in onForward.
     */
    public static final String TITLE = "title";
    public static final String URL = "url";
    private DianduLvAdapter adapter;
    private ListView lv;
    private SwipeRefreshLayout swp;
    private ProgressDialog progressDialog_unzip;
    /**
     * Reads and writes the book records that are keyed by the current user's id; it is used from
     * both the UI thread and the worker thread.
     */
    DianDuDao dao;
    private DownloadManager downloadManager;
    List<Diandu> ui_list;//存放从数据库中查询出来并且展示在UI上的数据集
    List<Diandu> net_list = new ArrayList<>();//存放从网络访问获取的从服务器拉取的下来的结果集
    private AlertDialog alertDialog;
    /**
     * Created once in initData with other_handler and net_list, so each fetch reports back through
     * otherHandleMessage, and the JSON_EXACT branch reads net_list as the server result.
     */
    GetDiandu getDiandu;
    private String url = "http://help.example:9700/help/diandu_help.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of the calls below matters: initData must set downloadManager and ui_list
        // before upLoadListener and the adapter use them, and initView must create swp before
        // request posts to it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dd_shujia);
        setTitle("点读书架");
        showForwardImg(R.mipmap.using_help, true, 50, 50);
        initData();
        upLoadListener(ui_list);//绑定监听
        initView();
        initProgress();
        fitScreen();

        request();
        registerBoradcastReceiver();
        if (!checkPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            initPermissionDialog();
        }
    }

    private void fitScreen() {
        smg.RelativeLayoutParams(swp, 0, 0, 37, 0, 0, 0);
    }

    @Override
    public void initData() {
        super.initData();
        // The download manager comes from the application context, so it is not tied to this
        // activity's lifetime.
        downloadManager = DownloadService.getDownloadManager(getApplicationContext());
        dao = new DianDuDao(this);
        ui_list = dao.getListByUid(mUser.getId());

        // The null check keeps a single GetDiandu, and with it the same net_list, even if initData
        // runs again.
        if (getDiandu == null) {
            getDiandu = new GetDiandu(other_handler, this, net_list);
        }
    }

    /**
     * 绑定监听
     */
    private void upLoadListener(List<Diandu> list) {
        // Looks up the download task for each book by its zip URL and stores it on the bean, so
        // the adapter can show download state. An empty list does nothing.
        for (int i = 0; i < list.size(); i++) {
            Diandu bean = list.get(i);
            DownloadInfo downloadInfo = downloadManager.getTaskByUrl(bean.getBook_zip_url());
            bean.setDownloadInfo(downloadInfo);
        }
    }

    @Override
    public void initView() {
        super.initView();
        swp = (SwipeRefreshLayout) findViewById(R.id.swp);
        swp.setOnRefreshListener(this);

        lv = (ListView) findViewById(R.id.lv_bookrack);
        // The adapter keeps this same ui_list object, which is why later refreshes change its
        // contents rather than replace it.
        adapter = new DianduLvAdapter(activity, ui_list, mUser, this);
        lv.setAdapter(adapter);
    }

    /**
     * 解压进度条
     */
    private void initProgress() {
        progressDialog_unzip = new ProgressDialog(activity);
        progressDialog_unzip.setMessage("正在解压...");
        progressDialog_unzip.setCanceledOnTouchOutside(false);
        progressDialog_unzip.setCancelable(false);
        progressDialog_unzip.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Shows the count as current/max, for example 3/10.
        progressDialog_unzip.setProgressNumberFormat("%1d/%2d");
        progressDialog_unzip.setProgress(0);
    }

    @Override
    public void onDeleteStart() {
        // Called by the adapter when a delete begins; onDeleteFinish closes this dialog and
        // refreshes the list.
        showDialog();
    }

    @Override
    protected void onDestroy() {
        // The adapter's question dialog is handed over through onAsk, and it is closed here so
        // that it does not outlive the window.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        // Pairs with registerBoradcastReceiver in onCreate; without it the local manager would
        // keep calling into a destroyed activity.
        localBroadcastManager.unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onDeleteFinish() {
        adapter.notifyDataSetChanged();
        dismissDialog();
    }

    @Override
    public void onAddTask() {
        adapter.notifyDataSetChanged();//第一次添加下载进入此回调
        Log.e(tag, "第一次加入下载回调");
    }

    @Override
    public void onAsk(AlertDialog alertDialog) {
        // Keeps only the latest dialog, so onDestroy can close it.
        this.alertDialog = alertDialog;
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh fetches straight away, without the network check that request makes.
        getDiandu.get(activity, mUser);
    }

    /**
     * 网络访问获取服务器端数据
     */
    private void request() {
        if (Config.checkNet(activity)) {
            // Posted so that the spinner is set once the layout has run; the result handler turns
            // it off again.
            swp.post(new Runnable() {
                @Override
                public void run() {
                    swp.setRefreshing(true);
                }
            });
            getDiandu.get(activity, mUser);
        } else {
            // With no network, no fetch starts and the spinner is never shown.
            Config.tipNet(activity);
        }
    }

    @Override
    public void otherHandleMessage(Message msg) {
        super.otherHandleMessage(msg);
        switch (msg.what) {
            case Config.JSON_EXACT:
                Log.i("ceshi", "otherHandleMessage");
                //拿到网络的结果集和以下载到ui的数据集对比,把不同的数据处理('e'需删除或者's'中有新数据),把相同的进行刷新
                Statics.executorService.execute(new Runnable() {
                    @Override
                    public void run() {

                        // Stage one: a book that is on the shelf but not in the server list loses
                        // its database row, its download task and its unzipped files. Matching
                        // here and below uses Diandu's equals.
                        for (int i = 0; i < ui_list.size(); i++) {
                            Diandu ui_bean = ui_list.get(i);
                            //ui_list中有而net_list中没有的数据,从数据库中删除
                            if (!net_list.contains(ui_bean)) {
                                dao.delete(ui_bean);
                                downloadManager.removeTask(ui_list.get(i).getBook_zip_url());//删除其下载任务
                                //删除解压资源
                                String unzp = ui_list.get(i).getUnzip_path();
                                Config.deleteFile(new File(unzp));
                            }
                        }
                        // The new list is built here and handed to message 0, which puts it into
                        // ui_list on the UI thread, behind the adapter.
                        List<Diandu> tem_list = dao.getListByUid(mUser.getId());
                        // Stage two: the rows that remain are read again and bound to their
                        // download tasks before the server list is merged in.
                        upLoadListener(tem_list);
                        //此时 下载列表、 tem_list， 本地数据库 三者一致
                        for (int i = 0; i < net_list.size(); i++) {
                            Diandu net_bean = net_list.get(i);
                            // Example: the shelf holds A and B and the server sends B and C. A was
                            // removed above; B is found here, and its name, cover and server
                            // version are copied into its database row and into tem_list. C goes
                            // to the else branch, so message 0 carries B and C.
                            if (tem_list.contains(net_bean)) {
                                //两个集合中都含有的数据,更新数据库中的记录
                                List<Diandu> dlist = dao.getListBySidForUser(mUser.getId(), net_bean.getSid());
                                for (Diandu book : dlist) {
                                    if (book.equals(net_bean)) {
                                        book.setName(net_bean.getName());
                                        book.setBook_face(net_bean.getBook_face());
                                        book.setNet_version(net_bean.getNet_version());
                                        dao.update(book);
                                        break;
                                    }
                                }
                                //更新内存中信息
                                for (Diandu ui_bean : tem_list) {
                                    if (ui_bean.equals(net_bean)) {
                                        ui_bean.setName(net_bean.getName());
                                        ui_bean.setBook_face(net_bean.getBook_face());
                                        ui_bean.setNet_version(net_bean.getNet_version());
                                        break;
                                    }
                                }

                            } else {
                                //放入ui_list中
                                Log.i("ceshi", "otherHandleMessage4");
                                // A new book is always shown. It is inserted and bound to a
                                // download task only when the user has no row at all with its sid;
                                // if another version is stored, it is only added to the list.
                                tem_list.add(net_bean);
                                //判断数据库中是否有些书的其他版本或者这个版本,若没有则加入数据库，有的话则只要加入ui_list
                                List<Diandu> listBySidForUser = dao.getListBySidForUser(mUser.getId(), net_bean.getSid());
                                if (listBySidForUser.size() == 0) {
                                    //没有此书的其他版本,也没有此版本
                                    dao.insert(net_bean);
                                    //同时绑定ui_list 和下载列表的实体
                                    DownloadInfo downloadInfo = downloadManager.getTaskByUrl(net_bean.getBook_zip_url());
                                    net_bean.setDownloadInfo(downloadInfo);
                                }
                            }
                        }

                        // Message 0 brings the work back to the handler, where ui_list is refilled,
                        // the adapter refreshed and the refresh spinner stopped.
                        other_handler.obtainMessage(0, tem_list).sendToTarget();

                    }
                });
                break;
            case Config.JSON_ERROR:
                // A failed parse or connection only stops the spinner, and the shelf keeps its
                // current contents.
                swp.post(new Runnable() {
                    @Override
                    public void run() {
                        if (swp.isRefreshing()) {
                            swp.setRefreshing(false);
                        }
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
            case Config.REPEAT_LOGIN:
                swp.post(new Runnable() {
                    @Override
                    public void run() {
                        if (swp.isRefreshing()) {
                            swp.setRefreshing(false);
                        }
                        // Runs inside the posted runnable, so the login prompt comes after the
                        // spinner stops.
                        Config.tipUnLogin(activity, application);//此刻再次提醒
                    }
                });
                break;
            case 0:
                // With a null payload the list stays as it is, but the adapter is still refreshed
                // and the spinner stopped.
                if (msg.obj != null) {
                    // Copying into the existing list keeps the adapter's reference valid;
                    // assigning a new list to ui_list would leave the adapter showing the old one.
                    ui_list.clear();//必须先清空 否则地址指向不同空间  无法刷新ui_list
                    ui_list.addAll((List<Diandu>) msg.obj);
                }
                adapter.notifyDataSetChanged();
                Log.i("ceshi", "shuxin");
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

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Progress is ignored while another screen is in front, so the unzip dialog is only
            // shown on this page; the end of an unzip closes it whenever it comes.
            if (isFront() || !"dunzip_progress".equals(intent.getAction())) {//判断是否为当前活动 为true 则执行
                String action = intent.getAction();
                switch (action) {
                    case "dunzip_progress":
                        //解压进度值
                        int max = intent.getIntExtra("dunzip_max", 0);
                        int progress = intent.getIntExtra("dunzip_progress", 0);
                        int zip_or_move = intent.getIntExtra("dzip_or_move", 0);
                        if (zip_or_move == UnZipDianuService.UNZIP) {
                            progressDialog_unzip.setMessage("正在解压");
                        } else {
                            progressDialog_unzip.setMessage("解压成功,正在安装");
                        }
                        // The maximum is set before the progress because ProgressDialog clamps
                        // progress to the current maximum.
                        progressDialog_unzip.setMax(max);
                        progressDialog_unzip.setProgress(progress);
                        // The first progress broadcast opens the dialog; the success, error and
                        // install broadcasts close it.
                        if (!progressDialog_unzip.isShowing()) {
                            progressDialog_unzip.show();
                        }
                        break;
                    case "dunzip_success":
                        //解压成功
                        if (progressDialog_unzip.isShowing()) {
                            progressDialog_unzip.dismiss();
                        }
                        break;
                    case "dunzip_error":
                        //解压失败
                        Toast.makeText(activity, "解压出错", Toast.LENGTH_SHORT).show();
                        if (progressDialog_unzip.isShowing()) {
                            progressDialog_unzip.dismiss();
                        }
                        break;
                    case "dinstall"://安装
                        if (progressDialog_unzip.isShowing()) {
                            progressDialog_unzip.dismiss();
                        }
                        break;
                }

            }
        }
    };

    public void registerBoradcastReceiver() {
        // The receiver is registered with the local broadcast manager, so only broadcasts sent
        // inside this app's process reach it.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        IntentFilter myIntentFilter = new IntentFilter();
        // These four actions are the ones handled in broadcastReceiver's switch.
        myIntentFilter.addAction("dunzip_progress");
        myIntentFilter.addAction("dunzip_success");
        myIntentFilter.addAction("dinstall");
        myIntentFilter.addAction("dunzip_error");
        // Adds the default category to the filter; a broadcast with no category, as the unzip
        // service sends them, still matches it.
        myIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        localBroadcastManager.registerReceiver(broadcastReceiver, myIntentFilter);
    }

    @Override
    protected void onForward(View forwardView) {
        // Opens the help page in WebViewActivity, using the TITLE and URL keys as the extra names.
        Intent intent = new Intent();
        intent.putExtra(TITLE, "点读使用帮助");
        intent.putExtra(URL, url);
        intent.setClass(this, WebViewActivity.class);
        startActivity(intent);
        super.onForward(forwardView);
    }
    //申请权限start ************************************************************************************************
    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
        switch (requestCode) {
            // Request code 1 is the one used by the dialog's grant button.
            case 1:
                //申请权限结果回调(权限申请结果回调)
                PathConfig pathConfig = new PathConfig(this);
                // With write access granted, the download manager's storage root is set to the
                // path that PathConfig gives.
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
                //拒绝之后回到此方法,再次弹出授权说明
                initPermissionDialog();
                break;
        }
    }

    /**
     * Text of the permission dialog: it says point reading downloads books and audio to the device
     * so they work offline, and that the feature cannot be used without access.
     */
    private String disArgreen = "        您好,使用点读功能时“剑桥少儿英语”需要申请访问您设备上的文件权限:\n\n        使用点读功能时“剑桥少儿英语”需要先下载电子书和音频文件到您设备上(为了保障点读使用流畅同时达到不使用网络的情况下点读功能可以正常使用),所以需要申请访问相应权限。如果不同意授权,将无法使用点读功能。";
public void initPermissionDialog(){
    AlertDialog.Builder disagreenDialog = new AlertDialog.Builder(activity);
    // Not cancellable, so back or an outside touch cannot close it; one of the two buttons must be
    // chosen.
    disagreenDialog.setCancelable(false);
    disagreenDialog.setMessage(disArgreen);
    disagreenDialog.setPositiveButton("去授权", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            dialog.cancel();
        }
    });
    disagreenDialog.setNegativeButton("不同意", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Declining closes this activity, since the shelf cannot work without storage access.
            finish();
        }
    });
    disagreenDialog.show();
}
    //申请权限end************************************************************************************************
}
