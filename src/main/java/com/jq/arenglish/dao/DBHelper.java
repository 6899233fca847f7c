/*
 * Opens the OrmLite SQLite database that holds the Diandu table. getInstance hands out one shared
 * helper bound to the application context, and onCreate makes the table the first time the
 * database file is created.
 */
package com.jq.arenglish.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.jq.arenglish.bean.Diandu;

import java.sql.SQLException;

/**
 * ormlite database of the point-reading books, one helper for the whole app.
 */
public class DBHelper extends OrmLiteSqliteOpenHelper {
    private static final String DB_NAME = "diandu.db";
    private static final int DB_VERSION = 1;
    private static DBHelper instance;
    private Context context;

    private DBHelper(Context context) {
        // Passes null for the cursor factory. The platform compares DB_VERSION with the stored
        // version to decide whether onUpgrade runs.
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    public static synchronized DBHelper getInstance(Context context) {
        // 应用重建后(进程内新的Application)换用新的库
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DBHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // createTableIfNotExists leaves an existing Diandu table and its rows untouched. A
            // failure is only printed, so the database still opens without the table.
            TableUtils.createTableIfNotExists(connectionSource, Diandu.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}
