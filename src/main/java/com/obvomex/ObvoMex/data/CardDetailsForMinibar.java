package com.obvomex.ObvoMex.data;

import com.obvomex.ObvoMex.api.model.response.obvomex.MovieThemeInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;

/**
 * The card being cast, with what the cast minibar and notification need to show it and to open its
 * player again: the list it came from (end point type, series or movie id, season response, theme)
 * and its place in that list.
 */
public class CardDetailsForMinibar {

    private NewsFeedItem newsFeedItem;
    private NewsFeedResponse newsFeedResponse;
    private MovieThemeInfo movieThemeInfo;
    private String endPointType;
    private String series_title;
    private long id = -1;
    private int position;
    private int playingPosition;

    public NewsFeedItem getNewsFeedItem() {
        return newsFeedItem;
    }

    public void setNewsFeedItem(NewsFeedItem newsFeedItem) {
        this.newsFeedItem = newsFeedItem;
    }

    public NewsFeedResponse getNewsFeedResponse() {
        return newsFeedResponse;
    }

    public void setNewsFeedResponse(NewsFeedResponse newsFeedResponse) {
        this.newsFeedResponse = newsFeedResponse;
    }

    public MovieThemeInfo getMovieThemeInfo() {
        return movieThemeInfo;
    }

    public void setMovieThemeInfo(MovieThemeInfo movieThemeInfo) {
        this.movieThemeInfo = movieThemeInfo;
    }

    public String getEndPointType() {
        return endPointType;
    }

    public void setEndPointType(String endPointType) {
        this.endPointType = endPointType;
    }

    public String getSeries_title() {
        return series_title;
    }

    public void setSeries_title(String series_title) {
        this.series_title = series_title;
    }

    /**
     * The series (or movie) id of the list, -1 when not set.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Position of the season in the series' season list.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Position of the card in the list it is played from.
     */
    public int getPlayPosition() {
        return playingPosition;
    }

    public void setPlayingPosition(int playingPosition) {
        this.playingPosition = playingPosition;
    }
}
