/*
 * Stand-in for ExoPlayer 2.8's source.MediaSourceEventListener: the media sources take one but
 * the player stand-in reports its errors through Player.EventListener only.
 */
package com.google.android.exoplayer2.source;

public interface MediaSourceEventListener {
}
