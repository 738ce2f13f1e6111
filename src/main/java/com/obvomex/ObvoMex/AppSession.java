package com.obvomex.ObvoMex;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.obvomex.ObvoMex.api.model.response.Community;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.StaticPagesResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.FTThemeBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeedsMain;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilter;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * What the running app knows of its community and user: the signed-in user, the client (CMS)
 * settings, the community, the featured feeds and feed filters, the static pages. Held in memory;
 * the user also survives a restart through UserManager.
 */
public class AppSession {

    private static AppSession instance;

    private MainUser mainUser;
    private ObvoMexClient obvoMexClient;
    private Community community;
    private Response featuredFeedsResponse;
    private final Map<String, FeedFilter> feedsFilterMap = new HashMap<>();
    private FTThemeBean ftThemeBean;
    private StaticPagesResponse staticPagesResponse;
    private GoogleSignInClient googleSignClient;

    private AppSession() {
    }

    public static synchronized AppSession getInstance() {
        if (instance == null) {
            instance = new AppSession();
        }
        return instance;
    }

    /**
     * The signed-in user; after a restart, the one UserManager stored. Null when nobody is signed
     * in.
     */
    public MainUser getMainUser() {
        if (mainUser == null && AppDelegate.getUserManager() != null) {
            mainUser = AppDelegate.getUserManager().getUser();
        }
        return mainUser;
    }

    public void setMainUser(MainUser mainUser) {
        this.mainUser = mainUser;
    }

    public ObvoMexClient getObvoMexClient() {
        return obvoMexClient;
    }

    /**
     * Set when the client settings have been loaded (RequestType.GetClient).
     */
    public void setObvoMexClient(ObvoMexClient obvoMexClient) {
        this.obvoMexClient = obvoMexClient;
    }

    public Community getCommunity() {
        return community;
    }

    public void setCommunity(Community community) {
        this.community = community;
    }

    /**
     * The last featured-feeds answer (a FeaturedFeedsMain), or null before the first.
     */
    public Response getFeaturedFeedsResponse() {
        return featuredFeedsResponse;
    }

    public void setFeaturedFeedsResponse(Response featuredFeedsResponse) {
        this.featuredFeedsResponse = featuredFeedsResponse;
    }

    /**
     * The featured feed (feed topic) with this id from the last featured-feeds answer; also the
     * main feed. Null when unknown.
     */
    public FeaturedFeeds getFeaturedFeedByID(int id) {
        if (!(featuredFeedsResponse instanceof FeaturedFeedsMain)) {
            return null;
        }
        FeaturedFeedsMain main = (FeaturedFeedsMain) featuredFeedsResponse;
        if (main.getMain_feed() != null && main.getMain_feed().get_id() == id) {
            return main.getMain_feed();
        }
        List<FeaturedFeeds> feeds = main.getFeatured_feeds();
        if (feeds != null) {
            for (FeaturedFeeds feed : feeds) {
                if (feed != null && feed.get_id() == id) {
                    return feed;
                }
            }
        }
        return null;
    }

    /**
     * Replaces the feed filters, kept by card type.
     */
    public void setFeedsFilterMap(List<FeedFilter> feedFilters) {
        synchronized (feedsFilterMap) {
            feedsFilterMap.clear();
            for (FeedFilter filter : feedFilters) {
                if (filter != null && filter.getCard_type() != null) {
                    feedsFilterMap.put(filter.getCard_type().toLowerCase(Locale.US), filter);
                }
            }
        }
    }

    /**
     * The filter of a card type, matched without regard to case; null when there is none.
     */
    public FeedFilter getFeedsFilterByCardType(String cardType) {
        if (cardType == null) {
            return null;
        }
        synchronized (feedsFilterMap) {
            return feedsFilterMap.get(cardType.toLowerCase(Locale.US));
        }
    }

    public FTThemeBean getFtThemeBean() {
        return ftThemeBean;
    }

    public void setFtThemeBean(FTThemeBean ftThemeBean) {
        this.ftThemeBean = ftThemeBean;
    }

    public StaticPagesResponse getStaticPagesResponse() {
        return staticPagesResponse;
    }

    public void setStaticPagesResponse(StaticPagesResponse staticPagesResponse) {
        this.staticPagesResponse = staticPagesResponse;
    }

    /**
     * The YouTube sign-in client of the live-broadcast flow, kept for the session.
     */
    public void setGoogleSignClient(GoogleSignInClient googleSignClient) {
        this.googleSignClient = googleSignClient;
    }
}
