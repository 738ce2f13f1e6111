/* Stand-in for ExoPlayer 2.5's ExtractorsFactory; written for this project from its callers (the app's own
 * SeekableExtractorsFactory implements it). */
package com.google.android.exoplayer2.extractor;

/** Makes the extractors tried, in order, on a media file. */
public interface ExtractorsFactory {

    Extractor[] createExtractors();
}
