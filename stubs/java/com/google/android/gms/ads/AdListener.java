/*
 * Stand-in for the Google Mobile Ads SDK: an ad network that never fills; contacts no address.
 */
package com.google.android.gms.ads;

/**
 * Callbacks of an ad; every one does nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
