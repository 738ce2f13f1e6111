package com.obvomex.ObvoMex.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of the app's local database: knows every table and opens sessions on a database.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        DirectMessageDao.createTable(db, ifNotExists);
        DiscussionMessageDao.createTable(db, ifNotExists);
        ManualAdsDao.createTable(db, ifNotExists);
        InteractionDao.createTable(db, ifNotExists);
        PlaylistDao.createTable(db, ifNotExists);
        SongDao.createTable(db, ifNotExists);
        UserDiscussionGroupDao.createTable(db, ifNotExists);
        UserDao.createTable(db, ifNotExists);
    }

    /**
     * Drops underlying database table using DAOs.
     */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        DirectMessageDao.dropTable(db, ifExists);
        DiscussionMessageDao.dropTable(db, ifExists);
        ManualAdsDao.dropTable(db, ifExists);
        InteractionDao.dropTable(db, ifExists);
        PlaylistDao.dropTable(db, ifExists);
        SongDao.dropTable(db, ifExists);
        UserDiscussionGroupDao.dropTable(db, ifExists);
        UserDao.dropTable(db, ifExists);
    }

    /**
     * Creates all tables when the database is first made.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    /**
     * WARNING: Drops all tables on upgrade! The local tables only cache what the server holds.
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(DirectMessageDao.class);
        registerDaoClass(DiscussionMessageDao.class);
        registerDaoClass(ManualAdsDao.class);
        registerDaoClass(InteractionDao.class);
        registerDaoClass(PlaylistDao.class);
        registerDaoClass(SongDao.class);
        registerDaoClass(UserDiscussionGroupDao.class);
        registerDaoClass(UserDao.class);
    }

    @Override
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
