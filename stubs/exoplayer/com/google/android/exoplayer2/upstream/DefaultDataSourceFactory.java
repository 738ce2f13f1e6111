/* Stand-in for ExoPlayer 2.5's DefaultDataSourceFactory; written for this project from its callers. */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

/** Makes data sources for file, asset and content Uris, handing http(s) to the given factory. */
public final class DefaultDataSourceFactory implements DataSource.Factory {

    public DefaultDataSourceFactory(Context context, TransferListener listener, DataSource.Factory baseDataSourceFactory) {
    }
}
