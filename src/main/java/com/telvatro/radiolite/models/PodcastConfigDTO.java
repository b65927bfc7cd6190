/*
 * Plain holder for the podcast configuration, with one getter and setter per field and no logic.
 * Podcast heads are grouped in a map by language key, next to the categories, the other languages
 * and the recentAddedPodcasts strings.
 */
package com.telvatro.radiolite.models;

import java.util.List;
import java.util.Map;

/**
 * The podcast configuration as stored in preferences.
 */

public class PodcastConfigDTO {

    /**
     * Keys are language names; a language with no entry gives null from get, not an empty list.
     */
    private Map<String, List<PodcastHead>> podcastsByLanguage;
    private List<Category> categories;
    private List<Language> otherLanguages;
    private List<String> recentAddedPodcasts;

    public Map<String, List<PodcastHead>> getPodcastsByLanguage() {
        return podcastsByLanguage;
    }

    /**
     * Setters keep the given collection itself, so the caller's later changes show through here.
     */
    public void setPodcastsByLanguage(Map<String, List<PodcastHead>> podcastsByLanguage) {
        this.podcastsByLanguage = podcastsByLanguage;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public List<Language> getOtherLanguages() {
        return otherLanguages;
    }

    public void setOtherLanguages(List<Language> otherLanguages) {
        this.otherLanguages = otherLanguages;
    }

    public List<String> getRecentAddedPodcasts() {
        return recentAddedPodcasts;
    }

    public void setRecentAddedPodcasts(List<String> recentAddedPodcasts) {
        this.recentAddedPodcasts = recentAddedPodcasts;
    }
}
