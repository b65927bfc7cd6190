/*
 * Stand-in for ExoPlayer 2.8's upstream.DataSpec: the address a data source opens (always read
 * from its start).
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

public final class DataSpec {

    public final Uri uri;

    public DataSpec(Uri uri) {
        this.uri = uri;
    }
}
