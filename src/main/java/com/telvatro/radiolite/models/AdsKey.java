package com.telvatro.radiolite.models;

/**
 * The ads configuration read from the database's "adMob" node, with the app's share link.
 */

public class AdsKey {

    private String shareLink;
    private String interstitialId;
    private String bannerId;

    public String getShareLink() {
        return shareLink;
    }

    public String getInterstitialId() {
        return interstitialId;
    }

    public String getBannerId() {
        return bannerId;
    }
}
