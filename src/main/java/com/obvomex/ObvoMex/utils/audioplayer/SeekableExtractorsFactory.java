package com.obvomex.ObvoMex.utils.audioplayer;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;

/**
 * The extractors ExoMediaPlayer reads audio with, so that a track can be sought in as well as
 * played from the start.
 * <p>
 * The ExoPlayer stand-in (stubs/exoplayer) decodes nothing and has no container extractors to
 * offer, so there are none to make: its player asks for no samples.
 */
public class SeekableExtractorsFactory implements ExtractorsFactory {

    @Override
    public Extractor[] createExtractors() {
        return new Extractor[0];
    }
}
