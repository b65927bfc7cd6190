/*
 * Holds the app settings, with a getter and setter per field and no logic of its own. The four
 * long fields hold versions, one for each content area named in them.
 */
package com.telvatro.radiolite.models;

/**
 * The app configuration read from the database's "configuration" node.
 */

public class Settings {

    /**
     * An int field defaults to 0, so a value that is never set reads as zero.
     */
    private int adCount;
    /**
     * Both flags default to false until set.
     */
    private boolean showRateUs;
    private boolean dayTodayEnabled;
    /**
     * Stays null until set, whatever the flag above holds.
     */
    private String dayTodayURL;
    /**
     * Versions default to 0 until set, so an unset version is indistinguishable from a stored 0.
     */
    private long radioVersion;
    private long podcastVersion;
    private long newsVersion;
    private long adMobVersion;

    public int getAdCount() {
        return adCount;
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    public boolean isShowRateUs() {
        return showRateUs;
    }

    public void setShowRateUs(boolean showRateUs) {
        this.showRateUs = showRateUs;
    }

    public boolean isDayTodayEnabled() {
        return dayTodayEnabled;
    }

    public void setDayTodayEnabled(boolean dayTodayEnabled) {
        this.dayTodayEnabled = dayTodayEnabled;
    }

    public String getDayTodayURL() {
        return dayTodayURL;
    }

    public void setDayTodayURL(String dayTodayURL) {
        this.dayTodayURL = dayTodayURL;
    }

    public long getRadioVersion() {
        return radioVersion;
    }

    public void setRadioVersion(long radioVersion) {
        this.radioVersion = radioVersion;
    }

    public long getPodcastVersion() {
        return podcastVersion;
    }

    public void setPodcastVersion(long podcastVersion) {
        this.podcastVersion = podcastVersion;
    }

    public long getNewsVersion() {
        return newsVersion;
    }

    public void setNewsVersion(long newsVersion) {
        this.newsVersion = newsVersion;
    }

    public long getAdMobVersion() {
        return adMobVersion;
    }

    public void setAdMobVersion(long adMobVersion) {
        this.adMobVersion = adMobVersion;
    }
}
