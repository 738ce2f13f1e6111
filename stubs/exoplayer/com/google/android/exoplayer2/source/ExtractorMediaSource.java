/* Stand-in for ExoPlayer 2.5's ExtractorMediaSource; written for this project from its callers. The player stand-in
 * decodes nothing, so this source only carries the media's Uri. */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

/** A single media file or stream, read from its Uri through the given data sources. */
public final class ExtractorMediaSource implements MediaSource {

    /** Hears load errors of the source (on eventHandler); this stand-in loads nothing, so it never calls it. */
    public interface EventListener {
        void onLoadError(IOException error);
    }

    private final Uri uri;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
                                Handler eventHandler, EventListener eventListener) {
        if (uri == null) throw new NullPointerException("uri");
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
