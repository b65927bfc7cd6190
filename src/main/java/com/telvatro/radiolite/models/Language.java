package com.telvatro.radiolite.models;

/**
 * A content language. The Play Store link, when set, is the id of a separate app for it.
 */

public class Language {

    private String name;
    private String display;
    private String playStoreLink;

    public Language() {
    }

    public Language(String name, String display, String playStoreLink) {
        this.name = name;
        this.display = display;
        this.playStoreLink = playStoreLink;
    }

    public String getName() {
        return name;
    }

    public String getDisplay() {
        return display;
    }

    public String getPlayStoreLink() {
        return playStoreLink;
    }
}
