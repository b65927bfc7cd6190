/*
 * Stand-in for ExoPlayer 2.8 (com.google.android.exoplayer2.C): the constants the app and the
 * player stand-in use.
 */
package com.google.android.exoplayer2;

public final class C {

    /** A time or duration that is not known. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    /** A length in bytes that is not known. */
    public static final int LENGTH_UNSET = -1;

    /** A read reached the end of the data. */
    public static final int RESULT_END_OF_INPUT = -1;

    public static final int CONTENT_TYPE_MUSIC = android.media.AudioAttributes.CONTENT_TYPE_MUSIC;

    public static final int USAGE_MEDIA = android.media.AudioAttributes.USAGE_MEDIA;

    public static final int DEFAULT_BUFFER_SEGMENT_SIZE = 64 * 1024;

    private C() {}
}
