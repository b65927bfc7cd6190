/*
 * Describes one recording as a Playable. The file and name are fixed at construction, while the
 * image URL and tag list start null until set.
 */
package com.telvatro.radiolite.models;

import java.io.File;
import java.util.List;

/**
 * A recorded radio file on the device.
 */

public class RadioRecord implements Playable {

    private File localFile;
    private String name;
    private String imageURL;
    private List<String> tag;

    /**
     * No check is made, so a null file or name is stored as given.
     */
    public RadioRecord(File localFile, String name) {
        this.localFile = localFile;
        this.name = name;
    }

    public File getLocalFile() {
        return localFile;
    }

    public String getName() {
        return name;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public List<String> getTag() {
        return tag;
    }

    public void setTag(List<String> tag) {
        this.tag = tag;
    }
}
