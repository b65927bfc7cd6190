/*
 * Stand-in for ExoPlayer 2.8's source.TrackGroupArray: only types a listener callback.
 */
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {

    private TrackGroupArray() {}
}
