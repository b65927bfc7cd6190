/*
 * Stand-in for the Google Mobile Ads SDK: an ad network that never fills; contacts no address.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * A banner view that stays empty: each load ends in "no fill".
 */
public final class AdView extends FrameLayout {

    private static final String LOG_TAG = "AdView";

    private AdSize mAdSize;
    private String mAdUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
        Log.i(LOG_TAG, "Ad failed to load: " + AdRequest.ERROR_CODE_NO_FILL + " (no fill) for " + mAdUnitId);
    }
}
