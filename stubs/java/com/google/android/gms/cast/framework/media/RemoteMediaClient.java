/*
 * Stand-in for the Google Cast framework: one local cast device; no network.
 */
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;

/**
 * Plays on the stand-in device: a loaded item plays at once, until paused or stopped.
 */
public class RemoteMediaClient {

    private MediaInfo mMediaInfo;
    private boolean mPlaying;

    public void load(MediaInfo mediaInfo) {
        mMediaInfo = mediaInfo;
        mPlaying = true;
    }

    public void play() {
        mPlaying = mMediaInfo != null;
    }

    public void pause() {
        mPlaying = false;
    }

    public void stop() {
        mPlaying = false;
    }

    public MediaInfo getMediaInfo() {
        return mMediaInfo;
    }

    public boolean isPlaying() {
        return mPlaying;
    }
}
