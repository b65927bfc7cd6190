/*
 * Stand-in for ExoPlayer 2.8's audio.AudioAttributes: holds the content type and usage.
 */
package com.google.android.exoplayer2.audio;

import com.google.android.exoplayer2.C;

/**
 * The builder's content type defaults to music here, where ExoPlayer's defaults to unknown; there
 * are no flags.
 */
public final class AudioAttributes {

    public static final class Builder {

        private int mContentType = C.CONTENT_TYPE_MUSIC;
        private int mUsage = C.USAGE_MEDIA;

        public Builder setContentType(int contentType) {
            mContentType = contentType;
            return this;
        }

        public Builder setUsage(int usage) {
            mUsage = usage;
            return this;
        }

        public AudioAttributes build() {
            return new AudioAttributes(mContentType, mUsage);
        }
    }

    public final int contentType;
    public final int usage;

    private AudioAttributes(int contentType, int usage) {
        this.contentType = contentType;
        this.usage = usage;
    }
}
