/*
 * Maps AdFront entities to the AD_FRONT table through greenDAO, in six columns: the key, three
 * nullable text columns, and the NOT NULL IS_SHOW and TIME. bindValues fills insert and update
 * statements, readEntity builds or refills entities from a cursor, and updateKeyAfterInsert stores
 * the new row id. A column moved in one place must move in Properties, createTable, both
 * bindValues overloads and both readEntity methods.
 */
package com.jq.arenglish.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.jq.arenglish.bean.AdFront;

/** 
 * DAO for table "AD_FRONT".
*/
public class AdFrontDao extends AbstractDao<AdFront, Long> {

    public static final String TABLENAME = "AD_FRONT";

    /**
     * Properties of entity AdFront.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only Id is marked as primary key; it maps to the _id column, which is also the column
         * readKey reads.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Ad_front_id = new Property(1, String.class, "ad_front_id", false, "AD_FRONT_ID");
        public final static Property Ad_front_thumb_url = new Property(2, String.class, "ad_front_thumb_url", false, "AD_FRONT_THUMB_URL");
        public final static Property Uid = new Property(3, String.class, "uid", false, "UID");
        public final static Property IsShow = new Property(4, boolean.class, "isShow", false, "IS_SHOW");
        public final static Property Time = new Property(5, long.class, "time", false, "TIME");
    }


    public AdFrontDao(DaoConfig config) {
        super(config);
    }
    
    public AdFrontDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Empty when ifNotExists is false, so creating a table that already exists then fails with
        // an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"AD_FRONT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"AD_FRONT_ID\" TEXT," + // 1: ad_front_id
                "\"AD_FRONT_THUMB_URL\" TEXT," + // 2: ad_front_thumb_url
                "\"UID\" TEXT," + // 3: uid
                "\"IS_SHOW\" INTEGER NOT NULL," + // 4: isShow
                "\"TIME\" INTEGER NOT NULL);"); // 5: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQL error instead of doing
        // nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AD_FRONT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AdFront entity) {
        // Clearing first turns every parameter skipped below, such as a null uid, into NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // The bind index is the property ordinal plus one, since SQLite parameters count from 1:
        // ordinal 0 binds at 1.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String ad_front_id = entity.getAd_front_id();
        if (ad_front_id != null) {
            stmt.bindString(2, ad_front_id);
        }

        String ad_front_thumb_url = entity.getAd_front_thumb_url();
        if (ad_front_thumb_url != null) {
            stmt.bindString(3, ad_front_thumb_url);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(4, uid);
        }
        // true becomes 1L and false 0L for the INTEGER column; index 5 here is ordinal 4.
        stmt.bindLong(5, entity.getIsShow() ? 1L: 0L);
        stmt.bindLong(6, entity.getTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AdFront entity) {
        // Mirrors the DatabaseStatement overload for Android's SQLiteStatement; a change to one
        // needs the same change to the other.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String ad_front_id = entity.getAd_front_id();
        if (ad_front_id != null) {
            stmt.bindString(2, ad_front_id);
        }

        String ad_front_thumb_url = entity.getAd_front_thumb_url();
        if (ad_front_thumb_url != null) {
            stmt.bindString(3, ad_front_thumb_url);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(4, uid);
        }
        stmt.bindLong(5, entity.getIsShow() ? 1L: 0L);
        stmt.bindLong(6, entity.getTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public AdFront readEntity(Cursor cursor, int offset) {
        // Key and text columns are checked with isNull, so a NULL column gives null rather than a
        // default such as 0 from getLong; IS_SHOW and TIME are NOT NULL and are read directly.
        AdFront entity = new AdFront( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ad_front_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // ad_front_thumb_url
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // uid
            cursor.getShort(offset + 4) != 0, // isShow
            cursor.getLong(offset + 5) // time
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AdFront entity, int offset) {
        // Writes into an existing AdFront instead of creating one, using the same offsets as the
        // constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAd_front_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAd_front_thumb_url(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIsShow(cursor.getShort(offset + 4) != 0);
        entity.setTime(cursor.getLong(offset + 5));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(AdFront entity, long rowId) {
        // rowId is the value SQLite gave _id on insert; storing it makes hasKey true for this
        // entity.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(AdFront entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AdFront entity) {
        // The entity must be non-null; one whose id is still null counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // AdFront objects are changed in place through setters after insert and on refill.
        return true;
    }
    
}
