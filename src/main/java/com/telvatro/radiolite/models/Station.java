package com.telvatro.radiolite.models;

import java.io.Serializable;

/**
 * A live radio station. Its language is not in the database record; the loader sets it from the
 * parent key.
 */

public class Station extends Selectable implements Playable, Serializable {

    private String streamURL;
    private String type;
    private String description;
    private String userAgent;

    public String getStreamURL() {
        return streamURL;
    }

    public void setStreamURL(String streamURL) {
        this.streamURL = streamURL;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * Stations are equal by code and language, so copies (Gson, intent extras) still match the
     * loaded stations in indexOf.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Station)) return false;

        Station station = (Station) o;
        return equalStrings(getCode(), station.getCode())
                && equalStrings(getLanguage(), station.getLanguage());
    }

    @Override
    public int hashCode() {
        int result = getCode() != null ? getCode().hashCode() : 0;
        result = 31 * result + (getLanguage() != null ? getLanguage().hashCode() : 0);
        return result;
    }

    private static boolean equalStrings(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
