package com.telvatro.radiolite.models;

import java.io.Serializable;

/**
 * An item the user can select in lists. Saved lists of favorites and recently selected items are
 * stored as Selectable through Gson, so only these fields survive in them.
 */

public class Selectable implements Serializable {

    private String code;
    private String name;
    private String imageURL;
    private String language;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
