package com.obvomex.ObvoMex.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "INTERACTION" (notifications kept on the device). Refreshing an entity in place
 * updates only the fields the app changes (key and read state).
 */
public class InteractionDao extends AbstractDao<Interaction, Long> {

    public static final String TABLENAME = "INTERACTION";

    /**
     * Properties of entity Interaction.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ObjectId = new Property(1, String.class, "objectId", false, "OBJECT_ID");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
        public final static Property Action = new Property(3, int.class, "action", false, "ACTION");
        public final static Property CreateDate = new Property(4, java.util.Date.class, "createDate", false, "CREATE_DATE");
        public final static Property CreatedById = new Property(5, String.class, "createdById", false, "CREATED_BY_ID");
        public final static Property CreatedByUsername = new Property(6, String.class, "createdByUsername", false, "CREATED_BY_USERNAME");
        public final static Property CreatedByFirstName = new Property(7, String.class, "createdByFirstName", false, "CREATED_BY_FIRST_NAME");
        public final static Property CreatedByLastName = new Property(8, String.class, "createdByLastName", false, "CREATED_BY_LAST_NAME");
        public final static Property CreatedByImageThumb = new Property(9, String.class, "createdByImageThumb", false, "CREATED_BY_IMAGE_THUMB");
        public final static Property RecipientId = new Property(10, String.class, "recipientId", false, "RECIPIENT_ID");
        public final static Property RecipientUsername = new Property(11, String.class, "recipientUsername", false, "RECIPIENT_USERNAME");
        public final static Property RecipientFirstName = new Property(12, String.class, "recipientFirstName", false, "RECIPIENT_FIRST_NAME");
        public final static Property RecipientLastName = new Property(13, String.class, "recipientLastName", false, "RECIPIENT_LAST_NAME");
        public final static Property RecipientImageThumb = new Property(14, String.class, "recipientImageThumb", false, "RECIPIENT_IMAGE_THUMB");
        public final static Property GroupId = new Property(15, String.class, "groupId", false, "GROUP_ID");
        public final static Property GroupName = new Property(16, String.class, "groupName", false, "GROUP_NAME");
        public final static Property ForumGroupName = new Property(17, String.class, "forumGroupName", false, "FORUM_GROUP_NAME");
        public final static Property HasRead = new Property(18, boolean.class, "hasRead", false, "HAS_READ");
        public final static Property Milestone = new Property(19, int.class, "milestone", false, "MILESTONE");
        public final static Property Quantity = new Property(20, double.class, "quantity", false, "QUANTITY");
        public final static Property Referer = new Property(21, String.class, "referer", false, "REFERER");
        public final static Property SwagJson = new Property(22, String.class, "swagJson", false, "SWAG_JSON");
        public final static Property Text = new Property(23, String.class, "text", false, "TEXT");
        public final static Property UserPoints = new Property(24, double.class, "userPoints", false, "USER_POINTS");
    }

    public InteractionDao(DaoConfig config) {
        super(config);
    }

    public InteractionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'INTERACTION' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'OBJECT_ID' TEXT NOT NULL UNIQUE," + // 1: objectId
                "'TYPE' TEXT," + // 2: type
                "'ACTION' INTEGER NOT NULL," + // 3: action
                "'CREATE_DATE' INTEGER," + // 4: createDate
                "'CREATED_BY_ID' TEXT," + // 5: createdById
                "'CREATED_BY_USERNAME' TEXT," + // 6: createdByUsername
                "'CREATED_BY_FIRST_NAME' TEXT," + // 7: createdByFirstName
                "'CREATED_BY_LAST_NAME' TEXT," + // 8: createdByLastName
                "'CREATED_BY_IMAGE_THUMB' TEXT," + // 9: createdByImageThumb
                "'RECIPIENT_ID' TEXT," + // 10: recipientId
                "'RECIPIENT_USERNAME' TEXT," + // 11: recipientUsername
                "'RECIPIENT_FIRST_NAME' TEXT," + // 12: recipientFirstName
                "'RECIPIENT_LAST_NAME' TEXT," + // 13: recipientLastName
                "'RECIPIENT_IMAGE_THUMB' TEXT," + // 14: recipientImageThumb
                "'GROUP_ID' TEXT," + // 15: groupId
                "'GROUP_NAME' TEXT," + // 16: groupName
                "'FORUM_GROUP_NAME' TEXT," + // 17: forumGroupName
                "'HAS_READ' INTEGER NOT NULL," + // 18: hasRead
                "'MILESTONE' INTEGER NOT NULL," + // 19: milestone
                "'QUANTITY' REAL NOT NULL," + // 20: quantity
                "'REFERER' TEXT," + // 21: referer
                "'SWAG_JSON' TEXT," + // 22: swagJson
                "'TEXT' TEXT," + // 23: text
                "'USER_POINTS' REAL NOT NULL)");  // 24: userPoints
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'INTERACTION'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Interaction entity) {
        stmt.clearBindings();
        Long v0 = entity.getId();
        if (v0 != null) {
            stmt.bindLong(1, v0);
        }
        stmt.bindString(2, entity.getObjectId());
        String v2 = entity.getType();
        if (v2 != null) {
            stmt.bindString(3, v2);
        }
        stmt.bindLong(4, entity.getAction());
        java.util.Date v4 = entity.getCreateDate();
        if (v4 != null) {
            stmt.bindLong(5, v4.getTime());
        }
        String v5 = entity.getCreatedById();
        if (v5 != null) {
            stmt.bindString(6, v5);
        }
        String v6 = entity.getCreatedByUsername();
        if (v6 != null) {
            stmt.bindString(7, v6);
        }
        String v7 = entity.getCreatedByFirstName();
        if (v7 != null) {
            stmt.bindString(8, v7);
        }
        String v8 = entity.getCreatedByLastName();
        if (v8 != null) {
            stmt.bindString(9, v8);
        }
        String v9 = entity.getCreatedByImageThumb();
        if (v9 != null) {
            stmt.bindString(10, v9);
        }
        String v10 = entity.getRecipientId();
        if (v10 != null) {
            stmt.bindString(11, v10);
        }
        String v11 = entity.getRecipientUsername();
        if (v11 != null) {
            stmt.bindString(12, v11);
        }
        String v12 = entity.getRecipientFirstName();
        if (v12 != null) {
            stmt.bindString(13, v12);
        }
        String v13 = entity.getRecipientLastName();
        if (v13 != null) {
            stmt.bindString(14, v13);
        }
        String v14 = entity.getRecipientImageThumb();
        if (v14 != null) {
            stmt.bindString(15, v14);
        }
        String v15 = entity.getGroupId();
        if (v15 != null) {
            stmt.bindString(16, v15);
        }
        String v16 = entity.getGroupName();
        if (v16 != null) {
            stmt.bindString(17, v16);
        }
        String v17 = entity.getForumGroupName();
        if (v17 != null) {
            stmt.bindString(18, v17);
        }
        stmt.bindLong(19, entity.getHasRead() ? 1L : 0L);
        stmt.bindLong(20, entity.getMilestone());
        stmt.bindDouble(21, entity.getQuantity());
        String v21 = entity.getReferer();
        if (v21 != null) {
            stmt.bindString(22, v21);
        }
        String v22 = entity.getSwagJson();
        if (v22 != null) {
            stmt.bindString(23, v22);
        }
        String v23 = entity.getText();
        if (v23 != null) {
            stmt.bindString(24, v23);
        }
        stmt.bindDouble(25, entity.getUserPoints());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Interaction readEntity(Cursor cursor, int offset) {
        Interaction entity = new Interaction(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.getInt(offset + 3),
                cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9),
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10),
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11),
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12),
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13),
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14),
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15),
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16),
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17),
                cursor.getShort(offset + 18) != 0,
                cursor.getInt(offset + 19),
                cursor.getDouble(offset + 20),
                cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21),
                cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22),
                cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23),
                cursor.getDouble(offset + 24)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Interaction entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setObjectId(cursor.getString(offset + 1));
        entity.setHasRead(cursor.getShort(offset + 18) != 0);
    }

    @Override
    protected Long updateKeyAfterInsert(Interaction entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Interaction entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
