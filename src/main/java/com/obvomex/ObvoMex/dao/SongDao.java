package com.obvomex.ObvoMex.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "SONG" (audio tracks kept on the device, by card id). Refreshing an entity in place
 * updates only its key and count.
 */
public class SongDao extends AbstractDao<Song, Long> {

    public static final String TABLENAME = "SONG";

    /**
     * Properties of entity Song.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SongId = new Property(1, String.class, "songId", false, "SONG_ID");
        public final static Property Item = new Property(2, String.class, "item", false, "ITEM");
        public final static Property Downloaded = new Property(3, boolean.class, "downloaded", false, "DOWNLOADED");
        public final static Property Count = new Property(4, int.class, "count", false, "COUNT");
        public final static Property FilePath = new Property(5, String.class, "filePath", false, "FILE_PATH");
        public final static Property AudioDownloadId = new Property(6, int.class, "audioDownloadId", false, "AUDIO_DOWNLOAD_ID");
        public final static Property ImageDownloadId = new Property(7, int.class, "imageDownloadId", false, "IMAGE_DOWNLOAD_ID");
        public final static Property DownloadedDate = new Property(8, String.class, "downloadedDate", false, "DOWNLOADED_DATE");
    }

    public SongDao(DaoConfig config) {
        super(config);
    }

    public SongDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'SONG' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'SONG_ID' TEXT NOT NULL UNIQUE," + // 1: songId
                "'ITEM' TEXT," + // 2: item
                "'DOWNLOADED' INTEGER NOT NULL," + // 3: downloaded
                "'COUNT' INTEGER NOT NULL," + // 4: count
                "'FILE_PATH' TEXT," + // 5: filePath
                "'AUDIO_DOWNLOAD_ID' INTEGER NOT NULL," + // 6: audioDownloadId
                "'IMAGE_DOWNLOAD_ID' INTEGER NOT NULL," + // 7: imageDownloadId
                "'DOWNLOADED_DATE' TEXT)");  // 8: downloadedDate
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SONG'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Song entity) {
        stmt.clearBindings();
        Long v0 = entity.getId();
        if (v0 != null) {
            stmt.bindLong(1, v0);
        }
        stmt.bindString(2, entity.getSongId());
        String v2 = entity.getItem();
        if (v2 != null) {
            stmt.bindString(3, v2);
        }
        stmt.bindLong(4, entity.isDownloaded() ? 1L : 0L);
        stmt.bindLong(5, entity.getCount());
        String v5 = entity.getFilePath();
        if (v5 != null) {
            stmt.bindString(6, v5);
        }
        stmt.bindLong(7, entity.getAudioDownloadId());
        stmt.bindLong(8, entity.getImageDownloadId());
        String v8 = entity.getDownloadedDate();
        if (v8 != null) {
            stmt.bindString(9, v8);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Song readEntity(Cursor cursor, int offset) {
        Song entity = new Song(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.getShort(offset + 3) != 0,
                cursor.getInt(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.getInt(offset + 6),
                cursor.getInt(offset + 7),
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Song entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCount(cursor.getInt(offset + 4));
    }

    @Override
    protected Long updateKeyAfterInsert(Song entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Song entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
