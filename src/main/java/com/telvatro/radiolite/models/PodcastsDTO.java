package com.telvatro.radiolite.models;

import java.util.List;
import java.util.Map;

/**
 * Episode lists stored in preferences, keyed by podcast head code, with the content version each
 * was stored under.
 */

public class PodcastsDTO {

    private Map<String, List<Podcast>> podcastMap;
    private Map<String, Integer> podcastHeadVersionMap;

    public Map<String, List<Podcast>> getPodcastMap() {
        return podcastMap;
    }

    public void setPodcastMap(Map<String, List<Podcast>> podcastMap) {
        this.podcastMap = podcastMap;
    }

    public Map<String, Integer> getPodcastHeadVersionMap() {
        return podcastHeadVersionMap;
    }

    public void setPodcastHeadVersionMap(Map<String, Integer> podcastHeadVersionMap) {
        this.podcastHeadVersionMap = podcastHeadVersionMap;
    }
}
