package com.obvomex.ObvoMex.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "USER" (users known on the device, the signed-in one among them).
 */
public class UserDao extends AbstractDao<User, Long> {

    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ObjectId = new Property(1, String.class, "objectId", false, "OBJECT_ID");
        public final static Property Username = new Property(2, String.class, "username", false, "USERNAME");
        public final static Property Email = new Property(3, String.class, "email", false, "EMAIL");
        public final static Property First_name = new Property(4, String.class, "first_name", false, "FIRST_NAME");
        public final static Property Last_name = new Property(5, String.class, "last_name", false, "LAST_NAME");
        public final static Property UserImage = new Property(6, String.class, "userImage", false, "USER_IMAGE");
        public final static Property UserImageThumb = new Property(7, String.class, "userImageThumb", false, "USER_IMAGE_THUMB");
        public final static Property IsVerified = new Property(8, String.class, "isVerified", false, "IS_VERIFIED");
        public final static Property Tagged = new Property(9, boolean.class, "tagged", false, "TAGGED");
        public final static Property Verified_user_label = new Property(10, String.class, "verified_user_label", false, "VERIFIED_USER_LABEL");
        public final static Property Verified_user_icon = new Property(11, String.class, "verified_user_icon", false, "VERIFIED_USER_ICON");
    }

    public UserDao(DaoConfig config) {
        super(config);
    }

    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'USER' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'OBJECT_ID' TEXT NOT NULL UNIQUE," + // 1: objectId
                "'USERNAME' TEXT," + // 2: username
                "'EMAIL' TEXT," + // 3: email
                "'FIRST_NAME' TEXT," + // 4: first_name
                "'LAST_NAME' TEXT," + // 5: last_name
                "'USER_IMAGE' TEXT," + // 6: userImage
                "'USER_IMAGE_THUMB' TEXT," + // 7: userImageThumb
                "'IS_VERIFIED' TEXT," + // 8: isVerified
                "'TAGGED' INTEGER NOT NULL," + // 9: tagged
                "'VERIFIED_USER_LABEL' TEXT," + // 10: verified_user_label
                "'VERIFIED_USER_ICON' TEXT)");  // 11: verified_user_icon
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, User entity) {
        stmt.clearBindings();
        Long v0 = entity.getId();
        if (v0 != null) {
            stmt.bindLong(1, v0);
        }
        stmt.bindString(2, entity.getObjectId());
        String v2 = entity.getUsername();
        if (v2 != null) {
            stmt.bindString(3, v2);
        }
        String v3 = entity.getEmail();
        if (v3 != null) {
            stmt.bindString(4, v3);
        }
        String v4 = entity.getFirst_name();
        if (v4 != null) {
            stmt.bindString(5, v4);
        }
        String v5 = entity.getLast_name();
        if (v5 != null) {
            stmt.bindString(6, v5);
        }
        String v6 = entity.getUserImage();
        if (v6 != null) {
            stmt.bindString(7, v6);
        }
        String v7 = entity.getUserImageThumb();
        if (v7 != null) {
            stmt.bindString(8, v7);
        }
        String v8 = entity.getIsVerified();
        if (v8 != null) {
            stmt.bindString(9, v8);
        }
        stmt.bindLong(10, entity.getTagged() ? 1L : 0L);
        String v10 = entity.getVerified_user_label();
        if (v10 != null) {
            stmt.bindString(11, v10);
        }
        String v11 = entity.getVerified_user_icon();
        if (v11 != null) {
            stmt.bindString(12, v11);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public User readEntity(Cursor cursor, int offset) {
        User entity = new User(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7)
        );
        entity.setIsVerified(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTagged(cursor.getShort(offset + 9) != 0);
        entity.setVerified_user_label(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setVerified_user_icon(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setObjectId(cursor.getString(offset + 1));
        entity.setUsername(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEmail(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFirst_name(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLast_name(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUserImage(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUserImageThumb(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIsVerified(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTagged(cursor.getShort(offset + 9) != 0);
        entity.setVerified_user_label(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setVerified_user_icon(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
    }

    @Override
    protected Long updateKeyAfterInsert(User entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(User entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
