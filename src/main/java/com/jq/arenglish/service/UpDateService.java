/*
 * Checks for an app update each time the service is started. onStartCommand first starts a
 * background thread that removes download tasks for .apk files, then asks UpDateControl, built
 * with mHandler, for update data. A Config.JSON_EXACT message with a non-null UpDateBean is
 * rebroadcast locally as UPDATE_ACTION, with the bean under UPDATE_BEAN. initData sets the control
 * and download manager after BaseService.onCreate has loaded the user.
 */
package com.jq.arenglish.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jq.arenglish.bean.UpDateBean;
import com.jq.arenglish.control.UpDateControl;
import com.jq.arenglish.config.Config;
import com.tools.httputils.download.download.DownloadInfo;
import com.tools.httputils.download.download.DownloadManager;
import com.tools.httputils.download.download.DownloadService;

import java.util.List;

/**
 * 程序更新服务
 */
public class UpDateService extends BaseService {
    public static final String UPDATE_BEAN = "update_bean";
    private UpDateControl upDateControl;
    public static final String UPDATE_ACTION = "update_action";

    @Override
    public void onCreate() {
        super.onCreate();
        initData();
    }

    private void initData() {
        upDateControl = new UpDateControl(mHandler, mUser);
        downloadManager = DownloadService.getDownloadManager(getApplicationContext());
    }

    /**
     * Created during construction with no Looper, so it handles messages on the main thread;
     * message codes other than JSON_EXACT are ignored.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Config.JSON_EXACT: {
                    UpDateBean upBean = (UpDateBean) msg.obj;
                    if (upBean != null) {
                        Intent intent = new Intent();
                        intent.setAction(UPDATE_ACTION);
                        intent.putExtra(UPDATE_BEAN, upBean);
                        localBroadcastManager.sendBroadcast(intent);
                    }
                    break;
                }
            }
        }
    };
    private DownloadManager downloadManager;
    private Thread deleteApkThread;

    /**
     * Each call starts a new thread and overwrites deleteApkThread, so earlier threads are no
     * longer referenced. Names are matched case-sensitively apart from the two spellings checked:
     * "x.apk" and "x.APK" are removed, while "x.Apk" is kept. Tasks with a null name or URL are
     * skipped, and a null name is only logged with its index.
     */
    private void apkClear() {
        deleteApkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (downloadManager != null) {
                    List<DownloadInfo> list = downloadManager.getAllTask();
                    for (int i = 0; i < list.size(); i++) {
                        DownloadInfo downloadInfo = list.get(i);
                        if (downloadInfo != null) {
                            String fileName = downloadInfo.getFileName();
                            if (fileName != null) {
                                Log.e(tag, fileName);
                                if (fileName.endsWith(".apk") || fileName.endsWith(".APK")) {
                                    Log.e("down apk", fileName);
                                    String url = downloadInfo.getUrl();
                                    if (url != null) {
                                        downloadManager.removeTask(url);
                                    }

                                }

                            } else {
                                Log.e(tag, i + "---null");
                            }
                        }

                    }
                }


            }
        });
        deleteApkThread.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The cleanup thread runs alongside the update request, so the two steps are not ordered
        // with each other.
        apkClear();
        if (upDateControl != null) {
            upDateControl.update(mService);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 开启服务
     *
     * @param context
     */
    public static void startService(Context context) {
        context.startService(new Intent(context, UpDateService.class));
    }
}
