/* Stand-in for ExoPlayer 2.5's DefaultHttpDataSourceFactory; written for this project from its callers. */
package com.google.android.exoplayer2.upstream;

/** Makes HTTP(S) data sources with a user agent, timeouts and whether redirects may cross http and https. */
public final class DefaultHttpDataSourceFactory implements DataSource.Factory {

    public DefaultHttpDataSourceFactory(String userAgent, TransferListener listener, int connectTimeoutMillis,
                                        int readTimeoutMillis, boolean allowCrossProtocolRedirects) {
    }
}
