/*
 * Rebuilds greenDAO tables to their current schema while keeping the rows. migrate reads each
 * table's columns and snapshots its rows into a temporary table. It then calls the DAO's static
 * dropTable and createTable through reflection, copies back only the columns both schemas share,
 * and drops the snapshot. A table that does not exist yet is simply created; getColumns returns an
 * empty list when its query fails, and that empty list is what marks a table as new.
 */
package com.jq.arenglish.dao;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Upgrades tables and keeps their rows: each table is copied to a temporary table, created anew
 * from its DAO, and the columns both versions have are copied back.
 */
public class MigrationHelper {
    private static final String TAG = "MigrationHelper";
    private static MigrationHelper instance;

    public static MigrationHelper getInstance() {
        if (instance == null) {
            instance = new MigrationHelper();
        }
        return instance;
    }

    public void migrate(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            String tableName = new DaoConfig(db, daoClass).tablename;
            String tempTableName = tableName + "_TEMP";
            List<String> oldColumns = getColumns(db, tableName);
            if (!oldColumns.isEmpty()) {
                // Drops a leftover temporary table of the same name first, so the CREATE ... AS
                // below cannot fail on it.
                db.execSQL("DROP TABLE IF EXISTS \"" + tempTableName + "\"");
                db.execSQL("CREATE TEMPORARY TABLE \"" + tempTableName + "\" AS SELECT * FROM \"" + tableName + "\"");
            }
            invoke(daoClass, "dropTable", db, true);
            invoke(daoClass, "createTable", db, false);
            if (!oldColumns.isEmpty()) {
                List<String> columns = new ArrayList<>();
                // Columns follow the new table's order. For example, old _id, NAME, AGE and new
                // _id, NAME, CITY copy only _id and NAME, and CITY is left to its default.
                for (String column : getColumns(db, tableName)) {
                    if (oldColumns.contains(column)) {
                        columns.add("\"" + column + "\"");
                    }
                }
                String names = TextUtils.join(",", columns);
                db.execSQL("INSERT INTO \"" + tableName + "\" (" + names + ") SELECT " + names + " FROM \"" + tempTableName + "\"");
                db.execSQL("DROP TABLE \"" + tempTableName + "\"");
            }
            Log.e(TAG, "migrated " + tableName);
        }
    }

    /**
     * The columns of a table, or none when it doesn't exist.
     */
    private List<String> getColumns(Database db, String tableName) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM \"" + tableName + "\" LIMIT 0", null);
            return new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
        } catch (Exception e) {
            return new ArrayList<>();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void invoke(Class<? extends AbstractDao<?, ?>> daoClass, String name, Database db, boolean flag) {
        try {
            // The DAO must declare a static method taking (Database, boolean). Any reflection
            // failure, or an exception thrown by the method, comes back as an
            // IllegalStateException naming the DAO and the method.
            Method method = daoClass.getDeclaredMethod(name, Database.class, boolean.class);
            method.invoke(null, db, flag);
        } catch (Exception e) {
            throw new IllegalStateException(daoClass.getSimpleName() + "." + name, e);
        }
    }
}
