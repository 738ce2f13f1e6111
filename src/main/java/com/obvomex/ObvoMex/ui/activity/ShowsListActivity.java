package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedPagination;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.adapter.SeasonAdapter;
import com.obvomex.ObvoMex.ui.adapter.ShowsAdapter;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.SeasonAdapterData;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists what there is to watch and opens its player. The type says what: the series
 * ({@link #TYPE_SERIES}), the movies ({@link #TYPE_MOVIES}), both read from the feed by card type,
 * or the seasons of one series ({@link #TYPE_SEASONS}). A movie opens the movie player; a series
 * opens its seasons when the community shows that page, else the series player; a season opens the
 * series player at that season.
 * <p>
 * Extras: {@link #EXTRA_TYPE}; for the seasons {@link #EXTRA_SERIES_ID} and
 * {@link #EXTRA_SERIES_TITLE}.
 */
public class ShowsListActivity extends BaseActivity {

    public static final int TYPE_SERIES = 1;
    public static final int TYPE_MOVIES = 2;
    public static final int TYPE_SEASONS = 11;

    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_SERIES_ID = "id";
    public static final String EXTRA_SERIES_TITLE = "series_title";

    private static final String CARD_TYPE_SERIES = "series";
    private static final String CARD_TYPE_MOVIE = "movie";

    private int type;
    private long seriesId;
    private String seriesTitle;
    private ShowsAdapter showsAdapter;
    private SeasonAdapter seasonAdapter;
    private NewsFeedResponse seasonsResponse;
    private NewsFeedPagination pagination;
    private boolean isLoading;
    private ProgressBar progressBar;
    private TextView tvEmpty;

    /**
     * The list of series (TYPE_SERIES) or of movies (TYPE_MOVIES).
     */
    public static void start(FragmentActivity activity, int type) {
        Intent intent = new Intent(activity, ShowsListActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        activity.startActivity(intent);
    }

    /**
     * The list of the type for a card: TYPE_SEASONS lists the seasons of the series card.
     */
    public static void start(FragmentActivity activity, int type, NewsFeedItem item) {
        Intent intent = new Intent(activity, ShowsListActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        if (item != null && item.getContent() != null) {
            intent.putExtra(EXTRA_SERIES_ID, item.getContent().getId());
            intent.putExtra(EXTRA_SERIES_TITLE, item.getContent().getTitle());
        }
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shows_list);
        type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_SERIES);
        seriesId = getIntent().getLongExtra(EXTRA_SERIES_ID, -1);
        seriesTitle = getIntent().getStringExtra(EXTRA_SERIES_TITLE);

        AppUtils.addToolBar(this);
        ActionBarUtils.setDisplayHomeAsUpEnabled(this, true);
        ActionBarUtils.setTitle(this, titleOf(type));

        progressBar = findViewById(R.id.shows_list_progress);
        AppUtils.changeIndeterminateProgressColor(this, progressBar);
        tvEmpty = findViewById(R.id.shows_list_empty);
        RecyclerView recyclerView = findViewById(R.id.shows_list_recycler);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (type == TYPE_SEASONS) {
            seasonAdapter = new SeasonAdapter(this, new ArrayList<NewsFeedItem>(), new SeasonAdapter.OnClickListItemListener() {
                @Override
                public void onClickItem(View view, int position) {
                    openSeason(position);
                }
            });
            recyclerView.setAdapter(seasonAdapter);
        } else {
            showsAdapter = new ShowsAdapter(type, this, new ShowsAdapter.OnClickListItemListener() {
                @Override
                public void onClickItem(View view, int position, NewsFeedItem item) {
                    openShow(item);
                }
            });
            recyclerView.setAdapter(showsAdapter);
        }

        // The next page is loaded when the end of the list is reached.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (dy > 0 && layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1
                        && nextPage() != null) {
                    loadPage(nextPage());
                }
            }
        });

        loadPage("1");
    }

    private String titleOf(int type) {
        switch (type) {
            case TYPE_MOVIES:
                return getString(R.string.video_shows_list_movies);
            case TYPE_SEASONS:
                return StringUtils.isBlank(seriesTitle) ? getString(R.string.video_shows_list_seasons) : seriesTitle;
            default:
                return getString(R.string.video_shows_list_series);
        }
    }

    /**
     * The "page" of the next link, or null when there is no next page.
     */
    private String nextPage() {
        if (pagination == null || StringUtils.isBlank(pagination.getNext())) {
            return null;
        }
        return Uri.parse(pagination.getNext()).getQueryParameter("page");
    }

    private void loadPage(final String page) {
        if (isLoading) {
            return;
        }
        isLoading = true;
        progressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = null;
                try {
                    OAuthAccessToken token = ObvoMexOAuthManager.getAccessToken();
                    if (token == null) {
                        showWarningDialog(getString(R.string.warning_access_token));
                    } else {
                        response = request(token.getAccessToken(), page);
                    }
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                }
                final Response result = response;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isLoading = false;
                        progressBar.setVisibility(View.GONE);
                        onPageLoaded(result);
                    }
                });
            }
        }).start();
    }

    /**
     * Asks the API for a page: the seasons of the series, or the feed's series or movie cards.
     * Runs on a worker thread.
     */
    private Response request(String accessToken, String page) {
        String latitude = null;
        String longitude = null;
        Location location = AppDelegate.getInstance().getCurrentLocation();
        if (location != null) {
            latitude = location.getLatitude() + "";
            longitude = location.getLongitude() + "";
        }
        String age = null;
        String gender = null;
        MainUser user = AppSession.getInstance().getMainUser();
        if (user != null && !user.isGuest()) {
            try {
                if (!StringUtils.isBlank(user.getBirthDate())) {
                    DateTime birthDate = DateTime.parse(DateUtils.formatBirthDate(user.getBirthDate()),
                            DateTimeFormat.forPattern("MM/dd/yyyy"));
                    // Like the players: the current year minus the birth year.
                    age = "" + DateTime.now().minusYears(birthDate.year().get()).getYear();
                }
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
            if (!StringUtils.isBlank(user.getGender())) {
                gender = user.getGender().toLowerCase();
            }
        }
        if (type == TYPE_SEASONS) {
            return RestContext.getSeasonsWithFilter(accessToken, seriesId + "", page, latitude, longitude, age, gender, this);
        }
        List<String> cardTypes = Collections.singletonList(type == TYPE_MOVIES ? CARD_TYPE_MOVIE : CARD_TYPE_SERIES);
        return RestContext.getNewsFeedWithFilter(accessToken, page, cardTypes, null, latitude, longitude, age, gender,
                false, false, this, false);
    }

    private void onPageLoaded(Response response) {
        if (response == null) {
            showEmptyText();
            return;
        }
        if (!response.isSuccess()) {
            showResponseError(response);
            showEmptyText();
            return;
        }
        NewsFeedResponse feed = (NewsFeedResponse) response;
        pagination = feed.getPagination();
        List<NewsFeedItem> cards = feed.getCards() != null ? feed.getCards() : new ArrayList<NewsFeedItem>();
        if (type == TYPE_SEASONS) {
            if (seasonsResponse == null) {
                seasonsResponse = feed;
                if (StringUtils.isBlank(seriesTitle) && feed.getCard() != null && feed.getCard().getContent() != null) {
                    seriesTitle = feed.getCard().getContent().getTitle();
                    ActionBarUtils.setTitle(this, seriesTitle);
                }
            }
            if (feed.getTheme_info() != null) {
                seasonAdapter.setThemeInfo(feed.getTheme_info());
            }
            seasonAdapter.addAll(cards);
            seasonAdapter.notifyDataSetChanged();
            // The series player reads the season at its position from this list.
            SeasonAdapterData.getInstance().setSeasonList(seasonAdapter.getAllItems());
        } else {
            if (feed.getTheme_info() != null) {
                showsAdapter.setThemeInfo(feed.getTheme_info());
            }
            showsAdapter.addAll(cards);
            showsAdapter.notifyDataSetChanged();
        }
        showEmptyText();
    }

    private void showEmptyText() {
        int count = type == TYPE_SEASONS ? seasonAdapter.getItemCount() : showsAdapter.getItemCount();
        tvEmpty.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * A movie opens the movie player; a series its seasons or the series player.
     */
    private void openShow(NewsFeedItem item) {
        if (item == null || item.getContent() == null) {
            return;
        }
        if (CARD_TYPE_MOVIE.equalsIgnoreCase(item.getType()) || type == TYPE_MOVIES) {
            AppUtils.playVideoForMoviesFeed(0, item, this, null, item.getProductId());
            return;
        }
        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        if (client != null && client.getSeries_setting() != null && client.getSeries_setting().isSeason_intermediate_page_enabled()) {
            start(this, TYPE_SEASONS, item);
        } else {
            NewsFeedResponse response = new NewsFeedResponse();
            response.setCard(item);
            AppUtils.playVideoForMoviesAndSeries("shows", item.getContent().getId(), 0, response, this, null,
                    item.getContent().getTitle(), null);
        }
    }

    /**
     * The series player on the season at this position of the list.
     */
    private void openSeason(int position) {
        SeasonAdapterData.getInstance().setSeasonList(seasonAdapter.getAllItems());
        AppUtils.playVideoForMoviesAndSeries("shows", seriesId, position, seasonsResponse, this, null, seriesTitle, null);
    }
}
