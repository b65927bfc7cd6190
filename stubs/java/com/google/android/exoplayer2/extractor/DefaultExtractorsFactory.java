/*
 * Stand-in for ExoPlayer 2.8's extractor.DefaultExtractorsFactory: the player stand-in extracts
 * nothing, it only reads the bytes.
 */
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}
