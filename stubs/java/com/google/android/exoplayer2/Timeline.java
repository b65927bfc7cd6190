/*
 * Stand-in for ExoPlayer 2.8's Timeline: only types a listener callback.
 */
package com.google.android.exoplayer2;

public abstract class Timeline {
}
