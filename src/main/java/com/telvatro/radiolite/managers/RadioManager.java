/*
 * Holds the station catalogue in memory as stations grouped by language key, plus main categories
 * and other languages, and keeps the user's recent and favorite selections as saved selectable
 * lists in preferences. loadRadios chooses between the cached JSON config in preferences and a
 * single asynchronous read of the Firebase radios node. A successful online read replaces the
 * three fields and writes them back as JSON, so later loads with the same version can be served
 * locally. The query methods resolve saved selectables against the loaded map by language and
 * code, so they expect a load to have filled the map first.
 */
package com.telvatro.radiolite.managers;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.telvatro.radiolite.models.Category;
import com.telvatro.radiolite.models.Language;
import com.telvatro.radiolite.models.RadioConfigDTO;
import com.telvatro.radiolite.models.Selectable;
import com.telvatro.radiolite.models.Station;
import com.telvatro.radiolite.util.FirebaseUtil;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * For handling all radio related stations.
 */
public class RadioManager {

    /**
     * Cap for the recent list: after each insert at the front, only the first 15 entries are kept,
     * so the oldest selections fall off the end.
     */
    private static final int MAX_RECENT_ITEM_IN_LIST = 15;
    /**
     * Cap for favorites: new favorites go to the front, so the newest 30 are kept.
     */
    private static final int MAX_FAVORITE_ITEM_IN_LIST = 30;

    /**
     * Created on the first getInstance call and reused afterwards; nothing in this class clears
     * it.
     */
    private static RadioManager sManager;

    public static RadioManager getInstance() {
        if (sManager == null) {
            sManager = new RadioManager();
        }
        return sManager;
    }

    /**
     * Keyed by the key of each language block under the radios node. Online loads add a language
     * only if it has at least one parsed station. This is null until a load succeeds.
     */
    private Map<String, List<Station>> mRadiosByLanguage;
    /**
     * Read from the display-categories child of the configuration node. An online load is accepted
     * only when this list is non-empty; a local load accepts any non-null list.
     */
    private List<Category> mMainCategories;
    /**
     * May be null after a local load whose cached JSON had none; online loads always set a list,
     * which may be empty.
     */
    private List<Language> mOtherLanguages;

    private RadioManager() {}

    public Map<String, List<Station>> getRadiosByLanguage() {
        return mRadiosByLanguage;
    }

    public List<Category> getMainCategories() {
        return mMainCategories;
    }

    @Nullable
    public List<Language> getOtherLanguages() {
        return mOtherLanguages;
    }

    /**
     * Returns the station which is currently playing, which is the most recently selected station in the list
     */
    @Nullable
    public Station getNowPlaying(Context context) {
        // Lazily fills the catalogue from the cached JSON without a listener. If the cache is
        // empty or unreadable, this starts an asynchronous online read, and the map is still null
        // at the next check.
        if (mRadiosByLanguage == null) {
            loadRadiosFromLocal(context, null);
        }

        // A null map here means the data is not ready yet, so there is no station to report.
        if (mRadiosByLanguage == null) {
            return null;
        }

        // Index 0 is the most recent selection, because setRecentlySelectedRadios inserts at the
        // front.
        List<Station> recentlySelectedList = getRecentlySelectedRadiosForDisplay(context);
        if (!recentlySelectedList.isEmpty()) {
            return recentlySelectedList.get(0);
        }

        return null;
    }

    @NonNull
    public List<Station> getAllRadios() {
        List<Station> list = new ArrayList<>();
        // Flattens the language lists in map iteration order; a HashMap from an online load gives
        // no fixed order. The map must already be loaded.
        for (Map.Entry<String, List<Station>> entry : mRadiosByLanguage.entrySet()) {
            list.addAll(entry.getValue());
        }
        return list;
    }

    @NonNull
    public List<Station> getMainLanguageRadiosByCategory(@NonNull Category category) {
        List<Station> list = new ArrayList<>();
        // Only stations of the fixed main language are searched, and their type is matched
        // case-insensitively against the category name, so a category named "News" matches type
        // "news". The map must hold a list for that language key.
        for (Station station : mRadiosByLanguage.get(SettingsManager.getInstance().getMainLanguage().getName())) {
            if (category.getName().equalsIgnoreCase(station.getType())) {
                list.add(station);
            }
        }
        return list;
    }

    @NonNull
    public List<Station> getRecentlySelectedRadiosForDisplay(Context context) {
        // Each saved entry is resolved by language and then by code to the live Station object,
        // keeping the saved order. Entries with no matching code are skipped.
        List<Selectable> savedRecentRadios = PreferenceHelper.getSavedSelectableList(context, PreferenceHelper.KEY_RADIOS_RECENTLY_SELECTED);

        List<Station> recentRadios = new ArrayList<>();

        for (Selectable selectableRadio : savedRecentRadios) {
            // An entry whose language is no longer a key in the loaded map is dropped too.
            List<Station> languageRadios = mRadiosByLanguage.get(selectableRadio.getLanguage());
            if (languageRadios == null) {
                continue;
            }
            for (Station radio : languageRadios) {
                if (selectableRadio.getCode().equals(radio.getCode())) {
                    recentRadios.add(radio);
                    break;
                }
            }
        }
        return recentRadios;
    }

    public void setRecentlySelectedRadios(Context context, @NonNull Station radio) {
        List<Selectable> savedRecentRadios = PreferenceHelper.getSavedSelectableList(context, PreferenceHelper.KEY_RADIOS_RECENTLY_SELECTED);

        // Removes an earlier entry with the same code, so a reselected station moves to the front
        // instead of appearing twice. Only the first match is removed.
        for (Selectable existingRecentRadio : savedRecentRadios) {
            if (radio.getCode().equals(existingRecentRadio.getCode())) {
                savedRecentRadios.remove(existingRecentRadio);
                break;
            }
        }

        // The Station is stored as a Selectable; its language and code are what the display
        // lookups use later.
        savedRecentRadios.add(0, radio);

        // Example: with 15 saved entries, adding a new station makes 16, and the view of indices 0
        // to 14 is saved, dropping the oldest.
        if (savedRecentRadios.size() > MAX_RECENT_ITEM_IN_LIST) {
            savedRecentRadios = savedRecentRadios.subList(0, MAX_RECENT_ITEM_IN_LIST);
        }

        PreferenceHelper.saveSelectableList(context, PreferenceHelper.KEY_RADIOS_RECENTLY_SELECTED, savedRecentRadios);
    }

    /**
     * Resolves saved favorites in stored order, newest first, skipping entries whose language or
     * code is no longer in the catalogue.
     */
    public List<Station> getAllFavoritesToDisplay(Context context) {
        List<Selectable> favoriteRadios = PreferenceHelper.getSavedSelectableList(context, PreferenceHelper.KEY_RADIOS_FAVORITES);

        if (favoriteRadios.isEmpty()) {
            return new ArrayList<>();
        }

        List<Station> radios = new ArrayList<>();

        for (Selectable selectableRadio : favoriteRadios) {
            List<Station> languageRadios = mRadiosByLanguage.get(selectableRadio.getLanguage());
            if (languageRadios == null) {
                continue;
            }
            for (Station radio : languageRadios) {
                if (selectableRadio.getCode().equals(radio.getCode())) {
                    radios.add(radio);
                    break;
                }
            }
        }
        return radios;
    }

    /**
     * Matches by code only, ignoring language, and reads preferences directly, so it does not need
     * the catalogue to be loaded.
     */
    public boolean isRadioSetAsFavorite(Context context, Station radio) {
        List<Selectable> favoriteRadios = PreferenceHelper.getSavedSelectableList(context, PreferenceHelper.KEY_RADIOS_FAVORITES);
        for (Selectable favoriteRadio : favoriteRadios) {
            if (radio.getCode().equals(favoriteRadio.getCode())) {
                return true;
            }
        }
        return false;
    }

    public void setRadioAsFavorite(Context context, @NonNull Station radio, boolean isSetAsFavorite) {
        List<Selectable> favoriteRadios = PreferenceHelper.getSavedSelectableList(context, PreferenceHelper.KEY_RADIOS_FAVORITES);

        // Removing first and then re-adding at index 0 moves an existing favorite to the front
        // when set. Passing false only removes it.
        for (Selectable existingFav : favoriteRadios) {
            if (radio.getCode().equals(existingFav.getCode())) {
                favoriteRadios.remove(existingFav);
                break;
            }
        }

        if (isSetAsFavorite) {
            favoriteRadios.add(0, radio);
        }

        // The list can only exceed the cap after an add; for example, 30 favorites plus a new one
        // keeps the newest 30.
        if (favoriteRadios.size() > MAX_FAVORITE_ITEM_IN_LIST) {
            favoriteRadios = favoriteRadios.subList(0, MAX_FAVORITE_ITEM_IN_LIST);
        }

        PreferenceHelper.saveSelectableList(context, PreferenceHelper.KEY_RADIOS_FAVORITES, favoriteRadios);
    }

    public void loadRadios(Context context, long newVersion, FirebaseLoaderListener listener) {
        // If the stored remote version equals newVersion, the cached JSON is used; otherwise
        // Firebase is read. The local path can still fall through to the online read.
        if (PreferenceHelper.isSameRemoteVersion(context, newVersion, PreferenceHelper.KEY_RADIO_CONFIG_VERSION)) {

            loadRadiosFromLocal(context, listener);

        } else {

            loadRadiosOnline(context, listener);

        }
    }

    /**
     * Falls back to the online read whenever the cached JSON is empty or parses without stations
     * or main categories; other languages are optional here. On success the listener is called
     * synchronously.
     */
    private void loadRadiosFromLocal(Context context, FirebaseLoaderListener listener) {
        String configJson = PreferenceHelper.getString(context, PreferenceHelper.KEY_RADIO_CONFIG);

        if (TextUtils.isEmpty(configJson)) {
            loadRadiosOnline(context, listener);

        } else {
            Gson gson = new Gson();
            RadioConfigDTO configDTO = gson.fromJson(configJson, RadioConfigDTO.class);

            if (configDTO == null || configDTO.getStationByLanguage() == null || configDTO.getMainCategories() == null) {
                loadRadiosOnline(context, listener);

            } else {
                mRadiosByLanguage = configDTO.getStationByLanguage();
                mMainCategories = configDTO.getMainCategories();
                mOtherLanguages = configDTO.getOtherLanguages();

                if (listener != null) {
                    listener.onSuccess();
                }
            }
        }
    }

    /**
     * Performs a single asynchronous read of the radios node and reports through the listener. The
     * fields are replaced only when both stations and main categories are found.
     */
    private void loadRadiosOnline(final Context context, final FirebaseLoaderListener listener) {
        FirebaseDatabase
                .getInstance()
                .getReference(FirebaseUtil.DB_NODE_RADIOS)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Map<String, List<Station>> radioByLanguage = new HashMap<>();
                        List<Category> mainCategories = new ArrayList<>();
                        List<Language> otherLanguages = new ArrayList<>();

                        for (DataSnapshot languageBlockDataSnap : dataSnapshot.getChildren()) {

                            String language = languageBlockDataSnap.getKey();

                            // The configuration child holds categories and other languages rather
                            // than stations, so it is parsed separately and then skipped with
                            // continue.
                            if (FirebaseUtil.DB_NODE_CONFIGURATION.equals(language)) {

                                for (DataSnapshot configDataSnap : languageBlockDataSnap.getChildren()) {
                                    if (FirebaseUtil.DB_NODE_DISP_CATEGORIES.equals(configDataSnap.getKey())) {

                                        for (DataSnapshot categorySnap : configDataSnap.getChildren()) {
                                            Category category = categorySnap.getValue(Category.class);

                                            if (category == null) {
                                                continue;
                                            }

                                            mainCategories.add(category);
                                        }

                                    } else if (FirebaseUtil.DB_NODE_OTHER_LANGUAGES.equals(configDataSnap.getKey())) {

                                        for (DataSnapshot otherLanguageSnap : configDataSnap.getChildren()) {
                                            Language otherLanguage = otherLanguageSnap.getValue(Language.class);

                                            if (otherLanguage == null) {
                                                continue;
                                            }

                                            otherLanguages.add(otherLanguage);
                                        }
                                    }
                                }
                                continue;
                            }

                            List<Station> radios = new ArrayList<>();

                            for (DataSnapshot radioDataSnap : languageBlockDataSnap.getChildren()) {
                                Station radio = radioDataSnap.getValue(Station.class);

                                if (radio == null) {
                                    continue;
                                }

                                // Each station takes its block's key as its language, which is
                                // what the lookups by language rely on.
                                radio.setLanguage(language);

                                radios.add(radio);
                            }

                            // An empty or unparseable language block adds no key, so lookups for
                            // that language find null and are skipped.
                            if (!radios.isEmpty()) {
                                radioByLanguage.put(language, radios);
                            }
                        }

                        // Without stations or main categories, the previous in-memory data is kept
                        // and onUnAvailable is signalled.
                        if (radioByLanguage.isEmpty() || mainCategories.isEmpty()) {

                            if (listener != null) {
                                listener.onUnAvailable();
                            }

                        } else {
                            mRadiosByLanguage = radioByLanguage;
                            mMainCategories = mainCategories;
                            mOtherLanguages = otherLanguages;

                            // Runs after the fields are assigned, because persistConfig reads the
                            // fields rather than the locals.
                            persistConfig(context);

                            if (listener != null) {
                                listener.onSuccess();
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // Every cancellation, whatever its cause, is reported as onUnauthorized.
                        if (listener != null) {
                            listener.onUnauthorized();
                        }
                    }

                    // Writes to the same key that loadRadiosFromLocal reads; apply() commits the
                    // write in the background.
                    private void persistConfig(Context context) {
                        RadioConfigDTO configDTO = new RadioConfigDTO();
                        configDTO.setStationByLanguage(mRadiosByLanguage);
                        configDTO.setMainCategories(mMainCategories);
                        configDTO.setOtherLanguages(mOtherLanguages);

                        Gson gson = new Gson();
                        String json = gson.toJson(configDTO);

                        PreferenceManager.getDefaultSharedPreferences(context)
                                .edit()
                                .putString(PreferenceHelper.KEY_RADIO_CONFIG, json)
                                .apply();
                    }
                });
    }
}
