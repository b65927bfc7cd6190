/*
 * Plain holder for the radio configuration: stations grouped per language key, the main categories
 * and the other languages, each with a getter and setter and no logic.
 */
package com.telvatro.radiolite.models;

import java.util.List;
import java.util.Map;

/**
 * The radio configuration as stored in preferences.
 */

public class RadioConfigDTO {

    /**
     * A language without an entry gives null from get, not an empty list.
     */
    private Map<String, List<Station>> stationByLanguage;
    private List<Category> mainCategories;
    private List<Language> otherLanguages;

    public Map<String, List<Station>> getStationByLanguage() {
        return stationByLanguage;
    }

    public void setStationByLanguage(Map<String, List<Station>> stationByLanguage) {
        this.stationByLanguage = stationByLanguage;
    }

    public List<Category> getMainCategories() {
        return mainCategories;
    }

    public void setMainCategories(List<Category> mainCategories) {
        this.mainCategories = mainCategories;
    }

    public List<Language> getOtherLanguages() {
        return otherLanguages;
    }

    public void setOtherLanguages(List<Language> otherLanguages) {
        this.otherLanguages = otherLanguages;
    }
}
