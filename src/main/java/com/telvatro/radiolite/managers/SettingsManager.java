package com.telvatro.radiolite.managers;

import android.support.annotation.NonNull;

import com.telvatro.radiolite.models.Language;
import com.telvatro.radiolite.models.Settings;

/**
 * All settings related to fixed items
 */

public class SettingsManager {
    private static SettingsManager sManager;
    public static SettingsManager getInstance() {
        if (sManager == null) {
            sManager = new SettingsManager();
        }
        return sManager;
    }

    private Settings mSettings;
    private SettingsManager() {}

    /**
     * A null value is allowed; getSettings then falls back to defaults.
     */
    public void initialize(Settings settings) {
        mSettings = settings;
    }

    @NonNull
    public Settings getSettings() {
        // Default used before initialize: an ad count of 5, meaning a full-screen ad on every
        // fifth check in StationManager.isTimeToShowFullScreenAd.
        if (mSettings == null) {
            mSettings = new Settings();
            mSettings.setAdCount(5);
        }
        return mSettings;
    }

    /**
     * This is the fixed main language for the application.
     */
    @NonNull
    public Language getMainLanguage() {
        // A new instance is returned on every call, so compare languages by name, not by identity.
        return new Language("telugu", "Telugu", null);
    }

    /**
     * This is the fixed secondary language for the application.
     */
    @NonNull
    public Language getSecondaryLanguage() {
        return new Language("english", "English", null);
    }

}
