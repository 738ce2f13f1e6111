package com.obvomex.ObvoMex.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.api.model.response.Directmessage;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.dao.DaoMaster;
import com.obvomex.ObvoMex.dao.DaoSession;
import com.obvomex.ObvoMex.dao.DirectMessage;
import com.obvomex.ObvoMex.dao.DirectMessageDao;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.dao.DiscussionMessageDao;
import com.obvomex.ObvoMex.dao.Interaction;
import com.obvomex.ObvoMex.dao.InteractionDao;
import com.obvomex.ObvoMex.dao.ManualAds;
import com.obvomex.ObvoMex.dao.ManualAdsDao;
import com.obvomex.ObvoMex.dao.Playlist;
import com.obvomex.ObvoMex.dao.PlaylistDao;
import com.obvomex.ObvoMex.dao.Song;
import com.obvomex.ObvoMex.dao.SongDao;
import com.obvomex.ObvoMex.dao.User;
import com.obvomex.ObvoMex.dao.UserDao;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;
import com.obvomex.ObvoMex.dao.UserDiscussionGroupDao;
import com.obvomex.ObvoMex.data.converters.DaoConverter;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The app's local database (greenDAO over SQLite, see dao.DaoMaster): what the device keeps of the
 * server's data (discussion messages, direct messages, notifications, the user's discussions, the
 * signed-in user as the chat screens show it), the manual ads of the feed, and the user's own
 * playlists and songs.
 */
public class DataContext {

    public static final String DATABASE_NAME = "obvomex-db";

    private final DaoSession daoSession;
    private User localUser;

    public DataContext(Context context) {
        SQLiteDatabase db = new DaoMaster.DevOpenHelper(context, DATABASE_NAME, null).getWritableDatabase();
        daoSession = new DaoMaster(db).newSession();
    }

    // ---- manual ads ---------------------------------------------------------------------------------

    public void clearAllSavedAds() {
        daoSession.getManualAdsDao().deleteAll();
    }

    /**
     * The next count available ads of the pool, skipping the first offset (the ones already served).
     */
    public List<ManualAds> getManualAds(int offset, int count) {
        if (count <= 0) {
            return new ArrayList<>();
        }
        return daoSession.getManualAdsDao().queryBuilder()
                .where(ManualAdsDao.Properties.IsAvailable.eq(true))
                .orderAsc(ManualAdsDao.Properties.Id)
                .limit(count)
                .offset(Math.max(0, offset))
                .list();
    }

    /** Stores a page of the ad pool, replacing ads stored under the same row ids. */
    public void saveManualAds(List<ManualAds> ads) {
        daoSession.getManualAdsDao().insertOrReplaceInTx(ads);
    }

    /** The comment total of the stored ad with this id, after its discussion changed. */
    public void updateManualAdCommentCount(String adId, int commentCount) {
        List<ManualAds> ads = daoSession.getManualAdsDao().queryBuilder()
                .where(ManualAdsDao.Properties.AdID.eq(adId))
                .list();
        for (ManualAds ad : ads) {
            ad.setCommentCount(commentCount);
        }
        daoSession.getManualAdsDao().updateInTx(ads);
    }

    /**
     * The like and comment state kept for the ad card with this id; null for a card that is no
     * stored ad.
     */
    public LikeCommentData getAdCard(String adId) {
        List<ManualAds> ads = daoSession.getManualAdsDao().queryBuilder()
                .where(ManualAdsDao.Properties.AdID.eq(adId))
                .limit(1)
                .list();
        if (ads.isEmpty()) {
            return null;
        }
        ManualAds ad = ads.get(0);
        return new LikeCommentData(ad.getLikeCount(), ad.getCommentCount(), ad.isLikedByMainUser());
    }

    // ---- the signed-in user -----------------------------------------------------------------------

    /**
     * The signed-in user as the chat screens show authors. Never null: with nobody signed in it
     * is an empty, unverified user.
     */
    public synchronized User getLocalUser() {
        if (localUser == null) {
            List<User> users = daoSession.getUserDao().loadAll();
            if (!users.isEmpty()) {
                localUser = users.get(0);
            } else {
                MainUser mainUser = AppSession.getInstance().getMainUser();
                // A guest has no id to store under: the empty user stands for them too.
                if (mainUser != null && mainUser.getId() != null) {
                    saveLocalUser(mainUser);
                } else {
                    localUser = new User();
                    localUser.setIsVerified(String.valueOf(false));
                }
            }
        }
        return localUser;
    }

    /**
     * Replaces the stored local user with user (null: nobody signed in). UserManager calls this
     * whenever the signed-in user is set or saved.
     */
    public synchronized void saveLocalUser(MainUser user) {
        UserDao dao = daoSession.getUserDao();
        dao.deleteAll();
        if (user == null) {
            localUser = null;
            return;
        }
        User local = new User(null, user.getId(), user.getUsername(), user.getEmail(), user.getFirstName(),
                user.getLastName(), user.getImgFullUrl(), user.getThumbImgUrl());
        local.setIsVerified(StringUtils.isBlank(user.getVerified()) ? String.valueOf(false) : user.getVerified());
        local.setTagged(user.isTaggedUser());
        local.setVerified_user_label(user.getVerified_user_label());
        local.setVerified_user_icon(user.getVerified_user_icon());
        dao.insert(local);
        localUser = local;
    }

    // ---- discussion messages ----------------------------------------------------------------------

    /**
     * The discussion's messages whose ids the last sync named (the first count of syncedIds), in
     * the order they were written, skipping the first offset of them. An empty list when the sync
     * named none.
     */
    public List<DiscussionMessage> getDiscussionMessages(String groupId, int offset, Date lastSyncDate,
                                                         String[] syncedIds, int count) {
        if (syncedIds == null || count <= 0) {
            return new ArrayList<>();
        }
        List<Object> ids = new ArrayList<Object>(Arrays.asList(syncedIds).subList(0, Math.min(count, syncedIds.length)));
        List<DiscussionMessage> messages = daoSession.getDiscussionMessageDao().queryBuilder()
                .where(DiscussionMessageDao.Properties.GroupId.eq(groupId),
                        DiscussionMessageDao.Properties.ObjectId.in(ids))
                .list();
        sortByDate(messages);
        return offset > 0 && offset < messages.size() ? new ArrayList<>(messages.subList(offset, messages.size())) : messages;
    }

    /**
     * Every stored message of the discussion, in the order they were written.
     */
    public List<DiscussionMessage> getAllmessages(String groupId) {
        List<DiscussionMessage> messages = daoSession.getDiscussionMessageDao().queryBuilder()
                .where(DiscussionMessageDao.Properties.GroupId.eq(groupId))
                .list();
        sortByDate(messages);
        return messages;
    }

    public synchronized void markAsReadDiscussion(String groupId) {
        DiscussionMessageDao dao = daoSession.getDiscussionMessageDao();
        List<DiscussionMessage> unread = dao.queryBuilder()
                .where(DiscussionMessageDao.Properties.GroupId.eq(groupId),
                        DiscussionMessageDao.Properties.HasRead.eq(false))
                .list();
        for (DiscussionMessage message : unread) {
            message.setHasRead(true);
        }
        dao.updateInTx(unread);
    }

    /**
     * Writes a message's changed state (text, likes...) over the stored copy; a message not
     * stored yet is added.
     */
    public synchronized void updateDiscussionMessage(DiscussionMessage message) {
        if (message == null || StringUtils.isBlank(message.getObjectId())) {
            return;
        }
        DiscussionMessage stored = findDiscussionMessage(message.getObjectId());
        message.setId(stored == null ? null : stored.getId());
        daoSession.getDiscussionMessageDao().insertOrReplace(message);
    }

    /**
     * As updateDiscussionMessage, for a reply; only a reply already stored is written.
     */
    public synchronized void updateReplyDiscussionMessage(DiscussionMessage reply) {
        if (reply == null || StringUtils.isBlank(reply.getObjectId())) {
            return;
        }
        DiscussionMessage stored = findDiscussionMessage(reply.getObjectId());
        if (stored != null) {
            reply.setId(stored.getId());
            daoSession.getDiscussionMessageDao().update(reply);
        }
    }

    public synchronized void removeDiscussionMessage(DiscussionMessage message) {
        if (message == null || StringUtils.isBlank(message.getObjectId())) {
            return;
        }
        daoSession.getDiscussionMessageDao().queryBuilder()
                .where(DiscussionMessageDao.Properties.ObjectId.eq(message.getObjectId()))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        daoSession.clear();
    }

    /**
     * Removes a reply and counts it off its thread's top-level message.
     */
    public synchronized void removeReplyDiscussionMessage(DiscussionMessage reply) {
        removeDiscussionMessage(reply);
        if (reply == null || !reply.isReply()) {
            return;
        }
        DiscussionMessage root = findDiscussionMessage(reply.getRootMessageId());
        if (root != null && root.getTotal_reply_messages() > 0) {
            root.setTotal_reply_messages(root.getTotal_reply_messages() - 1);
            daoSession.getDiscussionMessageDao().update(root);
        }
    }

    /**
     * Removes every stored message of a user (an ignored user); returns how many there were.
     */
    public synchronized int removeDiscussionMessageByUserId(String userId) {
        DiscussionMessageDao dao = daoSession.getDiscussionMessageDao();
        List<DiscussionMessage> messages = dao.queryBuilder()
                .where(DiscussionMessageDao.Properties.CreatedById.eq(userId))
                .list();
        dao.deleteInTx(messages);
        return messages.size();
    }

    /**
     * Removes the stored messages of message's author in message's discussion (an author removed
     * from it); returns how many there were.
     */
    public synchronized int removeDiscussionMessageByUserId(DiscussionMessage message) {
        DiscussionMessageDao dao = daoSession.getDiscussionMessageDao();
        List<DiscussionMessage> messages = dao.queryBuilder()
                .where(DiscussionMessageDao.Properties.CreatedById.eq(message.getCreatedById()),
                        DiscussionMessageDao.Properties.GroupId.eq(message.getGroupId()))
                .list();
        dao.deleteInTx(messages);
        return messages.size();
    }

    public synchronized void clearUserMessageDataBaseBasedOnGroupId(String groupId) {
        daoSession.getDiscussionMessageDao().queryBuilder()
                .where(DiscussionMessageDao.Properties.GroupId.eq(groupId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        daoSession.clear();
    }

    private DiscussionMessage findDiscussionMessage(String objectId) {
        List<DiscussionMessage> found = daoSession.getDiscussionMessageDao().queryBuilder()
                .where(DiscussionMessageDao.Properties.ObjectId.eq(objectId))
                .limit(1)
                .list();
        return found.isEmpty() ? null : found.get(0);
    }

    private static void sortByDate(List<DiscussionMessage> messages) {
        Collections.sort(messages, new Comparator<DiscussionMessage>() {
            @Override
            public int compare(DiscussionMessage a, DiscussionMessage b) {
                Date da = a.getCreatedDate();
                Date db = b.getCreatedDate();
                if (da == null || db == null) {
                    return da == null ? (db == null ? 0 : -1) : 1;
                }
                return da.compareTo(db);
            }
        });
    }

    // ---- the user's discussions -------------------------------------------------------------------

    /**
     * Replaces the discussions the user takes part in (the answer of GetUserDiscussions).
     */
    public synchronized void setUserGroups(Collection<Group> groups) {
        UserDiscussionGroupDao dao = daoSession.getUserDiscussionGroupDao();
        dao.deleteAll();
        for (Group group : groups) {
            if (group == null || StringUtils.isBlank(group.getId()) || isUserGroup(group.getId())) {
                continue;
            }
            GuestUser creator = group.getCreatedBy();
            dao.insert(new UserDiscussionGroup(null, group.getCreateDate(), creator == null ? null : creator.getId(),
                    group.getId(), group.getName(), null, group.getMessagesCount(), false, null, null, null, null,
                    null, true));
        }
    }

    /**
     * The user joined the discussion.
     */
    public synchronized void addUserGroup(String groupId) {
        if (StringUtils.isBlank(groupId) || isUserGroup(groupId)) {
            return;
        }
        UserDiscussionGroup group = new UserDiscussionGroup();
        group.setObjectId(groupId);
        group.setCreatedDate(new Date());
        daoSession.getUserDiscussionGroupDao().insert(group);
    }

    public synchronized void removeUserGroup(String groupId) {
        daoSession.getUserDiscussionGroupDao().queryBuilder()
                .where(UserDiscussionGroupDao.Properties.ObjectId.eq(groupId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        daoSession.clear();
    }

    /**
     * Whether the user takes part in the discussion.
     */
    public boolean isUserGroup(String groupId) {
        return daoSession.getUserDiscussionGroupDao().queryBuilder()
                .where(UserDiscussionGroupDao.Properties.ObjectId.eq(groupId))
                .buildCount().count() > 0;
    }

    // ---- notifications (interactions) ---------------------------------------------------------------

    /**
     * Removes the notifications about a discussion (a deleted one).
     */
    public synchronized void deleteInteractionBasedOnGroupId(String groupId) {
        daoSession.getInteractionDao().queryBuilder()
                .where(InteractionDao.Properties.GroupId.eq(groupId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        daoSession.clear();
    }

    /**
     * Records that the user followed back other, who follows them: the two are now friends.
     */
    public synchronized void createFriendInteraction(GuestUser other) {
        MainUser me = AppSession.getInstance().getMainUser();
        if (me == null || other == null) {
            return;
        }
        daoSession.getInteractionDao().insert(new Interaction(null, null,
                InteractionType.InteractionTypeFollowBack.name(), 0, new Date(),
                me.getId(), me.getUsername(), me.getFirstName(), me.getLastName(), me.getThumbImgUrl(),
                other.getId(), other.getUsername(), other.getFirstName(), other.getLastName(), other.getThumbImgUrl(),
                null, null, null, true, 0, 0, null, null, null, 0));
    }

    // ---- direct messages ----------------------------------------------------------------------------

    /**
     * Stores fetched direct messages (known ones replaced); messageId is the id the batch was
     * fetched for, given to a message that came without one.
     */
    public synchronized void insertDirectMessages(List<Directmessage> messages, String messageId) {
        MainUser me = AppSession.getInstance().getMainUser();
        DirectMessageDao dao = daoSession.getDirectMessageDao();
        for (Directmessage source : messages) {
            DirectMessage message = DaoConverter.convert(DirectMessage.class, source, me);
            if (message == null) {
                continue;
            }
            if (StringUtils.isBlank(message.getObjectId())) {
                message.setObjectId(messageId);
            }
            List<DirectMessage> stored = dao.queryBuilder()
                    .where(DirectMessageDao.Properties.ObjectId.eq(message.getObjectId()))
                    .limit(1)
                    .list();
            message.setId(stored.isEmpty() ? null : stored.get(0).getId());
            dao.insertOrReplace(message);
        }
    }

    /**
     * Hides the direct messages exchanged with an ignored user; they stay stored.
     */
    public void removeDirectMessageByUserId(String userId) {
        setDirectMessagesDeleted(userId, true);
    }

    /**
     * Shows again the direct messages hidden when the user was ignored.
     */
    public void retainDirectMessageByUserId(String userId) {
        setDirectMessagesDeleted(userId, false);
    }

    private synchronized void setDirectMessagesDeleted(String userId, boolean deleted) {
        DirectMessageDao dao = daoSession.getDirectMessageDao();
        List<DirectMessage> messages = dao.queryBuilder()
                .whereOr(DirectMessageDao.Properties.CreatedById.eq(userId),
                        DirectMessageDao.Properties.RecipientId.eq(userId))
                .list();
        for (DirectMessage message : messages) {
            message.setDeleted(deleted);
        }
        dao.updateInTx(messages);
    }

    // ---- playlists and songs ------------------------------------------------------------------------

    public List<Playlist> getListOfPlaylist() {
        return daoSession.getPlaylistDao().queryBuilder().orderAsc(PlaylistDao.Properties.Id).list();
    }

    /**
     * Playlist names are unique.
     */
    public boolean isPlaylistAlreadyInserted(String name) {
        return daoSession.getPlaylistDao().queryBuilder()
                .where(PlaylistDao.Properties.Name.eq(name))
                .buildCount().count() > 0;
    }

    public void insertPlaylist(Playlist playlist) {
        daoSession.getPlaylistDao().insertOrReplace(playlist);
    }

    /**
     * The stored song with this song id (the card id), or null.
     */
    public Song getSong(String songId) {
        List<Song> songs = daoSession.getSongDao().queryBuilder()
                .where(SongDao.Properties.SongId.eq(songId))
                .limit(1)
                .list();
        return songs.isEmpty() ? null : songs.get(0);
    }

    /**
     * Adds a song, or writes a stored one (one with an id) again.
     */
    public void insertSongs(Song song) {
        daoSession.getSongDao().insertOrReplace(song);
    }
}
