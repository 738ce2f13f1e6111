/* Stand-in for ExoPlayer 2.5's Extractor; written for this project from its callers (the app's own
 * SeekableExtractorsFactory makes them). The player stand-in decodes nothing, so it asks extractors for no data. */
package com.google.android.exoplayer2.extractor;

/** Reads one container format (MP3, MP4, ...) into samples. */
public interface Extractor {
}
