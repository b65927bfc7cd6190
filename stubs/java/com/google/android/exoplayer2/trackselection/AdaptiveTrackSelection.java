/*
 * Stand-in for ExoPlayer 2.8's trackselection.AdaptiveTrackSelection: the player stand-in has a
 * single audio track, so there is nothing to select.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public class AdaptiveTrackSelection {

    public static final class Factory {

        public Factory(DefaultBandwidthMeter bandwidthMeter) {
        }
    }

    private AdaptiveTrackSelection() {}
}
