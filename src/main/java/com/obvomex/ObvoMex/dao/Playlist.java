package com.obvomex.ObvoMex.dao;

/**
 * A playlist the user made on the device (table PLAYLIST): its name, description, picture, when it
 * was made, and the ids of its songs (comma-separated, oldest first).
 */
public class Playlist {

    private Long id;
    private String name;
    private String songIds;
    private String description;
    private String imagePath;
    private String createdDate;

    public Playlist(Long id, String name, String songIds, String description, String imagePath, String createdDate) {
        this.id = id;
        this.name = name;
        this.songIds = songIds;
        this.description = description;
        this.imagePath = imagePath;
        this.createdDate = createdDate;
    }

    /**
     * A new playlist holding one song.
     */
    public Playlist(String name, String songId, String description, String imagePath, String createdDate) {
        this(null, name, songId, description, imagePath, createdDate);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getSongIds() {
        return songIds;
    }

    public String getDescription() {
        return description;
    }

    public String getImagePath() {
        return imagePath;
    }

    /**
     * As shown, e.g. "Created on 01/05/2019".
     */
    public String getCreatedDate() {
        return createdDate;
    }
}
