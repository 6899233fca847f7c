/*
 * Maps Section entities to the SECTION table for greenDAO. Properties gives each field's ordinal
 * and column name, createTable and dropTable manage the table, and bindValues writes an entity
 * into an insert or update statement. readKey and the two readEntity methods turn a cursor row
 * back into an entity. Columns keep one fixed order, _id first and ROLE last, and the statement
 * parameters, cursor offsets and constructor arguments all follow it; the row id SQLite assigns on
 * insert is written back into the entity.
 */
package com.jq.arenglish.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.jq.arenglish.bean.Section;

/** 
 * DAO for table "SECTION".
*/
public class SectionDao extends AbstractDao<Section, Long> {

    /**
     * Table name used in the SQL below; greenDAO reads it when building the DAO's config, as
     * MigrationHelper does through DaoConfig.
     */
    public static final String TABLENAME = "SECTION";

    /**
     * Properties of entity Section.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's position in a row of this table. A new property therefore
         * needs the next ordinal and the same place in createTable, both bindValues and both
         * readEntity methods. Only Id is the primary key, mapped to _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property BId = new Property(1, String.class, "bId", false, "B_ID");
        public final static Property SSid = new Property(2, String.class, "sSid", false, "S_SID");
        public final static Property Image = new Property(3, String.class, "image", false, "IMAGE");
        public final static Property SName = new Property(4, String.class, "sName", false, "S_NAME");
        public final static Property Price = new Property(5, String.class, "price", false, "PRICE");
        public final static Property Is_free = new Property(6, String.class, "is_free", false, "IS_FREE");
        public final static Property SZipUrl = new Property(7, String.class, "sZipUrl", false, "S_ZIP_URL");
        public final static Property SZipSize = new Property(8, String.class, "sZipSize", false, "S_ZIP_SIZE");
        public final static Property Type = new Property(9, String.class, "type", false, "TYPE");
        public final static Property UId = new Property(10, String.class, "uId", false, "U_ID");
        /**
         * The one primitive property: a boolean stored as INTEGER NOT NULL, so it is never null in
         * the table or in the entity.
         */
        public final static Property IsReady = new Property(11, boolean.class, "isReady", false, "IS_READY");
        public final static Property ZipPath = new Property(12, String.class, "zipPath", false, "ZIP_PATH");
        public final static Property UnzipPath = new Property(13, String.class, "unzipPath", false, "UNZIP_PATH");
        public final static Property Role = new Property(14, String.class, "role", false, "ROLE");
    }


    /**
     * This constructor gives a DAO without a DaoSession; the next one ties it to a session.
     */
    public SectionDao(DaoConfig config) {
        super(config);
    }
    
    public SectionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true an existing SECTION table is kept as it is; with false, creating
        // over one fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"SECTION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"B_ID\" TEXT," + // 1: bId
                "\"S_SID\" TEXT," + // 2: sSid
                "\"IMAGE\" TEXT," + // 3: image
                "\"S_NAME\" TEXT," + // 4: sName
                "\"PRICE\" TEXT," + // 5: price
                "\"IS_FREE\" TEXT," + // 6: is_free
                "\"S_ZIP_URL\" TEXT," + // 7: sZipUrl
                "\"S_ZIP_SIZE\" TEXT," + // 8: sZipSize
                "\"TYPE\" TEXT," + // 9: type
                "\"U_ID\" TEXT," + // 10: uId
                "\"IS_READY\" INTEGER NOT NULL," + // 11: isReady
                "\"ZIP_PATH\" TEXT," + // 12: zipPath
                "\"UNZIP_PATH\" TEXT," + // 13: unzipPath
                "\"ROLE\" TEXT);"); // 14: role
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table is an error; MigrationHelper passes true.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SECTION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Section entity) {
        // The statement is reused for many rows. Clearing first makes each null field skipped
        // below go in as NULL instead of the previous entity's value.
        stmt.clearBindings();

        // A null id leaves parameter 1 unbound, that is NULL, so SQLite assigns the next
        // AUTOINCREMENT key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String bId = entity.getBId();
        if (bId != null) {
            // Parameter indexes are 1-based, one more than the Properties ordinal: bId has ordinal
            // 1 and goes to parameter 2.
            stmt.bindString(2, bId);
        }

        String sSid = entity.getSSid();
        if (sSid != null) {
            stmt.bindString(3, sSid);
        }

        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(4, image);
        }

        String sName = entity.getSName();
        if (sName != null) {
            stmt.bindString(5, sName);
        }

        String price = entity.getPrice();
        if (price != null) {
            stmt.bindString(6, price);
        }

        String is_free = entity.getIs_free();
        if (is_free != null) {
            stmt.bindString(7, is_free);
        }

        String sZipUrl = entity.getSZipUrl();
        if (sZipUrl != null) {
            stmt.bindString(8, sZipUrl);
        }

        String sZipSize = entity.getSZipSize();
        if (sZipSize != null) {
            stmt.bindString(9, sZipSize);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(10, type);
        }

        String uId = entity.getUId();
        if (uId != null) {
            stmt.bindString(11, uId);
        }
        // isReady is always bound, true as 1 and false as 0, which keeps the NOT NULL column
        // filled.
        stmt.bindLong(12, entity.getIsReady() ? 1L: 0L);

        String zipPath = entity.getZipPath();
        if (zipPath != null) {
            stmt.bindString(13, zipPath);
        }

        String unzipPath = entity.getUnzipPath();
        if (unzipPath != null) {
            stmt.bindString(14, unzipPath);
        }

        String role = entity.getRole();
        if (role != null) {
            stmt.bindString(15, role);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Section entity) {
        // Same bindings for a plain SQLiteStatement. Both overloads must list the columns in the
        // same order, or rows written through one path would land in the wrong columns.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String bId = entity.getBId();
        if (bId != null) {
            stmt.bindString(2, bId);
        }

        String sSid = entity.getSSid();
        if (sSid != null) {
            stmt.bindString(3, sSid);
        }

        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(4, image);
        }

        String sName = entity.getSName();
        if (sName != null) {
            stmt.bindString(5, sName);
        }

        String price = entity.getPrice();
        if (price != null) {
            stmt.bindString(6, price);
        }

        String is_free = entity.getIs_free();
        if (is_free != null) {
            stmt.bindString(7, is_free);
        }

        String sZipUrl = entity.getSZipUrl();
        if (sZipUrl != null) {
            stmt.bindString(8, sZipUrl);
        }

        String sZipSize = entity.getSZipSize();
        if (sZipSize != null) {
            stmt.bindString(9, sZipSize);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(10, type);
        }

        String uId = entity.getUId();
        if (uId != null) {
            stmt.bindString(11, uId);
        }
        stmt.bindLong(12, entity.getIsReady() ? 1L: 0L);

        String zipPath = entity.getZipPath();
        if (zipPath != null) {
            stmt.bindString(13, zipPath);
        }

        String unzipPath = entity.getUnzipPath();
        if (unzipPath != null) {
            stmt.bindString(14, unzipPath);
        }

        String role = entity.getRole();
        if (role != null) {
            stmt.bindString(15, role);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read from the first of this entity's columns, which start at offset; a NULL
        // _id gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Section readEntity(Cursor cursor, int offset) {
        // offset is where this entity's 15 columns begin in the cursor row, for example offset 3
        // puts _id in column 3 and ROLE in column 17. The arguments follow the Section
        // constructor's order, and NULL text becomes null.
        Section entity = new Section( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // bId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // sSid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // image
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // sName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // price
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // is_free
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // sZipUrl
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // sZipSize
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // type
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // uId
            cursor.getShort(offset + 11) != 0, // isReady
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // zipPath
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // unzipPath
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // role
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Section entity, int offset) {
        // Refills an existing entity in place using the same column layout, instead of creating a
        // new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSSid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImage(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPrice(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIs_free(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSZipUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSZipSize(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setType(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        // isReady is read without a NULL check because the column is NOT NULL; any nonzero value
        // counts as true.
        entity.setIsReady(cursor.getShort(offset + 11) != 0);
        entity.setZipPath(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setUnzipPath(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setRole(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Section entity, long rowId) {
        // Stores the rowid SQLite gave the new row in the entity, so later updates and deletes of
        // the same object find it.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Section entity) {
        // A null entity has no key; a non-null one may still have a null id before its first
        // insert.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Section entity) {
        // Unlike getKey, this needs a non-null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets greenDAO run UPDATE statements for sections, which UnZipService's setReady
        // relies on through updateInTx.
        return true;
    }
    
}
