/*
 * Stand-in for ExoPlayer 2.8's source.hls.HlsMediaSource: the player stand-in reads the playlist
 * address as one stream, like any other.
 */
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Retry count, event handler and listener are dropped here, so nothing is retried or reported,
 * unlike ExoPlayer.
 */
public final class HlsMediaSource implements MediaSource {

    private final Uri mUri;
    private final DataSource.Factory mDataSourceFactory;

    public HlsMediaSource(Uri manifestUri, DataSource.Factory dataSourceFactory,
            int minLoadableRetryCount, Handler eventHandler, MediaSourceEventListener eventListener) {
        mUri = manifestUri;
        mDataSourceFactory = dataSourceFactory;
    }

    @Override
    public Uri getUri() {
        return mUri;
    }

    @Override
    public DataSource.Factory getDataSourceFactory() {
        return mDataSourceFactory;
    }
}
