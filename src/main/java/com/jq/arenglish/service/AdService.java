/*
 * Fetches ad data through AdControl when the service is started and stores it locally with
 * greenDAO. The control is built with mHandler, and a Config.JSON_EXACT message carrying an AdPkg
 * leads to insert. insert rewrites the front-ad table, updates the after-ad table and then sends
 * two local broadcasts so listeners can reload. initData reads the user and DAO session, so it
 * must run after BaseService.onCreate.
 */
package com.jq.arenglish.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.jq.arenglish.bean.AdAfter;
import com.jq.arenglish.bean.AdFront;
import com.jq.arenglish.bean.AdPkg;
import com.jq.arenglish.control.AdControl;
import com.jq.arenglish.dao.AdAfterDao;
import com.jq.arenglish.dao.AdFrontDao;
import com.jq.arenglish.config.Config;

import java.util.List;

import org.greenrobot.greendao.query.Query;

/**
 * 广告获取
 */
public class AdService extends BaseService {
    public static final String GET_AD_FRONT_ACTION = "get_ad_front_action";
    public static final String GET_AD_AFTER_ACTION = "get_ad_after_action";
    private AdFrontDao adFrontDao;
    private AdAfterDao adAfterDao;
    /**
     * The time an ad is stored with until it is first shown (AdAfter.time).
     */
    public static final long init_time = -1000;
    /**
     * This handler is built with no Looper argument while the service is constructed, so it
     * handles messages on the main thread and insert's database writes run there too.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Config.JSON_EXACT: {
                    AdPkg pkg = (AdPkg) msg.obj;
                    insert(pkg);
                    break;
                }
            }
        }
    };

    /**
     * A null package is ignored; otherwise both broadcasts are sent, even when the after-ad table
     * is left as it was.
     */
    private void insert(AdPkg pkg) {
        if (pkg != null) {
            AdFront front = pkg.getFront();
            AdAfter after = pkg.getAfter();
//            插入前贴
            adFrontDao.deleteAll();
            // Whenever a package arrives, the front-ad table is cleared first, so it holds only
            // the newest front ad.
            adFrontDao.insert(front);
            Intent intent_front = new Intent();
            intent_front.setAction(GET_AD_FRONT_ACTION);
            localBroadcastManager.sendBroadcast(intent_front);
//            插入后贴
            Query<AdAfter> querya = adAfterDao.queryBuilder().build();
            List<AdAfter> temp_lista = querya.list();
            // contains relies on AdAfter's equals: when an equal ad is already stored, its row and
            // its time value are kept; otherwise the table is cleared and the new ad stored.
            if (!temp_lista.contains(after)) {
                adAfterDao.deleteAll();
                adAfterDao.insert(after);
            }
            Intent intent_after = new Intent();
            intent_after.setAction(GET_AD_AFTER_ACTION);
            localBroadcastManager.sendBroadcast(intent_after);
        }

    }

    private AdControl control;

    @Override
    public void onCreate() {
        super.onCreate();
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        control = new AdControl(mHandler, mUser);
        adFrontDao = mDaoSession.getAdFrontDao();
        adAfterDao = mDaoSession.getAdAfterDao();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command asks for ads again.
        if (control != null) {
            control.getAd(mService);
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
        context.startService(new Intent(context, AdService.class));
    }
}
