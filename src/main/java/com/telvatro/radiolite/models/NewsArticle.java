/*
 * Read-only article data with getters only, no setters and no constructor; NewsManager builds
 * instances from database children through getValue.
 */
package com.telvatro.radiolite.models;

/**
 * A news article of a category.
 */

public class NewsArticle {

    private String title;
    private String url;
    private String source;
    private String imageURL;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getSource() {
        return source;
    }

    public String getImageURL() {
        return imageURL;
    }
}
