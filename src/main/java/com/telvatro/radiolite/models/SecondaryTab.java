package com.telvatro.radiolite.models;

/**
 * A tab of the secondary tab bar: a language tab, a category tab, or a button with an icon.
 */

public class SecondaryTab {

    private String name;
    /**
     * Drawable resource, or -1 for none.
     */
    private int icon = -1;
    private boolean isButton;
    private Language language;
    private Category category;

    public SecondaryTab(String name, int icon, boolean isButton, Language language) {
        this.name = name;
        this.icon = icon;
        this.isButton = isButton;
        this.language = language;
    }

    public SecondaryTab(String name, boolean isButton, Category category) {
        this.name = name;
        this.isButton = isButton;
        this.category = category;
    }

    public SecondaryTab(String name, int icon, boolean isButton) {
        this.name = name;
        this.icon = icon;
        this.isButton = isButton;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isButton() {
        return isButton;
    }

    public Language getLanguage() {
        return language;
    }

    public Category getCategory() {
        return category;
    }
}
