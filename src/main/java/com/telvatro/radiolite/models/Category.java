package com.telvatro.radiolite.models;

/**
 * A display category. The name is matched against the type of stations and podcast heads, or
 * names a news node.
 */

public class Category {

    private String name;
    private String display;
    private String description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
