/*
 * Maps AdAfter entities to the AD_AFTER SQLite table for greenDAO: createTable and dropTable
 * manage the schema, bindValues writes an entity's fields into an insert or update statement, and
 * the readEntity methods build or refill an entity from a cursor row. Column positions are shared
 * by Properties, the CREATE TABLE text, the bind indices (one higher) and the cursor offsets, so
 * all four must change together. After an insert, updateKeyAfterInsert copies the new row id back
 * into the entity.
 */
package com.jq.arenglish.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.jq.arenglish.bean.AdAfter;

/** 
 * DAO for table "AD_AFTER".
*/
public class AdAfterDao extends AbstractDao<AdAfter, Long> {

    public static final String TABLENAME = "AD_AFTER";

    /**
     * Properties of entity AdAfter.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property arguments are ordinal, Java type, field name, primary-key flag and column name;
         * the ordinal equals the cursor offset used in readEntity, and Id is the only key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Ad_after_id = new Property(1, String.class, "ad_after_id", false, "AD_AFTER_ID");
        public final static Property Ad_after_thumb_url = new Property(2, String.class, "ad_after_thumb_url", false, "AD_AFTER_THUMB_URL");
        public final static Property Ad_after_html_url = new Property(3, String.class, "ad_after_html_url", false, "AD_AFTER_HTML_URL");
        public final static Property Uid = new Property(4, String.class, "uid", false, "UID");
        /**
         * IsShow and Time are primitive boolean and long, so their columns are NOT NULL and they
         * are bound and read without any null check.
         */
        public final static Property IsShow = new Property(5, boolean.class, "isShow", false, "IS_SHOW");
        public final static Property Time = new Property(6, long.class, "time", false, "TIME");
    }


    public AdAfterDao(DaoConfig config) {
        super(config);
    }
    
    public AdAfterDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"AD_AFTER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"AD_AFTER_ID\" TEXT," + // 1: ad_after_id
                "\"AD_AFTER_THUMB_URL\" TEXT," + // 2: ad_after_thumb_url
                "\"AD_AFTER_HTML_URL\" TEXT," + // 3: ad_after_html_url
                "\"UID\" TEXT," + // 4: uid
                "\"IS_SHOW\" INTEGER NOT NULL," + // 5: isShow
                "\"TIME\" INTEGER NOT NULL);"); // 6: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AD_AFTER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AdAfter entity) {
        // Resets every parameter to NULL first, so a null field left unbound below is written as
        // NULL rather than as a value from an earlier use of the same statement.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound, so _id receives NULL and SQLite's AUTOINCREMENT assigns a new
        // row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String ad_after_id = entity.getAd_after_id();
        if (ad_after_id != null) {
            stmt.bindString(2, ad_after_id);
        }

        String ad_after_thumb_url = entity.getAd_after_thumb_url();
        if (ad_after_thumb_url != null) {
            stmt.bindString(3, ad_after_thumb_url);
        }

        String ad_after_html_url = entity.getAd_after_html_url();
        if (ad_after_html_url != null) {
            stmt.bindString(4, ad_after_html_url);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(5, uid);
        }
        // Stored as 1 or 0; readEntity turns any nonzero value back into true.
        stmt.bindLong(6, entity.getIsShow() ? 1L: 0L);
        stmt.bindLong(7, entity.getTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AdAfter entity) {
        // Same bindings as the DatabaseStatement overload, for Android's SQLiteStatement; indices
        // and null handling must match so both paths write the same row.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String ad_after_id = entity.getAd_after_id();
        if (ad_after_id != null) {
            stmt.bindString(2, ad_after_id);
        }

        String ad_after_thumb_url = entity.getAd_after_thumb_url();
        if (ad_after_thumb_url != null) {
            stmt.bindString(3, ad_after_thumb_url);
        }

        String ad_after_html_url = entity.getAd_after_html_url();
        if (ad_after_html_url != null) {
            stmt.bindString(4, ad_after_html_url);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(5, uid);
        }
        stmt.bindLong(6, entity.getIsShow() ? 1L: 0L);
        stmt.bindLong(7, entity.getTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor row; the key is the first of
        // them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public AdAfter readEntity(Cursor cursor, int offset) {
        // Example: a row whose IS_SHOW holds 1 and whose AD_AFTER_THUMB_URL is NULL gives an
        // AdAfter with isShow true and a null ad_after_thumb_url.
        AdAfter entity = new AdAfter( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ad_after_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // ad_after_thumb_url
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // ad_after_html_url
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // uid
            cursor.getShort(offset + 5) != 0, // isShow
            cursor.getLong(offset + 6) // time
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AdAfter entity, int offset) {
        // Refills an existing entity in the same column order as the constructor call above, so
        // both readers must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAd_after_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAd_after_thumb_url(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAd_after_html_url(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIsShow(cursor.getShort(offset + 5) != 0);
        entity.setTime(cursor.getLong(offset + 6));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(AdAfter entity, long rowId) {
        // Copies the row id SQLite assigned into the entity, so a later update or delete by key
        // finds this row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(AdAfter entity) {
        // Returns null for a null entity, whereas hasKey below reads the id directly and needs a
        // non-null entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AdAfter entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells greenDAO's base class that AdAfter objects can be changed in place through
        // setters, as updateKeyAfterInsert and the three-argument readEntity do.
        return true;
    }
    
}
