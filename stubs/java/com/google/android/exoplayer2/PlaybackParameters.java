/*
 * Stand-in for ExoPlayer 2.8's PlaybackParameters: the player stand-in always plays at normal
 * speed, so this only types a listener callback.
 */
package com.google.android.exoplayer2;

public final class PlaybackParameters {

    private PlaybackParameters() {}
}
