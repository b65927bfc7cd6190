package com.telvatro.radiolite.models;

/**
 * A news paper site or a live TV channel.
 */

public class NewsSource {

    private String name;
    private String sourceLink;
    private String imageURL;

    public String getName() {
        return name;
    }

    public String getSourceLink() {
        return sourceLink;
    }

    public String getImageURL() {
        return imageURL;
    }
}
