package com.obvomex.ObvoMex.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.UserSwagContent;
import com.obvomex.ObvoMex.api.model.response.obvomex.AltGroup;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.dao.DaoMaster;
import com.obvomex.ObvoMex.dao.DaoSession;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.dao.DiscussionMessageDao;

import de.greenrobot.dao.identityscope.IdentityScopeType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's data classes: a feed page as the server sends it becomes a NewsFeedResponse, and a
 * discussion comment survives the local database.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelParsingTest {

    private static final String FEED_PAGE = "{"
            + "\"cards\": ["
            + "  {\"_id\": \"c1\", \"type\": \"article\", \"start_date\": \"2019-05-01T18:30:00.000Z\","
            + "   \"content\": {\"id\": 101, \"title\": \"Tour dates announced\", \"caption\": \"Twelve cities\","
            + "                 \"url\": \"https://example.org/tour\", \"point_cost\": 5,"
            + "                 \"images\": {\"thumbnail\": {\"original_url\": \"https://example.org/t.jpg\"}}},"
            + "   \"access\": {\"access_levels\": [\"Gold\", \"VIP\"], \"coin_access\": true, \"coin_access_cost\": 50}},"
            + "  {\"_id\": \"c2\", \"type\": \"poll\","
            + "   \"content\": {\"id\": 102, \"title\": \"Best song?\", \"choosen_poll_option_id\": 2,"
            + "                 \"options\": [{\"_id\": 1, \"description\": \"Intro\"}, {\"_id\": 2, \"description\": \"Outro\"}]}}"
            + "],"
            + "\"pagination\": {\"next\": \"2\", \"prev\": \"\"},"
            + "\"theme_info\": {\"title_color\": \"#FFFFFF\"},"
            + "\"current_time\": \"2019-05-01T18:31:00.000Z\""
            + "}";

    @Test
    public void feedPageParsesIntoCardsWithTheirContent() throws Exception {
        NewsFeedResponse page = NewsFeedResponse.PARSER.parse(null, new JSONObject(FEED_PAGE), null);

        assertTrue(page.isSuccess());
        assertEquals(2, page.getCards().size());
        assertEquals("2", page.getPagination().getNext());
        assertEquals("#FFFFFF", page.getTheme_info().getTitle_color());
        assertEquals("2019-05-01T18:31:00.000Z", page.getCurrent_time());

        NewsFeedItem article = page.getCards().get(0);
        assertEquals("c1", article.getId());
        assertEquals(NewsFeedItem.ITEM_TYPE_ARTICLE, article.getType());
        assertEquals(101, article.getContent().getId());
        assertEquals("Tour dates announced", article.getContent().getTitle());
        assertEquals("Twelve cities", article.getContent().getCaption());
        assertEquals(5, article.getContent().getPointCost());
        assertEquals("https://example.org/t.jpg", article.getContent().getImages().getThumbnail().getOriginalUrl());
        assertEquals(50, article.getAccess().getCoinAccessCost());
        assertTrue(article.getAccess().isCoinAccess());
        assertTrue(article.getAccess().isVipAccess());
        assertEquals("Gold", article.getAccess().getUserAccessLevelText());

        NewsFeedItem poll = page.getCards().get(1);
        assertEquals(NewsFeedItem.ITEM_TYPE_POLL, poll.getType());
        assertEquals("Outro", poll.getContent().getOptions().get(1).getDescription());
        assertEquals(1, poll.getContent().getIndexOfChoosenPollOptionId());
        assertEquals(null, poll.getAccess());
    }

    @Test
    public void failedCallGivesEmptyPageCarryingTheError() {
        RestError error = new RestError(500, "{\"status\":\"down\"}");
        NewsFeedResponse page = NewsFeedResponse.PARSER.parse(null, null, error);

        assertFalse(page.isSuccess());
        assertEquals(500, page.getHttpStatusCode());
        assertTrue(page.getCards().isEmpty());
    }

    @Test
    public void listReplyGivesItemsAndPaging() throws Exception {
        String json = "{\"wrap_array\": [{\"_id\": \"g1\", \"name\": \"Hello all\", \"likes_count\": 3,"
                + " \"created_by\": {\"_id\": \"u1\", \"username\": \"ann\"}}],"
                + " \"page_info\": {\"pid\": \"1\", \"next\": null}}";
        ResponseList<Group> groups = APIParsingModule.listOf(Group.class).parse(null, new JSONObject(json), null);

        assertEquals(1, groups.size());
        assertEquals("Hello all", groups.get(0).getName());
        assertEquals(3, groups.get(0).getLikes_count());
        assertEquals("ann", groups.get(0).getCreatedBy().getUsername());
        assertEquals("1", groups.getPageInfo().pid);
        assertEquals("", groups.getPageInfo().next);
    }

    @Test
    public void successfulReplyWithoutItsArrayGivesAnEmptyList() throws Exception {
        JSONObject reply = new JSONObject("{\"status\": \"ok\"}");

        assertTrue(NewsFeedItem.PARSER_OF_ARRAY.parse(null, reply, null).isEmpty());
        assertTrue(CTAButtonBean.PARSER_OF_ARRAY.parse(null, reply, null).isEmpty());
        assertTrue(UserSwagContent.PARSER_OF_ARRAY.parse(null, reply, null).isEmpty());
        assertTrue(AltGroup.PARSER_OF_ARRAY.parse(null, reply, null).isEmpty());
    }

    @Test
    public void discussionMessageIsStoredAndReadBack() {
        SQLiteDatabase db = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), null, null)
                .getWritableDatabase();
        DaoMaster master = new DaoMaster(db);
        DiscussionMessageDao writer = master.newSession().getDiscussionMessageDao();

        DiscussionMessage message = new DiscussionMessage();
        message.setObjectId("m1");
        message.setGroupId("g7");
        message.setCreatedById("u3");
        message.setCreatedByUsername("ann");
        message.setFirstName("Ann");
        message.setLastName("Lee");
        message.setText("See you at the show https://youtu.be/abcdefgh");
        message.setCreatedDate("2019-05-01T18:30:00.000Z");
        message.setLikesCount(4);
        message.setLiked(true);
        message.setTagged(true);
        message.setLastUpdateTime("2019-05-02T10:00:00.000Z");
        long rowId = writer.insert(message);
        assertEquals(Long.valueOf(rowId), message.getId());

        DaoSession reader = master.newSession(IdentityScopeType.None);
        DiscussionMessage stored = reader.getDiscussionMessageDao().queryBuilder()
                .where(DiscussionMessageDao.Properties.ObjectId.eq("m1")).unique();
        assertNotNull(stored);
        assertNotSame(message, stored);
        assertEquals("g7", stored.getGroupId());
        assertEquals("u3", stored.getCreatedById());
        assertEquals("Ann", stored.getFirstName());
        assertEquals("Lee", stored.getLastName());
        assertEquals(message.getText(), stored.getText());
        assertEquals(message.getCreatedDate(), stored.getCreatedDate());
        assertEquals(4, stored.getLikesCount());
        assertTrue(stored.getLiked());
        assertTrue(stored.getTagged());
        assertEquals("2019-05-02T10:00:00.000Z", stored.getLastUpdateTime());
        assertEquals("https://img.youtube.com/vi/abcdefgh/0.jpg", stored.getYoutubePreview());

        // A change saved elsewhere reaches the first copy through refresh.
        stored.setLastName("Lee-Smith");
        reader.getDiscussionMessageDao().update(stored);
        writer.refresh(message);
        assertEquals("Lee-Smith", message.getLastName());
        assertEquals("Ann", message.getFirstName());
        assertEquals("ann", message.getCreatedByUsername());
    }
}
