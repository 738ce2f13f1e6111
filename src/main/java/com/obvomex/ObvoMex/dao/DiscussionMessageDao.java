/*
 * Stores DiscussionMessage objects as rows of the 30-column DISCUSSION_MESSAGE SQLite table
 * through greenDAO's AbstractDao, keyed by a Long id. createTable and dropTable manage the schema,
 * and Properties names each column by ordinal for query building. bindValues writes an entity into
 * a prepared statement, while readKey and both readEntity methods read rows back from a cursor.
 * All of them share one column order: property ordinal n is cursor column offset+n and statement
 * parameter n+1. After an insert, updateKeyAfterInsert copies the new row id into the entity.
 */
package com.obvomex.ObvoMex.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for table "DISCUSSION_MESSAGE".
 */
public class DiscussionMessageDao extends AbstractDao<DiscussionMessage, Long> {

    /**
     * Must match the table name quoted in createTable and dropTable, which repeat it as a literal
     * rather than using this constant.
     */
    public static final String TABLENAME = "DISCUSSION_MESSAGE";

    /**
     * Properties of entity DiscussionMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property takes ordinal, Java type, property name, primary-key flag and column name.
         * Id is the only one flagged as primary key, and every ordinal equals that column's
         * position in createTable.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ObjectId = new Property(1, String.class, "objectId", false, "OBJECT_ID");
        public final static Property Text = new Property(2, String.class, "text", false, "TEXT");
        public final static Property GroupId = new Property(3, String.class, "groupId", false, "GROUP_ID");
        /**
         * Declared as String here and read back as a string, while bindValues takes a Date from
         * the entity and binds its millisecond time.
         */
        public final static Property CreatedDate = new Property(4, String.class, "createdDate", false, "CREATED_DATE");
        public final static Property HasRead = new Property(5, boolean.class, "hasRead", false, "HAS_READ");
        public final static Property CreatedById = new Property(6, String.class, "createdById", false, "CREATED_BY_ID");
        public final static Property Liked = new Property(7, boolean.class, "liked", false, "LIKED");
        public final static Property LikesCount = new Property(8, int.class, "likesCount", false, "LIKES_COUNT");
        public final static Property IsOwned = new Property(9, boolean.class, "isOwned", false, "IS_OWNED");
        public final static Property LikesJson = new Property(10, String.class, "likesJson", false, "LIKES_JSON");
        public final static Property PhotoUrl = new Property(11, String.class, "photoUrl", false, "PHOTO_URL");
        public final static Property CreatedByUsername = new Property(12, String.class, "createdByUsername", false, "CREATED_BY_USERNAME");
        public final static Property IsVerified = new Property(13, String.class, "isVerified", false, "IS_VERIFIED");
        public final static Property UserImage = new Property(14, String.class, "userImage", false, "USER_IMAGE");
        public final static Property UserImageThumb = new Property(15, String.class, "userImageThumb", false, "USER_IMAGE_THUMB");
        public final static Property DisLiked = new Property(16, boolean.class, "diliked", false, "DISLIKED");
        public final static Property DisLikesCount = new Property(17, int.class, "disLikesCount", false, "DISLIKES_COUNT");
        public final static Property DisLikesJson = new Property(18, String.class, "disLikesJson", false, "DISLIKES_JSON");
        public final static Property IsApproved = new Property(19, boolean.class, "isApproved", false, "IS_APPROVED");
        public final static Property FirstName = new Property(20, String.class, "firstName", false, "FIRST_NAME");
        public final static Property LastName = new Property(21, String.class, "lastName", false, "LAST_NAME");
        public final static Property NoOfReplies = new Property(22, int.class, "total_reply_messages", false, "NO_OF_REPLIES");
        public final static Property ReplyList = new Property(23, String.class, "replies_list", false, "REPLY_LIST");
        public final static Property VerifiedName = new Property(24, String.class, "verified_user_label", false, "VERIFIED_USER_LABEL");
        public final static Property VerifiedIcon = new Property(25, String.class, "verified_user_icon", false, "VERIFIED_USER_ICON");
        /**
         * The only numeric property declared with a boxed type; bindValues still binds it through
         * bindLong.
         */
        public final static Property CacheScoredValue = new Property(26, Integer.class, "cached_votes_score", false, "CACHED_VOTES_SCORE");
        public final static Property Tagged = new Property(27, boolean.class, "tagged", false, "TAGGED");
        public final static Property ACTUAL_TEXT = new Property(28, String.class, "actualText", false, "ACTUAL_TEXT");
        public final static Property LAST_UPDATE_TIME = new Property(29, String.class, "lastUpdateTime", false, "LAST_UPDATE_TIME");
    }


    /**
     * Builds the DAO without a session; the second constructor also passes the owning DaoSession
     * to the base class.
     */
    public DiscussionMessageDao(DaoConfig config) {
        super(config);
    }

    public DiscussionMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS, so repeating it
        // on an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order here fixes the cursor positions used by readEntity and the bind indices
        // used by bindValues, so adding or moving a column means changing all three together.
        // Booleans are stored as INTEGER 0 or 1, and OBJECT_ID is both NOT NULL and UNIQUE.
        db.execSQL("CREATE TABLE " + constraint + "'DISCUSSION_MESSAGE' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'OBJECT_ID' TEXT NOT NULL UNIQUE ," + // 1: objectId
                "'TEXT' TEXT," + // 2: text
                "'GROUP_ID' TEXT," + // 3: groupId
                "'CREATED_DATE' TEXT," + // 4: createdDate
                "'HAS_READ' INTEGER NOT NULL ," + // 5: hasRead
                "'CREATED_BY_ID' TEXT NOT NULL ," + // 6: createdById
                "'LIKED' INTEGER NOT NULL ," + // 7: liked
                "'LIKES_COUNT' INTEGER NOT NULL ," + // 8: likesCount
                "'IS_OWNED' INTEGER NOT NULL ," + // 9: isOwned
                "'LIKES_JSON' TEXT," + // 10: likesJson
                "'PHOTO_URL' TEXT," + // 11: photoUrl
                "'CREATED_BY_USERNAME' TEXT," + // 12: createdByUsername
                "'IS_VERIFIED' TEXT," + // 13: isVerified
                "'USER_IMAGE' TEXT," + // 14: userImage
                "'USER_IMAGE_THUMB' TEXT," + // 15: userImageThumb
                "'DISLIKED' INTEGER NOT NULL ," + // 16: diliked
                "'DISLIKES_COUNT' INTEGER NOT NULL ," + // 17: disLikesCount
                "'DISLIKES_JSON' TEXT ," + // 18: disLikesJson
                "'IS_APPROVED' INTEGER ," + // 19: isApproved
                "'FIRST_NAME' TEXT," + // 20: firstName
                "'LAST_NAME' TEXT ," + // 21: lastName
                "'NO_OF_REPLIES' INTEGER," + // 22: total_reply_messages
                "'REPLY_LIST' TEXT," + // 23: replies_list
                "'VERIFIED_USER_LABEL' TEXT," + // 24: verified_user_label
                "'VERIFIED_USER_ICON' TEXT," + // 25: verified_user_icon
                "'CACHED_VOTES_SCORE' INTEGER," + // 26: cached_votes_score
                "'TAGGED' INTEGER," + // 27: tagged
                "'ACTUAL_TEXT' TEXT," + // 28: actualText
                "'LAST_UPDATE_TIME' TEXT" + // 29: lastUpdateTime
                ") ");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DISCUSSION_MESSAGE'";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, DiscussionMessage entity) {
        // The statement can be reused across rows, and bindings stay until cleared. Without this
        // call, a null field that is skipped below would keep the previous entity's value instead
        // of becoming NULL.
        stmt.clearBindings();

        // Parameter indices are 1-based, one above the property ordinal; for example, Id (ordinal
        // 0) binds at 1 and LikesJson (ordinal 10) binds at 11.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // A null objectId is bound as an empty string so the NOT NULL constraint holds. Because
        // the column is also UNIQUE, a second row stored this way would conflict with the first.
        stmt.bindString(2, entity.getObjectId() != null ? entity.getObjectId() : "");

        String text = entity.getText();
        if (text != null) {
            stmt.bindString(3, text);
        }

        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(4, groupId);
        }

        Date createdDate = entity.getCreatedDate();
        if (createdDate != null) {
            // Stores the date as epoch milliseconds from Date.getTime().
            stmt.bindLong(5, createdDate.getTime());
        }
        // Booleans become 1L or 0L, matching the INTEGER NOT NULL columns.
        stmt.bindLong(6, entity.getHasRead() ? 1L : 0L);

        // CREATED_BY_ID is NOT NULL, so a null value leaves parameter 7 unbound (NULL) and the
        // write fails on that constraint; callers must set it.
        if (entity.getCreatedById() != null) {
            stmt.bindString(7, entity.getCreatedById());
        }
        stmt.bindLong(8, entity.getLiked() ? 1L : 0L);
        stmt.bindLong(9, entity.getLikesCount());
        stmt.bindLong(10, entity.getIsOwned() ? 1L : 0L);

        String likesJson = entity.getLikesJson();
        if (likesJson != null) {
            stmt.bindString(11, likesJson);
        }

        String photoUrl = entity.getPhotoUrl();
        if (photoUrl != null) {
            stmt.bindString(12, photoUrl);
        }

        String createdByUsername = entity.getCreatedByUsername();
        if (createdByUsername != null) {
            stmt.bindString(13, createdByUsername);
        }

        String isVerified = entity.getIsVerified();
        if (isVerified != null) {
            stmt.bindString(14, isVerified);
        }

        String userImage = entity.getUserImage();
        if (userImage != null) {
            stmt.bindString(15, userImage);
        }

        String userImageThumb = entity.getUserImageThumb();
        if (userImageThumb != null) {
            stmt.bindString(16, userImageThumb);
        }
        stmt.bindLong(17, entity.isDiliked() ? 1L : 0L);
        stmt.bindLong(18, entity.getDisLikesCount());

        String disLikesJson = entity.getDisLikesJson();
        if (disLikesJson != null) {
            stmt.bindString(19, disLikesJson);
        }
        // Approval is always written as 0 or 1 here, although the IS_APPROVED column itself allows
        // NULL.
        stmt.bindLong(20, entity.isApproved() ? 1L : 0L);

        String firstName = entity.getFirstName();
        if (firstName != null) {
            stmt.bindString(21, firstName);
        }

        String lastName = entity.getLastName();
        if (lastName != null) {
            stmt.bindString(22, lastName);
        }

        stmt.bindLong(23, entity.getTotal_reply_messages());

        String repliesList = entity.getReplies_list();
        if (repliesList != null) {
            stmt.bindString(24, repliesList);
        }

        String verified_user_label = entity.getVerified_user_label();
        // Null label and icon are stored as empty strings. Since readEntity only maps SQL NULL
        // back to null, a null here comes back from the database as an empty string.
        stmt.bindString(25, verified_user_label != null ? verified_user_label : "");

        String verified_user_icon = entity.getVerified_user_icon();
        stmt.bindString(26, verified_user_icon != null ? verified_user_icon : "");

        stmt.bindLong(27, entity.getCached_votes_score());

        // Boolean stored as integer
        stmt.bindLong(28, entity.getTagged() ? 1L : 0L);

        String actual_text_value = entity.getActualText();
        if (actual_text_value != null) {
            stmt.bindString(29, actual_text_value);
        }

        String lastUpdateTime = entity.getLastUpdateTime();
        if (lastUpdateTime != null) {
            stmt.bindString(30, lastUpdateTime);
        }

    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key lives in the entity's first column; a NULL _id yields a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public DiscussionMessage readEntity(Cursor cursor, int offset) {

        // The offset is the cursor index of this entity's first column. With offset 5, for
        // example, objectId is read from column 6 and likesCount from column 13. Nullable text
        // columns are checked with isNull first, while NOT NULL columns are read directly.
        // Booleans other than tagged are true for any nonzero value.
        DiscussionMessage entity = new DiscussionMessage(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1), // objectId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // text
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // groupId
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // createdDate
                cursor.getShort(offset + 5) != 0, // hasRead
                cursor.getString(offset + 6), // createdById
                cursor.getShort(offset + 7) != 0, // liked
                cursor.getInt(offset + 8), // likesCount
                cursor.getShort(offset + 9) != 0, // isOwned
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // likesJson
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // photoUrl
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // createdByUsername
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // isVerified
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // userImage
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // userImageThumb
                cursor.getShort(offset + 16) != 0, // diliked
                cursor.getInt(offset + 17), // disLikesCount
                cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // disLikesJson
                getIsApproved(cursor, offset), // isApproved
                cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // firstName
                cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // lastName
                cursor.getInt(offset + 22), // total_reply_messages
                cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // replies_list
                cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // verified_user_label
                cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // verified_user_icon
                cursor.getInt(offset + 26), // cached_votes_score
                (cursor.getLong(offset + 27)) == 1,
                cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // actualText
                cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29) // lastUpdateTime
        );
        return entity;
    }

    /**
     * Reads the IS_APPROVED column at offset+19. Any exception raised by the read is caught and
     * turned into false, so this value alone never aborts the row.
     */
    private boolean getIsApproved(Cursor cursor, int offset) {
        boolean isApproved = false;
        try {
            isApproved = cursor.getShort(offset + 19) != 0;
        } catch (Exception e) {
            isApproved = false;
        }
        return isApproved;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, DiscussionMessage entity, int offset) {
        // Refreshes an existing instance in place from the same column layout as the constructor
        // path, setting every field. Unlike that path, IS_APPROVED is read directly here without
        // the exception guard.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setObjectId(cursor.getString(offset + 1));
        entity.setText(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGroupId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreatedDate(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setHasRead(cursor.getShort(offset + 5) != 0);
        entity.setCreatedById(cursor.getString(offset + 6));
        entity.setLiked(cursor.getShort(offset + 7) != 0);
        entity.setLikesCount(cursor.getInt(offset + 8));
        entity.setIsOwned(cursor.getShort(offset + 9) != 0);
        entity.setLikesJson(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPhotoUrl(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setCreatedByUsername(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setIsVerified(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setUserImage(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setUserImageThumb(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setDiliked(cursor.getShort(offset + 16) != 0);
        entity.setDisLikesCount(cursor.getInt(offset + 17));
        entity.setDisLikesJson(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setApproved(cursor.getShort(offset + 19) != 0);
        entity.setFirstName(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setLastName(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setTotal_reply_messages(cursor.getInt(offset + 22));
        entity.setReplies_list(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setVerified_user_label(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setVerified_user_icon(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setCached_votes_score(cursor.getInt(offset + 26));
        // Only a stored value of exactly 1 counts as tagged, whereas the other flags accept any
        // nonzero value.
        entity.setTagged((cursor.getLong(offset + 27)) == 1);
        // Both of these columns are read without an isNull check, unlike the constructor path.
        entity.setActualText(cursor.getString(offset + 28));
        entity.setLastUpdateTime(cursor.getString(offset + 29));

    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(DiscussionMessage entity, long rowId) {
        // _id is declared INTEGER PRIMARY KEY, which in SQLite aliases the rowid, so the insert's
        // rowId is the entity's new id.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(DiscussionMessage entity) {
        // A null entity yields a null key instead of throwing; an entity that has never been
        // inserted also returns null through getId.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        // Always reports instances as changeable to the base DAO; nothing in this class varies the
        // answer.
        return true;
    }

}
