/*
 * Stand-in for the Google Mobile Ads SDK: an ad network that never fills; contacts no address.
 */
package com.google.android.gms.ads;

/**
 * Size of a banner in dp.
 */
public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);

    private final int mWidth;
    private final int mHeight;

    public AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

}
