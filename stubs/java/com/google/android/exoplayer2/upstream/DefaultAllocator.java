/*
 * Stand-in for ExoPlayer 2.8's upstream.DefaultAllocator: the player stand-in keeps no buffers.
 */
package com.google.android.exoplayer2.upstream;

public final class DefaultAllocator {

    public DefaultAllocator(boolean trimOnReset, int individualAllocationSize) {
    }
}
