package com.telvatro.radiolite.util;

import android.widget.LinearLayout;

import com.telvatro.radiolite.managers.AdMobManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdUtil {

    /**
     * Adds a banner with the banner id of the ads key to the layout and loads it.
     */
    public static void showAndLoadSpecialBanner(LinearLayout layout) {
        AdView adView = new AdView(layout.getContext());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(AdMobManager.getInstance().getAdsKey().getBannerId());
        layout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
