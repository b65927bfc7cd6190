/*
 * Stand-in for the Google Cast framework: one local cast device; no network.
 */
package com.google.android.gms.cast;

import android.os.Bundle;

/**
 * Metadata of an item sent to the cast device.
 */
public class MediaMetadata {

    public static final int MEDIA_TYPE_MUSIC_TRACK = 3;

    public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";

    private final int mMediaType;
    private final Bundle mBundle = new Bundle();

    public MediaMetadata(int mediaType) {
        mMediaType = mediaType;
    }

    public void putString(String key, String value) {
        mBundle.putString(key, value);
    }
}
