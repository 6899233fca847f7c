/*
 * Defines the greenDAO schema at version 4 with the Book, Section, AdFront and AdAfter tables,
 * opens the database and hands out DaoSession objects. A caller opens a writable database through
 * DevOpenHelper and wraps it in a DaoMaster, whose constructor registers each DAO class and so
 * fills the config map. The caller then calls newSession. OpenHelper creates all tables on first
 * open. DevOpenHelper's onUpgrade adds the ad tables for databases older than version 3 and
 * migrates the book table when moving to SCHEMA_VERSION.
 */
package com.jq.arenglish.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.tools.httputils.download.download.DownloadService;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Both OpenHelper constructors pass this value to the platform helper, so raising it is what
     * makes onUpgrade run on an existing database.
     */
    public static final int SCHEMA_VERSION = 4;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        BookDao.createTable(db, ifNotExists);
        SectionDao.createTable(db, ifNotExists);
        AdFrontDao.createTable(db, ifNotExists);
        AdAfterDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        BookDao.dropTable(db, ifExists);
        SectionDao.dropTable(db, ifExists);
        AdFrontDao.dropTable(db, ifExists);
        AdAfterDao.dropTable(db, ifExists);
    }

    public static DaoSession newDevSession(Context context, String name) {
        // getWritableDb opens the file and first runs onCreate or onUpgrade if needed.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    /**
     * WARNING: Drops all tables on upgrade unless the new version is SCHEMA_VERSION.
     */
    public static class DevOpenHelper extends OpenHelper {

        /**
         * Kept so that onUpgrade can reach the download manager; the upgrade touches it only when
         * context is not null.
         */
        private Context context;
        public DevOpenHelper(Context context, String name) {
            super(context, name);
            this.context = context;
            Log.e("greenDAO", "DevOpenHelper1");
        }
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
            this.context = context;
            Log.e("greenDAO", "DevOpenHelper2");
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.e("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            Log.e("greenDAO","DevOpenHelper onUpgrade");
            if(newVersion > oldVersion){
                // Tracing an upgrade from 2 to 4: this block creates the AdFront and AdAfter
                // tables without IF NOT EXISTS, so they must be absent, and then the branch below
                // migrates the book table. From 3 to 4 only the migration runs.
                if(oldVersion < 3){
                    AdFrontDao.createTable(db, false);
                    AdAfterDao.createTable(db, false);
                    Log.e("greenDAO","DevOpenHelper newVersion==3");
                }
                if(newVersion==SCHEMA_VERSION){
                    /**
                     * MigrationHelper 进行数据备份->表新建->恢复数据
                     * 表结构每次修改，都必须提升 SCHEMA_VERSION，否则该方法不会进行升级
                     * */
                    MigrationHelper.getInstance().migrate(db,BookDao.class);
                }else{
                    Log.e("greenDAO","DevOpenHelper newVersion!=3");
                    // Pending downloads are removed before every table is dropped and rebuilt by
                    // onCreate.
                    if(context!=null){
                        DownloadService.getDownloadManager(context).removeAllTask();
                    }

                    dropAllTables(db, true);
                    onCreate(db);
                }

            }
        }
    }

    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            DaoMaster.createAllTables(db, false);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    /**
     * Registering a DAO class puts its config into daoConfigMap. DaoSession reads all four
     * entries, so a DAO left out here makes the session constructor fail.
     */
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(BookDao.class);
        registerDaoClass(SectionDao.class);
        registerDaoClass(AdFrontDao.class);
        registerDaoClass(AdAfterDao.class);
    }

    /**
     * Session scope lets the session return the same entity object for the same key.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
