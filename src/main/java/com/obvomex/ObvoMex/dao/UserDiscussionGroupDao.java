package com.obvomex.ObvoMex.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "USER_DISCUSSION_GROUP" (the discussions the user takes part in).
 */
public class UserDiscussionGroupDao extends AbstractDao<UserDiscussionGroup, Long> {

    public static final String TABLENAME = "USER_DISCUSSION_GROUP";

    /**
     * Properties of entity UserDiscussionGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CreatedDate = new Property(1, java.util.Date.class, "createdDate", false, "CREATED_DATE");
        public final static Property CreatedBy = new Property(2, String.class, "createdBy", false, "CREATED_BY");
        public final static Property ObjectId = new Property(3, String.class, "objectId", false, "OBJECT_ID");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property LastMessageDate = new Property(5, java.util.Date.class, "lastMessageDate", false, "LAST_MESSAGE_DATE");
        public final static Property MessagesCount = new Property(6, int.class, "messagesCount", false, "MESSAGES_COUNT");
        public final static Property IsLiveChat = new Property(7, boolean.class, "isLiveChat", false, "IS_LIVE_CHAT");
        public final static Property LastMessageId = new Property(8, String.class, "lastMessageId", false, "LAST_MESSAGE_ID");
        public final static Property LastMessageCteatedDate = new Property(9, java.util.Date.class, "lastMessageCteatedDate", false, "LAST_MESSAGE_CREATED_DATE");
        public final static Property LastMessageCreatedUserName = new Property(10, String.class, "lastMessageCreatedUserName", false, "LAST_MESSAGE_CREATED_USER_NAME");
        public final static Property LastMessageCreatedFirstName = new Property(11, String.class, "lastMessageCreatedFirstName", false, "LAST_MESSAGE_CREATED_FIRST_NAME");
        public final static Property LastMessageCreatedLastName = new Property(12, String.class, "lastMessageCreatedLastName", false, "LAST_MESSAGE_CREATED_LAST_NAME");
        public final static Property LastMessageHasRead = new Property(13, boolean.class, "lastMessageHasRead", false, "LAST_MESSAGE_HAS_READ");
    }

    public UserDiscussionGroupDao(DaoConfig config) {
        super(config);
    }

    public UserDiscussionGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'USER_DISCUSSION_GROUP' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'CREATED_DATE' INTEGER," + // 1: createdDate
                "'CREATED_BY' TEXT," + // 2: createdBy
                "'OBJECT_ID' TEXT NOT NULL UNIQUE," + // 3: objectId
                "'NAME' TEXT," + // 4: name
                "'LAST_MESSAGE_DATE' INTEGER," + // 5: lastMessageDate
                "'MESSAGES_COUNT' INTEGER NOT NULL," + // 6: messagesCount
                "'IS_LIVE_CHAT' INTEGER NOT NULL," + // 7: isLiveChat
                "'LAST_MESSAGE_ID' TEXT," + // 8: lastMessageId
                "'LAST_MESSAGE_CREATED_DATE' INTEGER," + // 9: lastMessageCteatedDate
                "'LAST_MESSAGE_CREATED_USER_NAME' TEXT," + // 10: lastMessageCreatedUserName
                "'LAST_MESSAGE_CREATED_FIRST_NAME' TEXT," + // 11: lastMessageCreatedFirstName
                "'LAST_MESSAGE_CREATED_LAST_NAME' TEXT," + // 12: lastMessageCreatedLastName
                "'LAST_MESSAGE_HAS_READ' INTEGER NOT NULL)");  // 13: lastMessageHasRead
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER_DISCUSSION_GROUP'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, UserDiscussionGroup entity) {
        stmt.clearBindings();
        Long v0 = entity.getId();
        if (v0 != null) {
            stmt.bindLong(1, v0);
        }
        java.util.Date v1 = entity.getCreatedDate();
        if (v1 != null) {
            stmt.bindLong(2, v1.getTime());
        }
        String v2 = entity.getCreatedBy();
        if (v2 != null) {
            stmt.bindString(3, v2);
        }
        stmt.bindString(4, entity.getObjectId());
        String v4 = entity.getName();
        if (v4 != null) {
            stmt.bindString(5, v4);
        }
        java.util.Date v5 = entity.getLastMessageDate();
        if (v5 != null) {
            stmt.bindLong(6, v5.getTime());
        }
        stmt.bindLong(7, entity.getMessagesCount());
        stmt.bindLong(8, entity.isLiveChat() ? 1L : 0L);
        String v8 = entity.getLastMessageId();
        if (v8 != null) {
            stmt.bindString(9, v8);
        }
        java.util.Date v9 = entity.getLastMessageCteatedDate();
        if (v9 != null) {
            stmt.bindLong(10, v9.getTime());
        }
        String v10 = entity.getLastMessageCreatedUserName();
        if (v10 != null) {
            stmt.bindString(11, v10);
        }
        String v11 = entity.getLastMessageCreatedFirstName();
        if (v11 != null) {
            stmt.bindString(12, v11);
        }
        String v12 = entity.getLastMessageCreatedLastName();
        if (v12 != null) {
            stmt.bindString(13, v12);
        }
        stmt.bindLong(14, entity.isLastMessageHasRead() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public UserDiscussionGroup readEntity(Cursor cursor, int offset) {
        UserDiscussionGroup entity = new UserDiscussionGroup(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)),
                cursor.getInt(offset + 6),
                cursor.getShort(offset + 7) != 0,
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
                cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)),
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10),
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11),
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12),
                cursor.getShort(offset + 13) != 0
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserDiscussionGroup entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCreatedDate(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setCreatedBy(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setObjectId(cursor.getString(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLastMessageDate(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setMessagesCount(cursor.getInt(offset + 6));
        entity.setLiveChat(cursor.getShort(offset + 7) != 0);
        entity.setLastMessageId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLastMessageCteatedDate(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setLastMessageCreatedUserName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setLastMessageCreatedFirstName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setLastMessageCreatedLastName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setLastMessageHasRead(cursor.getShort(offset + 13) != 0);
    }

    @Override
    protected Long updateKeyAfterInsert(UserDiscussionGroup entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserDiscussionGroup entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
