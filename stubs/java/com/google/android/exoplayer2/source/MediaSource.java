/*
 * Stand-in for ExoPlayer 2.8's source.MediaSource. The real interface prepares media periods; the
 * player stand-in only needs the address and the data source factory to read it with.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

public interface MediaSource {

    /** Stand-in member: the address of the media. */
    Uri getUri();

    /** Stand-in member: the factory of the data sources that read the media. */
    DataSource.Factory getDataSourceFactory();
}
