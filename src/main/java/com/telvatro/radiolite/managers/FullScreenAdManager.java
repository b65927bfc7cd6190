package com.telvatro.radiolite.managers;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Keeps one interstitial ad loaded with the interstitial id of the ads key. The ads key must be
 * loaded before the first getInstance call.
 */
public class FullScreenAdManager {

    private static FullScreenAdManager sManager;

    private InterstitialAd mInterstitialAd;

    /**
     * Created on first call with the application context, which starts the first load.
     */
    public static FullScreenAdManager getInstance(Context context) {
        if (sManager == null) {
            sManager = new FullScreenAdManager(context.getApplicationContext());
        }
        return sManager;
    }

    private FullScreenAdManager(Context context) {
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(AdMobManager.getInstance().getAdsKey().getInterstitialId());
        reload();
    }

    public boolean isLoaded() {
        return mInterstitialAd.isLoaded();
    }

    /**
     * Shows the loaded ad; the listener hears when it is closed or left.
     */
    public void show(AdListener listener) {
        mInterstitialAd.setAdListener(listener);
        mInterstitialAd.show();
    }

    /**
     * Requests the next ad.
     */
    public void reload() {
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
