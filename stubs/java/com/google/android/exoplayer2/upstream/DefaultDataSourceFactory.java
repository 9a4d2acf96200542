/*
 * DefaultDataSourceFactory: a plain stand-in for the ExoPlayer player/renderer, which is not
 * rebuilt here. It keeps the user agent it was given and reads nothing. Written from the app's
 * callers.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public class DefaultDataSourceFactory implements DataSource.Factory {

    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.userAgent = userAgent;
    }
}
