/*
 * Maps DirectMessage entities to rows of the DIRECT_MESSAGE SQLite table for greenDAO's
 * AbstractDao. Properties gives each of the 30 fields an ordinal and a column name, and
 * createTable lays the columns out in that same order. bindValues writes an entity into an insert
 * or update statement's 1-based parameters, and the two readEntity methods read a cursor's 0-based
 * columns, starting at an offset, back into an entity. These orderings must stay aligned: the
 * property with ordinal i is bound at parameter i+1 and read at offset+i. Booleans are stored as
 * 0/1 integers and the date as epoch milliseconds, and after an insert the SQLite row id becomes
 * the entity's key.
 */
package com.obvomex.ObvoMex.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.obvomex.ObvoMex.utils.StringUtils;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * Keyed by the Long _id column; the code below relies on DirectMessage's getters and setters and
 * on its 30-argument constructor, whose argument order matches the column order.
 */
public class DirectMessageDao extends AbstractDao<DirectMessage, Long> {

    /**
     * Used, single-quoted, as the table name in both the CREATE and the DROP statements.
     */
    public static final String TABLENAME = "DIRECT_MESSAGE";

    /**
     * Properties of entity DirectMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property arguments are ordinal, Java type, property name, primary-key flag and column
         * name; Id is the only property flagged as primary key. The ordinal is the column's
         * position relative to the cursor offset in readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CreatedDate = new Property(1, java.util.Date.class, "createdDate", false, "CREATED_DATE");
        public final static Property ConversationId = new Property(2, String.class, "conversationId", false, "CONVERSATION_ID");
        public final static Property ObjectId = new Property(3, String.class, "objectId", false, "OBJECT_ID");
        public final static Property Text = new Property(4, String.class, "text", false, "TEXT");
        public final static Property PhotoUrl = new Property(5, String.class, "photoUrl", false, "PHOTO_URL");
        public final static Property HasRead = new Property(6, boolean.class, "hasRead", false, "HAS_READ");
        public final static Property Deleted = new Property(7, boolean.class, "deleted", false, "DELETED");
        public final static Property CreatedById = new Property(8, String.class, "createdById", false, "CREATED_BY_ID");
        public final static Property CreatedByBadgeId = new Property(9, String.class, "createdByBadgeId", false, "CREATED_BY_BADGE_ID");
        public final static Property CreatedByBadgeSku = new Property(10, String.class, "createdByBadgeSku", false, "CREATED_BY_BADGE_SKU");
        public final static Property RecipientId = new Property(11, String.class, "recipientId", false, "RECIPIENT_ID");
        public final static Property RecipientBadgeId = new Property(12, String.class, "recipientBadgeId", false, "RECIPIENT_BADGE_ID");
        public final static Property RecipientBadgeSku = new Property(13, String.class, "recipientBadgeSku", false, "RECIPIENT_BADGE_SKU");
        public final static Property CreatedByUsername = new Property(14, String.class, "createdByUsername", false, "CREATED_BY_USERNAME");
        public final static Property RecipientUsername = new Property(15, String.class, "recipientUsername", false, "RECIPIENT_USERNAME");
        public final static Property UserImage = new Property(16, String.class, "userImage", false, "USER_IMAGE");
        public final static Property UserImageThumb = new Property(17, String.class, "userImageThumb", false, "USER_IMAGE_THUMB");
        public final static Property Verified = new Property(18, String.class, "verified", false, "VERIFIED");
        /**
         * The property name here is recipientUserVarified while the column is RECIPIENT_VERIFIED;
         * SQL built from this Property uses the column name.
         */
        public final static Property RecipientVerified = new Property(19, String.class, "recipientUserVarified", false, "RECIPIENT_VERIFIED");
        public final static Property RecipientUserImage = new Property(20, String.class, "recipientUserImage", false, "RECIPIENT_USER_IMAGE");
        public final static Property RecipientUserImageThumb = new Property(21, String.class, "recipientUserImageThumb", false, "RECIPIENT_USER_IMAGE_THUMB");
        public final static Property RecipientUserFirstName = new Property(22, String.class, "recipientFirstName", false, "RECIPIENT_USER_FIRST_NAME");
        public final static Property RecipientUserLastName = new Property(23, String.class, "recipientLastName", false, "RECIPIENT_USER_LAST_NAME");
        public final static Property FirstName = new Property(24, String.class, "firstName", false, "FIRST_NAME");
        public final static Property LastName = new Property(25, String.class, "lastName", false, "LAST_NAME");
        /**
         * Property names for ordinals 26 and 27 use underscores, matching the entity's
         * getVerified_user_label and getVerified_user_icon accessors.
         */
        public final static Property VerifiedName = new Property(26, String.class, "verified_user_label", false, "VERIFIED_USER_LABEL");
        public final static Property VerifiedIcon = new Property(27, String.class, "verified_user_icon", false, "VERIFIED_USER_ICON");
        /**
         * Declared boolean, but the TAGGED and RECIPIENT_USER_TAGGED columns are INTEGER without
         * NOT NULL, unlike HAS_READ and DELETED.
         */
        public final static Property Tagged = new Property(28, boolean.class, "tagged", false, "TAGGED");
        public final static Property RecipientUserTagged = new Property(29, boolean.class, "recipientTagged", false, "RECIPIENT_USER_TAGGED");

    }


    /**
     * Creates the DAO without a session.
     */
    public DirectMessageDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Creates the DAO with the session passed on to AbstractDao.
     */
    public DirectMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table is already there, so it
        // can run on every database open.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY aliases SQLite's rowid, so inserting with a NULL id gets a
        // fresh id. OBJECT_ID is UNIQUE, so a second plain insert with the same objectId fails
        // with a constraint error. Eight columns are NOT NULL, and bindValues binds those without
        // a null check.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' ("
                + "'_id' INTEGER PRIMARY KEY ," // 0: id
                + "'CREATED_DATE' INTEGER," // 1: createdDate
                + "'CONVERSATION_ID' TEXT NOT NULL ," // 2: conversationId
                + "'OBJECT_ID' TEXT NOT NULL UNIQUE ," // 3: objectId
                + "'TEXT' TEXT," // 4: text
                + "'PHOTO_URL' TEXT," // 5: photoUrl
                + "'HAS_READ' INTEGER NOT NULL ," // 6: hasRead
                + "'DELETED' INTEGER NOT NULL ," // 7: deleted
                + "'CREATED_BY_ID' TEXT NOT NULL ," // 8: createdById
                + "'CREATED_BY_BADGE_ID' TEXT," // 9: createdByBadgeId
                + "'CREATED_BY_BADGE_SKU' TEXT," // 10: createdByBadgeSku
                + "'RECIPIENT_ID' TEXT NOT NULL ," // 11: recipientId
                + "'RECIPIENT_BADGE_ID' TEXT," // 12: recipientBadgeId
                + "'RECIPIENT_BADGE_SKU' TEXT," // 13: recipientBadgeSku
                + "'CREATED_BY_USERNAME' TEXT NOT NULL ," // 14: createdByUsername
                + "'RECIPIENT_USERNAME' TEXT NOT NULL," // 15: recipientUsername
                + " 'USER_IMAGE' TEXT," // 16: userImage
                + " 'USER_IMAGE_THUMB' TEXT," // 17: userImageThumb
                + " 'VERIFIED' TEXT," // 18: verified
                + " 'RECIPIENT_VERIFIED' TEXT," // 19: recipientUserVarified
                /* Recipient User Info */
                + " 'RECIPIENT_USER_IMAGE' TEXT," // 20: recipientUserImage
                + " 'RECIPIENT_USER_IMAGE_THUMB' TEXT," // 21: recipientUserImageThumb
                + " 'RECIPIENT_USER_FIRST_NAME' TEXT," // 22: recipientFirstName
                + " 'RECIPIENT_USER_LAST_NAME' TEXT," // 23: recipientLastName

                /* Sender User Info  */
                + " 'FIRST_NAME' TEXT," // 24: firstName
                + " 'LAST_NAME' TEXT," // 25: lastName
                + " 'VERIFIED_USER_LABEL' TEXT," // 26: verified_user_label
                + " 'VERIFIED_USER_ICON' TEXT," // 27: verified_user_icon
                + " 'TAGGED' INTEGER," // 28: tagged
                + " 'RECIPIENT_USER_TAGGED' INTEGER) "); // 29: recipientTagged
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DirectMessage entity) {
        // greenDAO reuses the compiled statement across entities; clearing first makes every
        // parameter skipped below bind as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        // A null id leaves parameter 1 NULL, so SQLite assigns the row id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        java.util.Date createdDate = entity.getCreatedDate();
        if (createdDate != null) {
            // Stored as epoch milliseconds; readEntity rebuilds the Date from the same long, so
            // the round trip is exact.
            stmt.bindLong(2, createdDate.getTime());
        }
        // conversationId and objectId go to NOT NULL columns and are bound unchecked; Android's
        // bindString throws IllegalArgumentException for a null value.
        stmt.bindString(3, entity.getConversationId());
        stmt.bindString(4, entity.getObjectId());

        String text = entity.getText();
        if (text != null) {
            stmt.bindString(5, text);
        }
 
        String photoUrl = entity.getPhotoUrl();
        if (photoUrl != null) {
            stmt.bindString(6, photoUrl);
        }
        // true becomes 1 and false 0; readEntity treats any nonzero value as true.
        stmt.bindLong(7, entity.getHasRead() ? 1l: 0l);
        stmt.bindLong(8, entity.getDeleted() ? 1l: 0l);
        // createdById, recipientId and both usernames, bound below without checks, also fill NOT
        // NULL columns.
        stmt.bindString(9, entity.getCreatedById());
 
        String createdByBadgeId = entity.getCreatedByBadgeId();
        if (createdByBadgeId != null) {
            stmt.bindString(10, createdByBadgeId);
        }
 
        String createdByBadgeSku = entity.getCreatedByBadgeSku();
        if (createdByBadgeSku != null) {
            stmt.bindString(11, createdByBadgeSku);
        }
        stmt.bindString(12, entity.getRecipientId());
 
        String recipientBadgeId = entity.getRecipientBadgeId();
        if (recipientBadgeId != null) {
            stmt.bindString(13, recipientBadgeId);
        }
 
        String recipientBadgeSku = entity.getRecipientBadgeSku();
        if (recipientBadgeSku != null) {
            stmt.bindString(14, recipientBadgeSku);
        }
        stmt.bindString(15, entity.getCreatedByUsername());
        stmt.bindString(16, entity.getRecipientUsername());

        // The sender image, thumbnail and verified value are bound only when getCreatedByUser() is
        // non-null; otherwise parameters 17 to 19 stay NULL from clearBindings even if the entity
        // holds values for them.
        if (entity.getCreatedByUser() != null) {
            if (entity.getUserImage() != null) {
                stmt.bindString(17, entity.getUserImage());
            }
            if (entity.getUserImageThumb() != null) {
                stmt.bindString(18, entity.getUserImageThumb());
            }

            if (entity.getVarified() != null) {
                    stmt.bindString(19, entity.getVarified());
            }
        }

        // Unlike the sender's verified value, the recipient's is never stored as NULL: a value
        // StringUtils.isBlank reports as blank is written as the string "false".
        if (StringUtils.isBlank(entity.getRecipientUserVarified())) {
            stmt.bindString(20, "false");
        } else {
            stmt.bindString(20, entity.getRecipientUserVarified());
        }

        // From here to the labels, blank values are written as "" rather than NULL. A message
        // saved with a null recipient image therefore reads back as "", not null.
        if (StringUtils.isBlank(entity.getRecipientUserImage())) {
            stmt.bindString(21, "");
        } else {
            stmt.bindString(21, entity.getRecipientUserImage());
        }

        if (StringUtils.isBlank(entity.getRecipientUserImageThumb())) {
            stmt.bindString(22, "");
        } else {
            stmt.bindString(22, entity.getRecipientUserImageThumb());
        }

        if (StringUtils.isBlank(entity.getRecipientFirstName())) {
            stmt.bindString(23, "");
        } else {
            stmt.bindString(23, entity.getRecipientFirstName());
        }

        if (StringUtils.isBlank(entity.getRecipientLastName())) {
            stmt.bindString(24, "");
        } else {
            stmt.bindString(24, entity.getRecipientLastName());
        }

        if (StringUtils.isBlank(entity.getFirstName())) {
            stmt.bindString(25, "");
        } else {
            stmt.bindString(25, entity.getFirstName());
        }

        if (StringUtils.isBlank(entity.getLastName())) {
            stmt.bindString(26, "");
        } else {
            stmt.bindString(26, entity.getLastName());
        }

        if (StringUtils.isBlank(entity.getVerified_user_label())) {
            stmt.bindString(27, "");
        } else {
            stmt.bindString(27, entity.getVerified_user_label());
        }
        if (StringUtils.isBlank(entity.getVerified_user_icon())) {
            stmt.bindString(28, "");
        } else {
            stmt.bindString(28, entity.getVerified_user_icon());
        }

        // Written as 1 or 0; readEntity reads these two columns back with == 1 rather than != 0.
        stmt.bindLong(29, entity.getTagged() ? 1l: 0l);
        stmt.bindLong(30, entity.getRecipientUserTagged() ? 1l: 0l);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the _id column at the start of the entity's columns; offset lets the entity's
        // columns begin later in a wider cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DirectMessage readEntity(Cursor cursor, int offset) {
        // Builds a new entity from one cursor row. Nullable columns 0, 1, 4, 5, 9, 10, 12 and 13
        // are guarded with isNull; columns 16 to 27 are passed straight from getString, so a NULL
        // there reaches the entity as whatever getString returns for it.
        DirectMessage entity = new DirectMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // createdDate
            cursor.getString(offset + 2), // conversationId
            cursor.getString(offset + 3), // objectId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // text
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // photoUrl
            cursor.getShort(offset + 6) != 0, // hasRead
            cursor.getShort(offset + 7) != 0, // deleted
            cursor.getString(offset + 8), // createdById
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // createdByBadgeId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // createdByBadgeSku
            cursor.getString(offset + 11), // recipientId
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // recipientBadgeId
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // recipientBadgeSku
            cursor.getString(offset + 14), // createdByUsername
            cursor.getString(offset + 15), // recipientUsername
            cursor.getString(offset + 16), // userImage
            cursor.getString(offset + 17), // userImageThumb
            cursor.getString(offset + 18), //  verified
            cursor.getString(offset + 19), //  recipientUserVarified
            cursor.getString(offset + 20), //  recipientUserImage
            cursor.getString(offset + 21), //  recipientUserImageThumb
            cursor.getString(offset + 22), //  recipientFirstName
            cursor.getString(offset + 23), //  recipientLastName
            cursor.getString(offset + 24), //  firstName
            cursor.getString(offset + 25), //  lastName
            cursor.getString(offset + 26), //  verified_user_label
            cursor.getString(offset + 27), //  verified_user_icon
            cursor.getLong(offset + 28) == 1, // tagged
            cursor.getLong(offset + 29) == 1 // recipientTagged
        );
        // The argument order above must match the DirectMessage constructor's parameter order,
        // since every field but the first two is a String or boolean and a swap would still
        // compile.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DirectMessage entity, int offset) {
        // Refreshes an existing entity in place using the same columns and conversions as the
        // constructor path; a column change must be made in both methods.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCreatedDate(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setConversationId(cursor.getString(offset + 2));
        entity.setObjectId(cursor.getString(offset + 3));
        entity.setText(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPhotoUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // HAS_READ and DELETED use != 0, so a stored 2 reads as true, whereas TAGGED uses == 1
        // below and a stored 2 would read as false.
        entity.setHasRead(cursor.getShort(offset + 6) != 0);
        entity.setDeleted(cursor.getShort(offset + 7) != 0);
        entity.setCreatedById(cursor.getString(offset + 8));
        entity.setCreatedByBadgeId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCreatedByBadgeSku(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setRecipientId(cursor.getString(offset + 11));
        entity.setRecipientBadgeId(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setRecipientBadgeSku(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setCreatedByUsername(cursor.getString(offset + 14));
        entity.setRecipientUsername(cursor.getString(offset + 15));
        entity.setUserImage(cursor.getString(offset + 16));
        entity.setUserImageThumb(cursor.getString(offset + 17));
        // The VERIFIED column is read into setVarified, the counterpart of the getVarified value
        // bound at parameter 19.
        entity.setVarified(cursor.getString(offset + 18));
        entity.setRecipientUserVarified(cursor.getString(offset + 19));
        entity.setRecipientUserImage(cursor.getString(offset + 20));
        entity.setRecipientUserImageThumb(cursor.getString(offset + 21));
        entity.setRecipientFirstName(cursor.getString(offset + 22));
        entity.setRecipientLastName(cursor.getString(offset + 23));
        entity.setFirstName(cursor.getString(offset + 24));
        entity.setLastName(cursor.getString(offset + 25));
        entity.setVerified_user_label(cursor.getString(offset + 26));
        entity.setVerified_user_icon(cursor.getString(offset + 27));
        entity.setTagged(cursor.getLong(offset + 28) == 1);
        entity.setRecipientUserTagged(cursor.getLong(offset + 29) == 1);
    }
     
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DirectMessage entity, long rowId) {
        // Because _id aliases the rowid, the rowId returned by the insert is the new _id, and it
        // is copied onto the entity so later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DirectMessage entity) {
        // A null entity yields a null key instead of throwing; an entity never inserted also
        // yields null from getId.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO update and refresh stored rows through this DAO.
        return true;
    }
    
}
