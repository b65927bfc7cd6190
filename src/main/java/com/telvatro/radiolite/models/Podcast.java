package com.telvatro.radiolite.models;

/**
 * A podcast episode. Name, head code and the cache/download flags are copied from its
 * {@link PodcastHead} when the episodes are loaded.
 */

public class Podcast extends Selectable implements Playable {

    private String streamURL;
    private String description;
    private String podcastHeadCode;
    /**
     * Empty or null allows caching, downloading and resuming.
     */
    private String disableCache;
    /**
     * Empty or null allows downloading.
     */
    private String downloadNotSupport;
    private int resumePositionInSec;

    public String getStreamURL() {
        return streamURL;
    }

    public void setStreamURL(String streamURL) {
        this.streamURL = streamURL;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPodcastHeadCode() {
        return podcastHeadCode;
    }

    public void setPodcastHeadCode(String podcastHeadCode) {
        this.podcastHeadCode = podcastHeadCode;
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

    public int getResumePositionInSec() {
        return resumePositionInSec;
    }

    public void setResumePositionInSec(int resumePositionInSec) {
        this.resumePositionInSec = resumePositionInSec;
    }

    /**
     * Episodes are equal by code, so copies still match the loaded list in indexOf.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Podcast)) return false;

        Podcast podcast = (Podcast) o;
        return getCode() != null ? getCode().equals(podcast.getCode()) : podcast.getCode() == null;
    }

    @Override
    public int hashCode() {
        return getCode() != null ? getCode().hashCode() : 0;
    }
}
