/*
 * Stand-in for ExoPlayer 2.8's source.LoopingMediaSource: plays the wrapped source a number of
 * times (without a count, for ever).
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

public final class LoopingMediaSource implements MediaSource {

    private final MediaSource mChildSource;
    private final int mLoopCount;

    public LoopingMediaSource(MediaSource childSource) {
        this(childSource, Integer.MAX_VALUE);
    }

    public LoopingMediaSource(MediaSource childSource, int loopCount) {
        mChildSource = childSource;
        mLoopCount = loopCount;
    }

    /** Stand-in member: how many times the child source plays. */
    public int getLoopCount() {
        return mLoopCount;
    }

    @Override
    public Uri getUri() {
        return mChildSource.getUri();
    }

    @Override
    public DataSource.Factory getDataSourceFactory() {
        return mChildSource.getDataSourceFactory();
    }
}
