package com.obvomex.ObvoMex.audioplayer;

/**
 * One track of the audio player's playlist: where it is in the playlist, its card, its name and
 * the source it plays from (the downloaded file when there is one, else its URL).
 */
public class Audio {

    private final int position;
    private final String id;
    private final String title;
    private final String source;

    public Audio(int position, String id, String title, String source) {
        this.position = position;
        this.id = id;
        this.title = title;
        this.source = source;
    }

    /**
     * Index of the track in AudioPlayerInterface.getOriginalPlaylist().
     */
    public int getPosition() {
        return position;
    }

    /**
     * Id of the track's feed card.
     */
    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSource() {
        return source;
    }

    /**
     * Whether the track plays from a file on the device.
     */
    public boolean isLocal() {
        return isLocal(source);
    }

    /**
     * Whether a source is on the device: a file path, or a file or content Uri.
     */
    public static boolean isLocal(String source) {
        return source != null && (!source.contains("://") || source.startsWith("file:") || source.startsWith("content:"));
    }
}
