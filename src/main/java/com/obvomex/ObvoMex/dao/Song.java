package com.obvomex.ObvoMex.dao;

/**
 * An audio track kept on the device (table SONG): its card as JSON, how many playlists hold it,
 * and its download (file, download ids of audio and picture, date).
 */
public class Song {

    private Long id;
    private String songId;
    private String item;
    private boolean downloaded;
    private int count;
    private String filePath;
    private int audioDownloadId;
    private int imageDownloadId;
    private String downloadedDate;

    public Song(Long id, String songId, String item, boolean downloaded, int count, String filePath,
                int audioDownloadId, int imageDownloadId, String downloadedDate) {
        this.id = id;
        this.songId = songId;
        this.item = item;
        this.downloaded = downloaded;
        this.count = count;
        this.filePath = filePath;
        this.audioDownloadId = audioDownloadId;
        this.imageDownloadId = imageDownloadId;
        this.downloadedDate = downloadedDate;
    }

    /**
     * A track not stored yet. Download ids are -1 while there is no download.
     */
    public Song(String songId, String item, boolean downloaded, int count, String filePath,
                int audioDownloadId, int imageDownloadId, String downloadedDate) {
        this(null, songId, item, downloaded, count, filePath, audioDownloadId, imageDownloadId, downloadedDate);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Id of the track's feed card.
     */
    public String getSongId() {
        return songId;
    }

    /**
     * The feed card (NewsFeedItem) as JSON.
     */
    public String getItem() {
        return item;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    /**
     * How many playlists hold the track.
     */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getAudioDownloadId() {
        return audioDownloadId;
    }

    public int getImageDownloadId() {
        return imageDownloadId;
    }

    public String getDownloadedDate() {
        return downloadedDate;
    }
}
