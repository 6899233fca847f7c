/*
 * Runs the startup screen: it waits for an update reply, a front ad video, a privacy consent or a
 * six-second timer, then opens the home or login screen once. onCreate builds the views and
 * dialogs, registers a local receiver, starts the update service and starts a one-second countdown
 * thread. The update broadcast either opens the update dialog, or asks for permissions and starts
 * the ad service, whose own broadcast plays the first stored ad muted. Each route ends in
 * enterApp, which the entered and agreed flags hold to a single start, while lock_timer stops the
 * timer from cutting short an ad, update or consent in progress.
 */
package com.jq.arenglish.activity.home;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.jq.arenglish.MyApplication;
import com.jq.arenglish.R;
import com.jq.arenglish.activity.base.BaseActivity;
import com.jq.arenglish.bean.AdFront;
import com.jq.arenglish.bean.UpDateBean;
import com.jq.arenglish.config.Config;
import com.jq.arenglish.dao.AdFrontDao;
import com.jq.arenglish.service.AdService;
import com.jq.arenglish.service.UpDateService;
import com.jq.arenglish.utils.WLog;
import com.jq.arenglish.widget.WToast;
import com.tools.httputils.download.download.DownloadInfo;
import com.tools.httputils.download.download.DownloadManager;
import com.tools.httputils.download.download.DownloadService;
import com.tools.httputils.download.listener.DownloadListener;

import java.io.File;
import java.util.List;

import org.greenrobot.greendao.query.Query;

public class GuideActivity extends BaseActivity {


    /**
     * Length in milliseconds of the fallback countdown built in initData; if nothing has set
     * lock_timer by then, the app is entered.
     */
    public static final int DELAY = 6000;
    private DownloadManager downloadManager;
    private ImageView imv_guide;
    private ImageView imv_log;
    private ImageView imv_name;
    private View updateView;
    private DownloadInfo downloadInfo;
    private DownloadListener downloadListener;
    private TextView tv_new_version;
    private TextView tv_update_content;
    private LinearLayout ll_double;
    private LinearLayout ll_single;
    private Button btn_update;
    private Button btn_cancel;
    private Button btn_single;
    private ProgressBar pb_update;
    private TextView tv_ver;
    private AlertDialog dialog;
    private AdFrontDao frontDao;
    private VideoView video_ad;
    /**
     * True only from onCreate until the first onPause, so the first onResume does not restart a
     * video that has no path yet.
     */
    boolean isOnCreate = false;
    /**
     * Playback position saved in onPause and sought back to in onResume.
     */
    int videoPos;
    private RelativeLayout rl_video;
    private TextView tv_time;
    private MediaPlayer mediaPlayer;
    private RelativeLayout rl_time;
    /**
     * Gate for downUpDate: when false, tapping an update button only shows a toast asking for
     * permission.
     */
    boolean hasPer = true;
    /**
     * Loop flag of the countdown thread; onDestroy clears it, and the thread then stops after its
     * current one-second sleep.
     */
    boolean live = true;
    /**
     * Set once the ad video is prepared and cleared on skip; while true, the thread shows the
     * remaining seconds.
     */
    boolean showTime = false;
    Thread thread = null;
    private View privacyView;
    private TextView txtPpTitle;
    private TextView txtPpContent;
    private TextView txtPrivacypolicy;
    private TextView txtUserAgreement;
    private Button btnDisagree;
    private Button btnAgree;
    private AlertDialog ppDialog;
    private String ppTitle = "为了更好的保护您的权益，在此为您介绍在服务的过程中我们将如何规范安全的收集.存储，保护和使用您的信息，请您充分了解:";
    private String ppContent = ".为了保障APP稳定运行或提供服务，剑桥少儿英语APP需向您申请必要的收集权限，包括存储权限(账号登录历史记录,多媒体资源包,用户口语发音录音文件,练习题错题,点读练习次数截图文件本地保存),相机(AR图书扫描时需要调用系统相机扫描图书)以及隐私政策中列举的其他使用具体功能时所需要申请的权限类型。当您开启权限后，剑桥少儿英语才会收集必要信息。";
    private RelativeLayout rl_loading;
    private ScrollView scll_area;
    private String disArgreen = "我们非常重视对您个人信息的保护，承诺严格按照隐私政策保护及处理您的信息，如不同意该政策，很遗憾我们将无法提供服务";
    private CountDownTimer timer;
    /**
     * Set by whatever takes over the start (prepared video, update reply, privacy dialog, destroy)
     * so the fallback timer's onFinish does nothing.
     */
    private boolean lock_timer = false;
    /**
     * Set when the update dialog is offered, so an ad that finishes behind it does not enter the
     * app.
     */
    private boolean need_update=false;
    /**
     * Set by the privacy agree button; enterApp refuses to go on while the privacy dialog exists
     * and this is false.
     */
    private boolean agreed = false;
    /**
     * Set by the first enterApp that passes its guard, so later callers (timer, video end,
     * permission result) start nothing more.
     */
    private boolean entered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Heap limit in whole megabytes, logged only; for example a 268435456-byte limit divided
        // by 1024 twice gives 256.
        int MAXMemorySize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 1024);
        WLog.printe("max memory is" + MAXMemorySize + "MB");
        isOnCreate = true;
        setContentView(R.layout.activity_guide);
        setIsguide(true);
        setLockFresh(true);
        // initData runs before initView, so its timer and privacy dialog start before the views
        // are looked up; the receiver is registered before UpDateService starts so its reply
        // broadcast is not missed.
        initData();
        initView();
        initUpdateView();
        registerBoradcastReceiver();
        UpDateService.startService(activity);
        startTimeThread();

    }

    /**
     * Starts at most one background thread that, once a second, updates the skip countdown on the
     * UI thread.
     */
    private void startTimeThread() {
        if (thread == null) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (live) {
                        try {
                            Thread.sleep(1000);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The view work is posted to the UI thread because views may
                                    // only be touched there; this background thread only sleeps
                                    // and posts.
                                    if (showTime) {
                                        rl_time.setVisibility(View.VISIBLE);
                                        // Remaining playback in milliseconds, truncated to whole
                                        // seconds: with duration 15000 and position 9600, 5400
                                        // becomes "5s".
                                        int time = video_ad.getDuration() - video_ad.getCurrentPosition();
                                        time = time / 1000;
                                        tv_time.setText(time + "s");
                                    } else {
                                        rl_time.setVisibility(View.GONE);
                                    }
                                }
                            });
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            thread.start();
        }
    }

    public void initView() {
        super.initView();
        rl_video = (RelativeLayout) findViewById(R.id.rl_video);
        rl_time = (RelativeLayout) findViewById(R.id.rl_time);
        rl_loading=(RelativeLayout)findViewById(R.id.rl_loading);
        tv_ver = (TextView) findViewById(R.id.tv_ver);
        tv_time = (TextView) findViewById(R.id.tv_time);
        imv_guide = (ImageView) findViewById(R.id.imv_guide);
        imv_log = (ImageView) findViewById(R.id.imv_log);
        imv_name = (ImageView) findViewById(R.id.imv_name);
        video_ad = (VideoView) findViewById(R.id.video_ad);
        // The countdown box acts as a skip button: it pauses the ad, hides the countdown, drops
        // the receiver and enters the app.
        rl_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (video_ad.isPlaying()) {
                        video_ad.pause();
                    }
                    showTime = false;
                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
                    localBroadcastManager.unregisterReceiver(broadcastReceiver);
                    enterApp(0);
                } catch (Exception e) {
                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
                    localBroadcastManager.unregisterReceiver(broadcastReceiver);
                    enterApp(0);
                }
            }
        });
        // A prepared ad takes over from the fallback timer: lock_timer is set, sound is muted,
        // looping is off and the video replaces the loading view.
        video_ad.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.e(tag, "VideoView onPrepared");
                mediaPlayer = mp;
                lock_timer=true;
                mp.setVolume(0, 0);
                mp.setLooping(false);
                rl_video.setVisibility(View.VISIBLE);
                video_ad.setBackgroundColor(Color.TRANSPARENT);
                rl_loading.setVisibility(View.GONE);
                // From now on the countdown thread shows the time left on the skip box.
                showTime = true;
            }
        });
        // A finished ad enters the app unless the update dialog is open; in that case the dialog's
        // buttons decide what happens next.
        video_ad.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if(!need_update){
                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
                    localBroadcastManager.unregisterReceiver(broadcastReceiver);
                    enterApp(0);
                }
            }
        });
        // Only hides the video area; returning false lets MediaPlayer go on to call the completion
        // listener above, so a broken ad still leads to enterApp.
        video_ad.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(tag, "视频解析错误");
                rl_video.setVisibility(View.INVISIBLE);
                return false;
            }
        });
        tv_ver.setText(MyApplication.getVerInfo(activity));
        // The video area stays hidden behind the loading view until onPrepared shows it.
        rl_video.setVisibility(View.INVISIBLE);
        rl_loading.setVisibility(View.VISIBLE);
        fitScreen();
    }

    private void fitScreen() {
        smg.RelativeLayoutParams(imv_log, 215,215,0,0,0,115);
        smg.RelativeLayoutParams(imv_name,400,86,-100,0,0,0);
    }

    public void initData() {
        super.initData();
        frontDao = mDaoSession.getAdFrontDao();
        // The download manager is shared through DownloadService; any tasks still running are
        // stopped before a new update can be offered.
        downloadManager = DownloadService.getDownloadManager(getApplicationContext());
        downloadManager.stopAllTask();
        // Six-second fallback: onTick is empty, and onFinish enters the app only if no ad, update
        // reply or privacy dialog has set lock_timer.
        timer = new CountDownTimer(DELAY,500) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {

                if (!lock_timer) {
                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
                    localBroadcastManager.unregisterReceiver(broadcastReceiver);
                    enterApp(0);
                }
            }
        };
        timer.start();
        // A logged-in user (non-empty id) skips the privacy dialog unless the stored mobile equals
        // the fixed text checked here while the code does not contain "free"; every other user
        // gets the dialog, the same rule enterApp uses to pick login over home.
        if (!mUser.getId().equals("")) {
            if (!(TextUtils.equals(mUser.getMobile(), "信息不完善") & !(mUser.getCode().contains("free")))) {
                return;
            }
        }
        initPrivacyPolicyView();
    }

    /**
     * Handles the two local broadcasts: the update reply decides between the update dialog and the
     * permission request, and the ad reply plays the stored ad.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, UpDateService.UPDATE_ACTION)) {
                // Newer here means the reply's version code is above the installed one taken from
                // MyApplication.getVercode.
                UpDateBean bean = (UpDateBean) intent.getSerializableExtra(UpDateService.UPDATE_BEAN);
                // Only an update the dialog offers (is_up "y", screen in front) holds the start;
                // any other reply goes on as with no newer version.
                if (bean.getVer_code() > MyApplication.getVercode(activity) && bean.getIs_up().equals("y") && isFront()) {
                    lock_timer=true;
                    need_update=true;
                    showUpDate(activity, bean);
                } else {
                    // The timer is locked here too, so leaving the screen now waits for the
                    // permission result, the ad or the privacy agree button.
                    lock_timer = true;
                    // With the privacy dialog (not logged in) nothing is asked before consent; its
                    // agree button goes on.
                    if (ppDialog == null) {
                        // Request code 5 routes both the granted and refused results to enterApp.
                        requestPermission(
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO},
                                5);
                    }
                }
                // The ad service is started after either branch, so an ad can still play behind
                // the update dialog, muted and without entering the app when it ends.
                AdService.startService(activity);
            } else if (TextUtils.equals(action, AdService.GET_AD_FRONT_ACTION)) {
                checkAdBox();
            }
        }
    };

    public void registerBoradcastReceiver() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(UpDateService.UPDATE_ACTION);
        myIntentFilter.addAction(AdService.GET_AD_FRONT_ACTION);
        // The same filter takes both the update and the ad action; the DEFAULT category is added
        // to it.
        myIntentFilter.addCategory("android.intent.category.DEFAULT");
        localBroadcastManager.registerReceiver(broadcastReceiver, myIntentFilter);
    }

    /**
     * Shared intent reused by the two policy links in onClick; each use sets its class and extras
     * again before starting.
     */
    Intent intent = new Intent();

    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
        // Only request code 5 from the update reply is handled; granting or refusing both
        // unregister the receiver and enter the app, so refusal does not block the start.
        switch (requestCode) {
            case 5:
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
                localBroadcastManager.unregisterReceiver(broadcastReceiver);
                enterApp(0);
                Log.i("Test123", "permissionSuccess");
                break;
        }
    }

    @Override
    public void permissionFail(int requestCode) {
        super.permissionFail(requestCode);
        switch (requestCode) {
            case 5:
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
                localBroadcastManager.unregisterReceiver(broadcastReceiver);
                enterApp(0);
                Log.i("Test123", "permissionFail");
                break;
        }
    }

    private void checkAdBox() {
        // Loads every stored front ad row and uses only the first; an empty table or an empty
        // resolved URL only logs and leaves the start to the timer or the permission path.
        Query<AdFront> adQuery = frontDao.queryBuilder().build();
        List<AdFront> adList = adQuery.list();
        if (adList.isEmpty()) {
            Log.e(tag, "暂无广告");
        } else {
            AdFront ad = adList.get(0);
            String url = Config.GetRelPhotoUrl(ad.getAd_front_thumb_url());
            if (url.equals("")) {
                Log.e(tag, "暂无广告");
            } else {
                try {
                    // Starting playback leads to onPrepared, which locks the timer; an exception
                    // here is only printed, so the timer path still applies.
                    video_ad.setVideoPath(url);
                    video_ad.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The time argument is passed on as the delay before switching; every call in this class
     * passes 0.
     */
    private void enterApp(int time) {
        // Where the privacy dialog was shown only its agree button goes on (also not while the
        // disagree prompt is up), and the next screen is started once.
        if ((ppDialog != null && !agreed) || entered) {
            return;
        }
        entered = true;
        // Same rule as in initData: logged-in users go to HomeIIActivity unless the stored mobile
        // equals the fixed text while the code lacks "free", in which case they go, like users
        // with no id, to LoginActivity.
        if (!mUser.getId().equals("")) {
            if (!(TextUtils.equals(mUser.getMobile(), "信息不完善") & !(mUser.getCode().contains("free")))) {
                toActivity(activity, HomeIIActivity.class, time, false);
                return;
            }
        }
        toActivity(activity, LoginActivity.class, time, false);
    }

    /**
     * Fills and shows the update dialog built by initUpdateView; it does nothing when the screen
     * is not in front, when is_up is not "y", or when the dialog is already showing.
     */
    private void showUpDate(Context context, UpDateBean upBean) {
        if (isFront()) {
            if (!upBean.getIs_up().equals("y")) {
                return;
            }
            // A forced update (is_qzup "y") shows only the single button, so there is no cancel
            // and the user cannot skip it.
            final boolean ismust = upBean.getIs_qzup().equals("y");
            if (!dialog.isShowing()) {
                if (ismust) {
                    ll_double.setVisibility(View.GONE);
                    ll_single.setVisibility(View.VISIBLE);
                } else {
                    ll_double.setVisibility(View.VISIBLE);
                    ll_single.setVisibility(View.GONE);
                }
                tv_new_version.setText("新版本：" + upBean.getVer());
                tv_update_content.setText(upBean.getRemark());

                btn_update.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downUpDate(upBean);
                        }
                });

                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelling records the time through sp, and any download already started
                        // for this file is stopped and removed before the app is entered.
                        sp.saveUpDateTime(System.currentTimeMillis());
                        String url = Config.GetRelPhotoUrl(upBean.getFile_path());
                        DownloadInfo old = downloadManager.getTaskByUrl(url);
                        if (old != null) {
                            downloadManager.stopTask(url);
                            downloadManager.removeTask(url);
                        }
                        dismissUpDate();
                        enterApp(0);
                    }
                });
                btn_single.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downUpDate(upBean);
                    }
                });
                dialog.show();
                Window window = dialog.getWindow();
                View decorView = window.getDecorView();
                if (decorView != null) {
                    decorView.setBackgroundResource(android.R.color.transparent);
                }
                // updateView is put on the window after show(); if hasChildren reports children it
                // is not set again.
                if (!window.hasChildren()) {
                    window.setContentView(updateView);
                }
            }
        }
    }

    /**
     * Runs before the content view is set, because a window feature such as no-title must be
     * requested before content is added.
     */
    public void beforeSetContent() {
        //去掉title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //去掉信息栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void dismissUpDate() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Starts the APK download for the update, or reattaches the listener when a task for the same
     * URL already exists, so repeated taps do not add a second task.
     */
    private void downUpDate(final UpDateBean bean) {
        if (!hasPer) {
            WToast.show(activity, "请授权！");
        } else {
            pb_update.setVisibility(View.VISIBLE);
            String url = Config.GetRelPhotoUrl(bean.getFile_path());
            downloadListener = new DownloadListener() {
                @Override
                public void onProgress(DownloadInfo downloadInfo) {
                    Log.e(tag, downloadInfo.getDownloadLength() + "");
                    if (pb_update != null) {
                        // The progress bar uses the byte counts cast to int as max and progress,
                        // so its fill is downloaded over total length.
                        pb_update.setMax((int) downloadInfo.getTotalLength());
                        pb_update.setProgress((int) downloadInfo.getDownloadLength());
                    }
                }

                @Override
                public void onFinish(DownloadInfo downloadInfo) {
                    dismissUpDate();
                    Toast.makeText(activity, "下载完成:" + downloadInfo.getTargetPath() + ",点击安装", Toast.LENGTH_SHORT).show();
                    File apkFile = new File(downloadInfo.getTargetPath());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        //android 7 之后FileProvider
                        Uri apkUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apkFile);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    } else {
                        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                    }
                    activity.startActivity(intent);
                    finish();
                }

                @Override
                public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {
                    if (errorMsg != null) {
                        Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                    // A forced update stays offered, and a tap downloads it anew; any other update
                    // is dismissed and the app goes on.
                    if (bean.getIs_qzup().equals("y")) {
                        downloadManager.removeTask(url);
                    } else {
                        dismissUpDate();
                        enterApp(0);
                    }
                }
            };
            downloadInfo = downloadManager.getTaskByUrl(url);
            if (downloadInfo == null) {
                // addTask is given no listener; the task is read back by URL so the listener can
                // be attached on the line after this branch.
                downloadManager.addTask(url, null);
                downloadInfo = downloadManager.getTaskByUrl(url);
            } else {
                Toast.makeText(activity, "正在下载请稍候！", Toast.LENGTH_SHORT).show();
            }
            downloadInfo.setListener(downloadListener);
        }
    }

    private void initUpdateView() {
        // Built once in onCreate with no view; it cannot be cancelled by back or outside taps, so
        // only its buttons or the download result close it.
        dialog = new AlertDialog.Builder(activity).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        updateView = LayoutInflater.from(activity).inflate(R.layout.dialog_update, null);
        tv_new_version = (TextView) updateView.findViewById(R.id.tv_new_version);
        tv_update_content = (TextView) updateView.findViewById(R.id.tv_update_content);
        ll_double = (LinearLayout) updateView.findViewById(R.id.ll_double);
        btn_update = (Button) updateView.findViewById(R.id.btn_update);
        btn_cancel = (Button) updateView.findViewById(R.id.btn_cancel);
        ll_single = (LinearLayout) updateView.findViewById(R.id.ll_single);
        btn_single = (Button) updateView.findViewById(R.id.btn_single);
        pb_update = (ProgressBar) updateView.findViewById(R.id.pb_update);
        pb_update.setProgress(0);
        pb_update.setVisibility(View.INVISIBLE);
    }

    private void initPrivacyPolicyView() {
        // Created only when initData finds no usable login; the non-null dialog itself is the sign
        // enterApp checks, together with agreed.
        ppDialog = new AlertDialog.Builder(activity).create();
        ppDialog.setCancelable(false);
        ppDialog.setCanceledOnTouchOutside(false);
        privacyView = LayoutInflater.from(activity).inflate(R.layout.dialog_privacypolicy, null);
        ppDialog.setView(privacyView);
        txtPpTitle = (TextView) privacyView.findViewById(R.id.txt_pp_title);
        txtPpContent = (TextView) privacyView.findViewById(R.id.txt_pp_content);
        txtPrivacypolicy = (TextView) privacyView.findViewById(R.id.txt_privacypolicy);
        txtUserAgreement = (TextView) privacyView.findViewById(R.id.txt_useragreement);
        btnDisagree = (Button) privacyView.findViewById(R.id.btn_disagree);
        btnAgree = (Button) privacyView.findViewById(R.id.btn_agree);
        scll_area=(ScrollView)privacyView.findViewById(R.id.scll_area);
        txtPpTitle.setText(ppTitle);
        txtPpContent.setText(ppContent);
        // All four controls call this activity's onClick, which dispatches on the view id.
        txtPrivacypolicy.setOnClickListener(this);
        txtUserAgreement.setOnClickListener(this);
        btnDisagree.setOnClickListener(this);
        btnAgree.setOnClickListener(this);
        smg.LinearLayoutParams(scll_area,0,500,0,0,0,0);
        // Locks the fallback timer so the app is not entered behind the consent dialog.
        lock_timer = true;
        ppDialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isOnCreate = false;
        if (video_ad != null) {
            // The position is saved before pausing so onResume can continue the ad from the same
            // point.
            videoPos = video_ad.getCurrentPosition();
            if (video_ad.isPlaying()) {
                video_ad.pause();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped on the resume straight after onCreate; later resumes restart playback and seek
        // back to videoPos.
        if (!isOnCreate) {
            if (video_ad != null) {
                video_ad.start();
                video_ad.seekTo(videoPos);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both policy links open WebViewActivity with a title and a URL through the shared
            // intent field, leaving the consent dialog open underneath.
            case R.id.txt_privacypolicy:
                intent.setClass(activity, WebViewActivity.class);
                intent.putExtra("title", "隐私政策");
                intent.putExtra("url","https://privacy.example/privacyPolicy.html");
                startActivity(intent);
                break;
            case R.id.txt_useragreement:
                intent.setClass(activity, WebViewActivity.class);
                intent.putExtra("title", "用户协议");
                intent.putExtra("url","http://agreement.example/userAgreement.html");
                startActivity(intent);
                break;
            // Disagreeing swaps the consent dialog for a non-cancellable prompt whose buttons
            // either reopen the consent dialog or exit the whole application.
            case R.id.btn_disagree:
                ppDialog.cancel();
                AlertDialog.Builder disagreenDialog = new AlertDialog.Builder(activity);
                disagreenDialog.setCancelable(false);
                disagreenDialog.setMessage(disArgreen);
                disagreenDialog.setPositiveButton("再次查看", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ppDialog.show();
                    }
                });
                disagreenDialog.setNegativeButton("退出应用", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        application.exit();
                    }
                });
                disagreenDialog.show();
                break;
            case R.id.btn_agree:
                // Dismissing the dialog keeps ppDialog non-null, so agreed is what lets the
                // following enterApp pass its guard.
                ppDialog.dismiss();
                agreed = true;
                enterApp(0);
                break;
        }
    }

    /**
     * 跳转
     *
     * @param context
     * @param cls
     * @param delay       跳转延时
     * @param isPutExtra
     */
    private void toActivity(final Context context, final Class<?> cls, long delay, final Boolean isPutExtra) {
        // Posted on other_handler so the switch happens after the delay on that handler's thread;
        // this screen is finished first, then the target is started, and when isPutExtra is true
        // LoginActivity.First is added with an empty value.
        other_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                Intent intent = new Intent(context, cls);
                if (isPutExtra == true)
                    intent.putExtra(LoginActivity.First, "");
                startActivity(intent);
            }
        }, delay);
    }

    @Override
    protected void onDestroy() {
        // lock_timer keeps a late timer onFinish from entering the app, and clearing live ends the
        // countdown thread's loop after its current sleep.
        lock_timer = true;
        live = false;
        thread = null;
        if (mediaPlayer != null) {
            // Releases the player captured in onPrepared; it stays null when no ad was ever
            // prepared.
            mediaPlayer.release();
        }
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        localBroadcastManager.unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }
}
