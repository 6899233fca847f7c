/*
 * Common base for the app's started services. onCreate fills the shared fields: the greenDAO
 * session, a LocalBroadcastManager, the saved user, and a log tag named after the concrete
 * subclass. Subclasses must call super.onCreate before they use any of these fields.
 */
package com.jq.arenglish.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.jq.arenglish.bean.User;
import com.jq.arenglish.config.GreenDaoManage;
import com.jq.arenglish.config.UserSP;
import com.jq.arenglish.dao.DaoSession;

/**
 * 服务基类
 */

public class BaseService extends Service {
    public DaoSession mDaoSession;
    protected Service mService;
    protected LocalBroadcastManager localBroadcastManager;
    protected UserSP sp;
    protected User mUser;
    public String tag = getClass().getSimpleName();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means these services can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initComm();
    }

    private void initComm() {
        mService = this;
        mDaoSession = GreenDaoManage.getInstance(mService.getApplicationContext()).getSession();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        sp = new UserSP(this);
        // mUser is assigned only here, so it holds the user saved at the moment the service was
        // created.
        mUser = sp.get();
    }
}
