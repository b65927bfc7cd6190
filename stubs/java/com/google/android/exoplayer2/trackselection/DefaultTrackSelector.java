/*
 * Stand-in for ExoPlayer 2.8's trackselection.DefaultTrackSelector: nothing to select in the
 * player stand-in.
 */
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {

    public DefaultTrackSelector(AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
