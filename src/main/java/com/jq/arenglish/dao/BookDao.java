/*
 * Maps Book entities to the fourteen-column BOOK table through greenDAO. Properties, the CREATE
 * TABLE statement, the two bindValues overloads and the two readEntity methods all list the
 * columns in one order: _id, then B_SID through U_ID, IS_READY, ZIP_PATH, UNZIP_PATH, ROLE and
 * VERSION. Insert and update fill a statement with bindValues, queries turn rows back into Book
 * objects with readEntity, and after an insert updateKeyAfterInsert gives the entity its new _id.
 * Every column except _id and IS_READY is nullable text.
 */
package com.jq.arenglish.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.jq.arenglish.bean.Book;

/** 
 * DAO for table "BOOK".
*/
public class BookDao extends AbstractDao<Book, Long> {

    public static final String TABLENAME = "BOOK";

    /**
     * Properties of entity Book.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position: it is read at offset plus ordinal and bound
         * at ordinal plus one, so Version, ordinal 13, is read at offset+13 and bound at 14.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property BSid = new Property(1, String.class, "bSid", false, "B_SID");
        public final static Property BFace = new Property(2, String.class, "bFace", false, "B_FACE");
        public final static Property BName = new Property(3, String.class, "bName", false, "B_NAME");
        /**
         * Price and BZipSize are String properties stored as TEXT, so no numeric conversion
         * happens in this class.
         */
        public final static Property Price = new Property(4, String.class, "price", false, "PRICE");
        public final static Property Is_free = new Property(5, String.class, "is_free", false, "IS_FREE");
        public final static Property BZipUrl = new Property(6, String.class, "bZipUrl", false, "B_ZIP_URL");
        public final static Property BZipSize = new Property(7, String.class, "bZipSize", false, "B_ZIP_SIZE");
        public final static Property UId = new Property(8, String.class, "uId", false, "U_ID");
        /**
         * IsReady is a primitive boolean, so its column is NOT NULL and it is bound on every
         * write.
         */
        public final static Property IsReady = new Property(9, boolean.class, "isReady", false, "IS_READY");
        public final static Property ZipPath = new Property(10, String.class, "zipPath", false, "ZIP_PATH");
        public final static Property UnzipPath = new Property(11, String.class, "unzipPath", false, "UNZIP_PATH");
        public final static Property Role = new Property(12, String.class, "role", false, "ROLE");
        public final static Property Version = new Property(13, String.class, "version", false, "VERSION");
    }


    public BookDao(DaoConfig config) {
        super(config);
    }
    
    public BookDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing BOOK table is kept as it is, and its columns are not
        // altered to match this statement.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"BOOK\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"B_SID\" TEXT," + // 1: bSid
                "\"B_FACE\" TEXT," + // 2: bFace
                "\"B_NAME\" TEXT," + // 3: bName
                "\"PRICE\" TEXT," + // 4: price
                "\"IS_FREE\" TEXT," + // 5: is_free
                "\"B_ZIP_URL\" TEXT," + // 6: bZipUrl
                "\"B_ZIP_SIZE\" TEXT," + // 7: bZipSize
                "\"U_ID\" TEXT," + // 8: uId
                "\"IS_READY\" INTEGER NOT NULL," + // 9: isReady
                "\"ZIP_PATH\" TEXT," + // 10: zipPath
                "\"UNZIP_PATH\" TEXT," + // 11: unzipPath
                "\"ROLE\" TEXT," + // 12: role
                "\"VERSION\" TEXT);"); // 13: version
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Removes the table with all stored books; the IF EXISTS part keeps a missing table from
        // raising an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOK\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Book entity) {
        // Starts from all-NULL parameters, so every string left unbound below, for example a null
        // zipPath, is stored as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // Only an assigned id is bound; a new Book with a null id lets SQLite choose _id.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String bSid = entity.getBSid();
        if (bSid != null) {
            stmt.bindString(2, bSid);
        }

        String bFace = entity.getBFace();
        if (bFace != null) {
            stmt.bindString(3, bFace);
        }

        String bName = entity.getBName();
        if (bName != null) {
            stmt.bindString(4, bName);
        }

        String price = entity.getPrice();
        if (price != null) {
            stmt.bindString(5, price);
        }

        // is_free is stored as the string it holds; nothing here checks its value.
        String is_free = entity.getIs_free();
        if (is_free != null) {
            stmt.bindString(6, is_free);
        }

        String bZipUrl = entity.getBZipUrl();
        if (bZipUrl != null) {
            stmt.bindString(7, bZipUrl);
        }

        String bZipSize = entity.getBZipSize();
        if (bZipSize != null) {
            stmt.bindString(8, bZipSize);
        }

        String uId = entity.getUId();
        if (uId != null) {
            stmt.bindString(9, uId);
        }
        // isReady maps to 1L or 0L at index 10, between the uId and zipPath strings.
        stmt.bindLong(10, entity.getIsReady() ? 1L: 0L);

        String zipPath = entity.getZipPath();
        if (zipPath != null) {
            stmt.bindString(11, zipPath);
        }

        String unzipPath = entity.getUnzipPath();
        if (unzipPath != null) {
            stmt.bindString(12, unzipPath);
        }

        String role = entity.getRole();
        if (role != null) {
            stmt.bindString(13, role);
        }

        // version, the last column, binds at 14 because SQLite parameter indices start at 1 while
        // its ordinal is 13.
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(14, version);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Book entity) {
        // The same fourteen bindings for Android's SQLiteStatement; any edit to the
        // DatabaseStatement overload above needs the identical edit here.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String bSid = entity.getBSid();
        if (bSid != null) {
            stmt.bindString(2, bSid);
        }

        String bFace = entity.getBFace();
        if (bFace != null) {
            stmt.bindString(3, bFace);
        }

        String bName = entity.getBName();
        if (bName != null) {
            stmt.bindString(4, bName);
        }

        String price = entity.getPrice();
        if (price != null) {
            stmt.bindString(5, price);
        }

        String is_free = entity.getIs_free();
        if (is_free != null) {
            stmt.bindString(6, is_free);
        }

        String bZipUrl = entity.getBZipUrl();
        if (bZipUrl != null) {
            stmt.bindString(7, bZipUrl);
        }

        String bZipSize = entity.getBZipSize();
        if (bZipSize != null) {
            stmt.bindString(8, bZipSize);
        }

        String uId = entity.getUId();
        if (uId != null) {
            stmt.bindString(9, uId);
        }
        // Must stay at index 10 as in the overload above, or the boolean would land in a text
        // column.
        stmt.bindLong(10, entity.getIsReady() ? 1L: 0L);

        String zipPath = entity.getZipPath();
        if (zipPath != null) {
            stmt.bindString(11, zipPath);
        }

        String unzipPath = entity.getUnzipPath();
        if (unzipPath != null) {
            stmt.bindString(12, unzipPath);
        }

        String role = entity.getRole();
        if (role != null) {
            stmt.bindString(13, role);
        }

        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(14, version);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key, from the first column of this table's part of the row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Book readEntity(Cursor cursor, int offset) {
        // Builds a Book from fourteen columns in constructor order: a NULL text column becomes
        // null, and IS_READY becomes true for any nonzero value. Example: with offset 0, a row
        // whose ZIP_PATH is NULL and whose IS_READY is 1 yields zipPath null and isReady true.
        Book entity = new Book( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // bSid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // bFace
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // bName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // price
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // is_free
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // bZipUrl
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // bZipSize
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // uId
            cursor.getShort(offset + 9) != 0, // isReady
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // zipPath
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // unzipPath
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // role
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // version
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Book entity, int offset) {
        // Overwrites each of the fourteen fields of an existing Book, its id included, so none
        // keeps its old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBSid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBFace(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPrice(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIs_free(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBZipUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBZipSize(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // Reads the stored 1 as true and 0 as false, matching how bindValues wrote it.
        entity.setIsReady(cursor.getShort(offset + 9) != 0);
        entity.setZipPath(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUnzipPath(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setRole(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setVersion(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Book entity, long rowId) {
        // Stores the id SQLite assigned; without it the Book would keep a null id, and hasKey
        // would still report it as unsaved.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Book entity) {
        // A null Book gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Book entity) {
        // A Book whose id is still null counts as not yet stored; the entity itself must be
        // non-null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Books are changed in place through setters, as readEntity with an entity argument and
        // updateKeyAfterInsert do.
        return true;
    }
    
}
