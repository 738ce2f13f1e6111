/*
 * Maps ManualAds entities to the MANUAL_ADS SQLite table through greenDAO's AbstractDao.
 * createTable and dropTable are static helpers for schema setup. bindValues writes an entity's
 * fields into a statement in the order of the Properties ordinals, and both readEntity methods
 * read cursor columns starting at the given offset in that same order. The key is the entity's own
 * id, kept in the ad_id column, and it is also returned after insert in place of the SQLite row
 * id.
 */
package com.obvomex.ObvoMex.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class ManualAdsDao extends AbstractDao<ManualAds, Long> {

    public static final String TABLENAME = "MANUAL_ADS";

    public static class Properties {
        /**
         * The primary-key property maps to ad_id, not _id. The table's _id column has no property
         * here, and as an INTEGER PRIMARY KEY it aliases SQLite's rowid, so SQLite fills it.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ad_id");
        public final static Property ManualAd = new Property(1, String.class, "manualAd", false, "MANUAL_AD");
        public final static Property IsAvailable = new Property(2, boolean.class, "isAvailable", false, "IS_AVAILABLE");
        public final static Property IsLikedByMainUser = new Property(3, boolean.class, "IsLikedByMainUser", false, "IS_LIKED_BY_MAIN_USER");
        public final static Property CommentCount = new Property(4, Integer.class, "CommentCount", false, "COMMENT_COUNT");
        public final static Property LikeCount = new Property(5, Integer.class, "LikeCount", false, "LIKE_COUNT");
        /**
         * Property ordinals 0 to 6 line up with bind positions 1 to 7 in bindValues and with
         * cursor offsets 0 to 6 in readEntity, so reordering one requires reordering the others.
         */
        public final static Property AdID = new Property(6, String.class, "AdID", false, "ADS_ID");
    }


    public ManualAdsDao(DaoConfig config) {
        super(config);
    }

    public ManualAdsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ad_id is UNIQUE, so a second insert with the same entity id fails the constraint. Every
        // column is NOT NULL, so an entity without manualAd or adId cannot be stored.
        String[] createUsNotifTable = {"CREATE TABLE " + constraint + "'" + TABLENAME + "' ("
                + "'_id' INTEGER PRIMARY KEY ,"
                + "'ad_id' INTEGER NOT NULL UNIQUE ,"
                + "'MANUAL_AD' TEXT NOT NULL ,"
                + "'IS_AVAILABLE' INTEGER NOT NULL, "
                + "'IS_LIKED_BY_MAIN_USER' INTEGER NOT NULL, "
                + "'COMMENT_COUNT' INTEGER NOT NULL ,"
                + "'LIKE_COUNT' INTEGER NOT NULL ,"
                + "'ADS_ID' TEXT NOT NULL );"};
        for (String sql : createUsNotifTable) {
            db.execSQL(sql);
        }
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ManualAds entity) {
        stmt.clearBindings();

        // getId returns a primitive long that is boxed here, so the null check always passes and
        // an id of 0 is bound as it is.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Android's bindString rejects null values, so manualAd and adId must be set before an
        // insert or update.
        stmt.bindString(2, entity.getManualAd());
        // Booleans are stored as 1 or 0, which readEntity turns back into booleans by testing for
        // nonzero.
        stmt.bindLong(3, entity.isAvailable() ? 1 : 0);
        stmt.bindLong(4, entity.isLikedByMainUser() ? 1 : 0);
        stmt.bindLong(5, entity.getCommentCount());
        stmt.bindLong(6, entity.getLikeCount());
        stmt.bindString(7, entity.getAdId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read from the first mapped column (ad_id), offset by the cursor position of
        // this entity's columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ManualAds readEntity(Cursor cursor, int offset) {
        // A null key column becomes 0. The other columns are read without null checks, which
        // relies on the NOT NULL constraints in createTable.
        ManualAds entity = new ManualAds(
                cursor.isNull(offset + 0) ? 0 : cursor.getLong(offset + 0),
                cursor.getString(offset + 1),
                cursor.getShort(offset + 2) != 0,
                cursor.getShort(offset + 3) != 0,
                cursor.getInt(offset + 4),
                cursor.getInt(offset + 5),
                cursor.getString(offset + 6)


        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ManualAds entity, int offset) {
        // Refreshes an existing instance in place, reading the same columns in the same order as
        // the constructor-based readEntity.
        entity.setId(cursor.isNull(offset + 0) ? 0 : cursor.getLong(offset + 0));
        entity.setManualAd(cursor.getString(offset + 1));
        entity.setAvailable(cursor.getShort(offset + 2) != 0);
        entity.setLikedByMainUser(cursor.getShort(offset + 3) != 0);
        entity.setCommentCount(cursor.getInt(offset + 4));
        entity.setLikeCount(cursor.getInt(offset + 5));
        entity.setAdId(cursor.getString(offset + 6));
    }

    /**
     * Keeps the entity's own id, which is stored in the key column, so later updates and deletes
     * address the inserted row.
     */
    @Override
    protected Long updateKeyAfterInsert(ManualAds entity, long rowId) {
        return entity.getId();
    }

    @Override
    public Long getKey(ManualAds entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO refresh entity objects in place through the three-argument
        // readEntity.
        return true;
    }
}
