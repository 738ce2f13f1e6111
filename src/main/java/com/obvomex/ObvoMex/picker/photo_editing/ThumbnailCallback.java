package com.obvomex.ObvoMex.picker.photo_editing;

import com.kiwitech.framework.filter.BasicFilter;

/**
 * Told which filter thumbnail was chosen. Position 0 is the unfiltered picture; position p is the
 * (p - 1)th filter added to {@link ThumbnailsManager}.
 */
public interface ThumbnailCallback {

    void onThumbnailClick(BasicFilter filter, int position);
}
