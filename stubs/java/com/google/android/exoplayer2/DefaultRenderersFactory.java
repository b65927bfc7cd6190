/*
 * Stand-in for ExoPlayer 2.8's DefaultRenderersFactory: the player stand-in decodes nothing, so
 * there are no renderers to make.
 */
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {

    public DefaultRenderersFactory(Context context) {
    }
}
