package com.telvatro.radiolite.models;

/**
 * A podcast show. Its episodes ({@link Podcast}) are loaded separately by its code.
 */

public class PodcastHead extends Selectable {

    private String type;
    private String descriptionLong;
    /**
     * Empty or null allows caching and resume of the episodes.
     */
    private String disableCache;
    /**
     * Empty or null allows downloading the episodes.
     */
    private String downloadNotSupport;
    /**
     * Zero or below means the episode list is never stored locally.
     */
    private int contentVersion;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescriptionLong() {
        return descriptionLong;
    }

    public void setDescriptionLong(String descriptionLong) {
        this.descriptionLong = descriptionLong;
    }

    public String getDisableCache() {
        return disableCache;
    }

    public void setDisableCache(String disableCache) {
        this.disableCache = disableCache;
    }

    public String getDownloadNotSupport() {
        return downloadNotSupport;
    }

    public void setDownloadNotSupport(String downloadNotSupport) {
        this.downloadNotSupport = downloadNotSupport;
    }

    public int getContentVersion() {
        return contentVersion;
    }

    public void setContentVersion(int contentVersion) {
        this.contentVersion = contentVersion;
    }
}
