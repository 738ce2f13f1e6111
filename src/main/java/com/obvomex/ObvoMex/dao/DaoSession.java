package com.obvomex.ObvoMex.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * One unit of work on the local database: the DAO of every table, sharing an identity scope.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig directMessageDaoConfig;
    private final DaoConfig discussionMessageDaoConfig;
    private final DaoConfig manualAdsDaoConfig;
    private final DaoConfig interactionDaoConfig;
    private final DaoConfig playlistDaoConfig;
    private final DaoConfig songDaoConfig;
    private final DaoConfig userDiscussionGroupDaoConfig;
    private final DaoConfig userDaoConfig;

    private final DirectMessageDao directMessageDao;
    private final DiscussionMessageDao discussionMessageDao;
    private final ManualAdsDao manualAdsDao;
    private final InteractionDao interactionDao;
    private final PlaylistDao playlistDao;
    private final SongDao songDao;
    private final UserDiscussionGroupDao userDiscussionGroupDao;
    private final UserDao userDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        directMessageDaoConfig = daoConfigMap.get(DirectMessageDao.class).clone();
        directMessageDaoConfig.initIdentityScope(type);
        discussionMessageDaoConfig = daoConfigMap.get(DiscussionMessageDao.class).clone();
        discussionMessageDaoConfig.initIdentityScope(type);
        manualAdsDaoConfig = daoConfigMap.get(ManualAdsDao.class).clone();
        manualAdsDaoConfig.initIdentityScope(type);
        interactionDaoConfig = daoConfigMap.get(InteractionDao.class).clone();
        interactionDaoConfig.initIdentityScope(type);
        playlistDaoConfig = daoConfigMap.get(PlaylistDao.class).clone();
        playlistDaoConfig.initIdentityScope(type);
        songDaoConfig = daoConfigMap.get(SongDao.class).clone();
        songDaoConfig.initIdentityScope(type);
        userDiscussionGroupDaoConfig = daoConfigMap.get(UserDiscussionGroupDao.class).clone();
        userDiscussionGroupDaoConfig.initIdentityScope(type);
        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        directMessageDao = new DirectMessageDao(directMessageDaoConfig, this);
        discussionMessageDao = new DiscussionMessageDao(discussionMessageDaoConfig, this);
        manualAdsDao = new ManualAdsDao(manualAdsDaoConfig, this);
        interactionDao = new InteractionDao(interactionDaoConfig, this);
        playlistDao = new PlaylistDao(playlistDaoConfig, this);
        songDao = new SongDao(songDaoConfig, this);
        userDiscussionGroupDao = new UserDiscussionGroupDao(userDiscussionGroupDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);

        registerDao(DirectMessage.class, directMessageDao);
        registerDao(DiscussionMessage.class, discussionMessageDao);
        registerDao(ManualAds.class, manualAdsDao);
        registerDao(Interaction.class, interactionDao);
        registerDao(Playlist.class, playlistDao);
        registerDao(Song.class, songDao);
        registerDao(UserDiscussionGroup.class, userDiscussionGroupDao);
        registerDao(User.class, userDao);
    }

    /**
     * Empties the identity scopes, so entities are read again from the database.
     */
    public void clear() {
        directMessageDaoConfig.getIdentityScope().clear();
        discussionMessageDaoConfig.getIdentityScope().clear();
        manualAdsDaoConfig.getIdentityScope().clear();
        interactionDaoConfig.getIdentityScope().clear();
        playlistDaoConfig.getIdentityScope().clear();
        songDaoConfig.getIdentityScope().clear();
        userDiscussionGroupDaoConfig.getIdentityScope().clear();
        userDaoConfig.getIdentityScope().clear();
    }

    public DirectMessageDao getDirectMessageDao() {
        return directMessageDao;
    }

    public DiscussionMessageDao getDiscussionMessageDao() {
        return discussionMessageDao;
    }

    public ManualAdsDao getManualAdsDao() {
        return manualAdsDao;
    }

    public InteractionDao getInteractionDao() {
        return interactionDao;
    }

    public PlaylistDao getPlaylistDao() {
        return playlistDao;
    }

    public SongDao getSongDao() {
        return songDao;
    }

    public UserDiscussionGroupDao getUserDiscussionGroupDao() {
        return userDiscussionGroupDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }
}
