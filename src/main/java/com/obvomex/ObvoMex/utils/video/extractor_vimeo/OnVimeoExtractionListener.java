package com.obvomex.ObvoMex.utils.video.extractor_vimeo;

/**
 * Hears the end of a Vimeo look-up. Called on the extractor's worker thread.
 */
public interface OnVimeoExtractionListener {

    void onSuccess(VimeoVideo video);

    void onFailure(Throwable throwable);
}
