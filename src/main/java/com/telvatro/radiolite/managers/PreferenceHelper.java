/*
 * Static helpers over the default SharedPreferences: plain string reads and writes, a Gson-backed
 * list of Selectable, an app open counter and a remote config version check. The key constants are
 * shared with the managers, and each manager stores its own JSON under its key. Every write uses
 * apply.
 */
package com.telvatro.radiolite.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.telvatro.radiolite.models.Selectable;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PreferenceHelper {
    public static final String KEY_RATE_US_VALUE = "preference_rate_us";
    public static final String KEY_APP_OPEN_COUNT = "key_app_open_count";
    public static final String KEY_APP_RATING_VERSION = "key_app_rating_version";
    public static final String KEY_NEXT_DIALOG_VALUE = "key_next_dialog_pref_value";
    public static final String KEY_NEXT_VALUE = "key_next_pref_value";

    public static final String KEY_RADIOS_FAVORITES = "key_radios_favorites";
    public static final String KEY_RADIOS_RECENTLY_SELECTED = "key_radios_recently_selected";
    public static final String KEY_PODCASTS_FAVORITES = "key_podcasts_favorites";
    public static final String KEY_PODCAST_CONFIG = "key_podcast_config";
    public static final String KEY_PODCAST_CONFIG_VERSION = "key_podcast_config_version";
    public static final String KEY_PODCAST_POSITION = "key_podcast_position";
    public static final String KEY_PODCAST_DTO = "key_podcast_dto";
    public static final String KEY_RADIO_CONFIG = "key_radio_config";
    public static final String KEY_RADIO_CONFIG_VERSION = "key_radio_config_version";

    public static final String KEY_AD_MOB_CONFIG_VERSION = "key_admob_config_version";
    public static final String KEY_AD_MOB_CONFIG = "key_admob_config";
    public static final String KEY_IMAGE_CONFIG_VERSION = "key_image_config_version";
    public static final String KEY_REWARDED_AD = "key_rewarded_ad";

    public static final String KEY_NEWS_MAIN_CONFIG = "key_news_main_config";
    public static final String KEY_NEWS_MAIN_CONFIG_VERSION = "key_news_main_config_version";

    public static final String KEY_SONGS_CONFIG = "key_songs_config";
    public static final String KEY_SONGS_CONFIG_VERSION = "key_songs_config_version";

    /**
     * check if the version is the same
     * @param context application context
     * @param remoteVersion latest remote version
     * @param key key value to save in shared preferences
     * @return returns true for the same version else false
     */
    public static boolean isSameRemoteVersion(Context context, long remoteVersion, @NonNull String key) {
        // A non-positive remote version always counts as changed and is not stored, so callers
        // reload each time.
        if (remoteVersion <= 0) return false;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long version = prefs.getLong(key, 0);
        // Example: stored 3 and remote 4 saves 4 and returns false, and a later call with 4
        // returns true. The stored value is 0 before the first write.
        if (remoteVersion == version) return true;
        prefs.edit().putLong(key, remoteVersion).apply();
        return false;
    }

    @NonNull
    public static List<Selectable> getSavedSelectableList(Context context, @NonNull String key) {
        String selectableListJSON = PreferenceHelper.getString(context, key);
        // An empty value gives a new mutable list that callers can add to and save.
        if (TextUtils.isEmpty(selectableListJSON)) {
            return new ArrayList<>();
        }
        Type type = new TypeToken<ArrayList<Selectable>>(){}.getType();
        // Gson builds an ArrayList for this type, so callers such as setPodcastFavorite can insert
        // into and remove from the result.
        return new Gson().fromJson(selectableListJSON, type);
    }

    public static void saveSelectableList(Context context, @NonNull String key,
            @NonNull List<Selectable> selectableList) {
        String json = new Gson().toJson(selectableList);
        PreferenceHelper.setString(context, key, json);
    }

    public static void setAppOpenCount(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Starts from 0 when unset and adds one per call.
        long count = prefs.getLong(KEY_APP_OPEN_COUNT, 0);
        count++;
        prefs.edit().putLong(KEY_APP_OPEN_COUNT, count).apply();
    }

    public static long getAppOpenCount(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong(KEY_APP_OPEN_COUNT, 0);
    }

    public static String getString(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key gives "" rather than null, which callers test with TextUtils.isEmpty.
        return prefs.getString(key, "");
    }

    public static void setString(Context context, @NonNull String key, @NonNull String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // apply writes to disk in the background; the new value is visible at once to later
        // getString calls.
        prefs.edit().putString(key, value).apply();
    }
}
