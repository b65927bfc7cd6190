/*
 * Stand-in for ExoPlayer 2.8's trackselection.TrackSelectionArray: only types a listener
 * callback.
 */
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {

    private TrackSelectionArray() {}
}
