package com.jq.arenglish.config;

import android.content.Context;

import com.jq.arenglish.dao.DaoMaster;
import com.jq.arenglish.dao.DaoSession;

/**
 * Holds the one greenDAO session of the application.
 */
public class GreenDaoManage {
    private static final String DB_NAME = "arenglish.db";
    private static GreenDaoManage instance;
    private Context context;
    private DaoSession session;

    private GreenDaoManage(Context context) {
        this.context = context;
        session = DaoMaster.newDevSession(context, DB_NAME);
    }

    /**
     * The session belongs to the application context; a new application (a new process) opens
     * the database again.
     */
    public static synchronized GreenDaoManage getInstance(Context context) {
        // The static instance holds the application context, never an Activity passed in.
        Context app = context.getApplicationContext();
        // A different application context replaces the instance and opens a new session.
        if (instance == null || instance.context != app) {
            instance = new GreenDaoManage(app);
        }
        return instance;
    }

    public DaoSession getSession() {
        return session;
    }
}
