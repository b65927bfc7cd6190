/*
 * Keeps the podcast catalogue in memory and answers the app's queries about it. loadPodcasts fills
 * the language map, categories, other languages and recently added codes, either from config JSON
 * cached in the default SharedPreferences or from one read of the Firebase podcasts node. It
 * reports the outcome through FirebaseLoaderListener. The episodes of a single show are fetched
 * separately by loadPodcastByKey and held in mPodcastsByCode, backed by a versioned JSON blob in
 * preferences. Favorites and resume positions are read from and written to preferences through
 * PreferenceHelper on each call.
 */
package com.telvatro.radiolite.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.telvatro.radiolite.models.Category;
import com.telvatro.radiolite.models.Language;
import com.telvatro.radiolite.models.Podcast;
import com.telvatro.radiolite.models.PodcastConfigDTO;
import com.telvatro.radiolite.models.PodcastHead;
import com.telvatro.radiolite.models.PodcastsDTO;
import com.telvatro.radiolite.models.Selectable;
import com.telvatro.radiolite.util.FirebaseUtil;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton class to maintain podcasts
 */

public class PodcastManager {
    /**
     * Cap on stored favorites; setPodcastFavorite keeps only the first 30 entries, newest first.
     */
    private static final int MAX_FAVORITE_ITEM_IN_LIST = 30;

    /**
     * Created on the first getInstance call and returned on every later one.
     */
    private static PodcastManager sManager;
    /**
     * Maps a language name to its podcast heads. It is null until a load succeeds, and the methods
     * that iterate it assume loadPodcasts has reported success.
     */
    private Map<String, List<PodcastHead>> mPodcastsByLanguage;
    private List<Category> mCategories;
    private List<Language> mOtherLanguages;
    /**
     * Episode lists keyed by podcast head code. loadPodcastByKey fills it, and loadPodcasts
     * empties it each time it runs, so episodes are re-read from preferences or the network
     * afterwards.
     */
    private Map<String, List<Podcast>> mPodcastsByCode = new HashMap<>();
    /**
     * Codes read from the newly-added node. They are only tested with contains, so their order has
     * no effect.
     */
    private List<String> mRecentlyAddedPodcasts;

    public static PodcastManager getInstance() {
        if (sManager == null) {
            sManager = new PodcastManager();
        }
        return sManager;
    }

    public Map<String, List<PodcastHead>> getPodcastsByLanguage() {
        return mPodcastsByLanguage;
    }

    public List<Category> getCategories() {
        return mCategories;
    }

    public List<Language> getOtherLanguages() {
        return mOtherLanguages;
    }

    @NonNull
    public List<PodcastHead> getAllPodcasts() {
        List<PodcastHead> podcastHeads = new ArrayList<>();
        // Flattens the language lists in map iteration order; a head listed under two languages
        // appears twice.
        for (Map.Entry<String, List<PodcastHead>> entry : mPodcastsByLanguage.entrySet()) {
            podcastHeads.addAll(entry.getValue());
        }
        return podcastHeads;
    }

    @NonNull
    public List<PodcastHead> getLanguagePodcastsByCategory(@NonNull Language language,
            @NonNull Category category) {
        List<PodcastHead> podcastHeads = new ArrayList<>();
        // Looks up by language name, which matches the Firebase node keys used as map keys.
        List<PodcastHead> languageList = mPodcastsByLanguage.get(language.getName());
        if (languageList == null) return podcastHeads;
        for (PodcastHead podcastHead : languageList) {
            // The category name is compared with the head's type ignoring case, so "News" matches
            // a head of type "news".
            if (category.getName().equalsIgnoreCase(podcastHead.getType())) {
                podcastHeads.add(podcastHead);
            }
        }
        return podcastHeads;
    }

    @NonNull
    public List<PodcastHead> getRecentlyAddedPodcasts(@NonNull Language language) {
        List<PodcastHead> podcastHeads = new ArrayList<>();
        if (mRecentlyAddedPodcasts == null || mRecentlyAddedPodcasts.isEmpty()) {
            return podcastHeads;
        }

        // Recent codes are matched only within the requested language's list.
        List<PodcastHead> languageList = mPodcastsByLanguage.get(language.getName());
        if (languageList == null) return podcastHeads;

        for (PodcastHead podcastHead : languageList) {
            if (mRecentlyAddedPodcasts.contains(podcastHead.getCode())) {
                podcastHeads.add(podcastHead);
            }
        }
        return podcastHeads;
    }

    public List<PodcastHead> getAllFavoritesToDisplay(Context context) {
        List<Selectable> selectableList = PreferenceHelper.getSavedSelectableList(context,
                PreferenceHelper.KEY_PODCASTS_FAVORITES);
        if (selectableList.isEmpty()) return new ArrayList<>();

        List<PodcastHead> podcastHeads = new ArrayList<>();
        // The labelled continue stops at the first match, so each saved favorite yields at most
        // one head. Favorites whose code or language is no longer loaded are dropped from the
        // result.
        out:
        for (Selectable selectable : selectableList) {
            List<PodcastHead> languageList = mPodcastsByLanguage.get(selectable.getLanguage());
            if (languageList == null) continue;
            for (PodcastHead podcastHead : languageList) {
                if (selectable.getCode().equals(podcastHead.getCode())) {
                    podcastHeads.add(podcastHead);
                    continue out;
                }
            }
        }
        return podcastHeads;
    }

    public boolean isPodcastSetAsFavorite(Context context, @NonNull String code) {
        List<Selectable> selectableList = PreferenceHelper.getSavedSelectableList(context,
                PreferenceHelper.KEY_PODCASTS_FAVORITES);
        // Matches by code alone, so a saved favorite whose head is no longer loaded still counts
        // as favorite.
        for (Selectable selectable : selectableList) {
            String favCode = selectable.getCode();
            if (code.equals(favCode)) return true;
        }
        return false;
    }

    public void setPodcastFavorite(Context context, @NonNull String code, boolean favorite) {
        List<Selectable> selectableList = PreferenceHelper.getSavedSelectableList(context,
                PreferenceHelper.KEY_PODCASTS_FAVORITES);
        // The stored entry is the head itself, used as a Selectable. A code with no loaded head can
        // still be removed, but is not added.
        PodcastHead podcastHead = getPodcastHeadByCode(code);
        // Any existing entry is removed first, so setting a favorite again moves it to the front
        // instead of duplicating it. The break matters because going on with a for-each after
        // remove would throw ConcurrentModificationException.
        for (Selectable selectable : selectableList) {
            String favCode = selectable.getCode();
            if (code.equals(favCode)) {
                selectableList.remove(selectable);
                break;
            }
        }
        if (favorite && podcastHead != null) {
            // The head itself is stored as the Selectable, at index 0, so the newest favorite is
            // shown first.
            selectableList.add(0, podcastHead);
        }

        // Example: 30 saved plus one new gives 31, and subList(0, 30) drops the last entry, the
        // one that had gone longest without being set.
        selectableList = selectableList.size() > MAX_FAVORITE_ITEM_IN_LIST ?
                selectableList.subList(0, MAX_FAVORITE_ITEM_IN_LIST) : selectableList;
        PreferenceHelper.saveSelectableList(context, PreferenceHelper.KEY_PODCASTS_FAVORITES, selectableList);
    }

    @Nullable
    public List<Podcast> getPodcastList(PodcastHead podcastHead) {
        // Null until loadPodcastByKey has cached this head's episodes.
        return mPodcastsByCode.get(podcastHead.getCode());
    }

    public int getResumePosition(Context context, Podcast podcast) {
        // Positions are stored as one JSON object that maps an episode code to seconds.
        String podcastPositionJSON = PreferenceHelper.getString(context,
                PreferenceHelper.KEY_PODCAST_POSITION);

        if (TextUtils.isEmpty(podcastPositionJSON)) {
            return 0;
        }

        Type type = new TypeToken<HashMap<String, Integer>>(){}.getType();
        Map<String, Integer> podcastPositionMap = new Gson().fromJson(podcastPositionJSON, type);

        if (podcastPositionMap != null && !podcastPositionMap.isEmpty()) {
            // A stored value is also written onto the podcast, then read back from it as the
            // return value; a missing code gives 0 and leaves the podcast unchanged.
            if (podcastPositionMap.containsKey(podcast.getCode())) {
                int val = podcastPositionMap.get(podcast.getCode());
                podcast.setResumePositionInSec(val);
                return podcast.getResumePositionInSec();
            }
        }
        return 0;
    }

    public void setResumePosition(Context context, Podcast podcast) {
        String podcastPositionJSON = PreferenceHelper.getString(context,
                PreferenceHelper.KEY_PODCAST_POSITION);
        Map<String, Integer> podcastPositionMap = null;

        if (!TextUtils.isEmpty(podcastPositionJSON)) {
            Type type = new TypeToken<HashMap<String, Integer>>(){}.getType();
            podcastPositionMap = new Gson().fromJson(podcastPositionJSON, type);
        }

        // At most 10 existing entries are kept before the current one is added, and the entries
        // dropped follow the key order of the parsed map. Example: 12 stored means keys at index
        // 10 and 11 are removed, then put brings the map to 11, or to 10 if this code was already
        // kept.
        if (podcastPositionMap == null) {
            podcastPositionMap = new HashMap<>();
        } else if (podcastPositionMap.size() > 10) {
            List<String> keys = new ArrayList<>(podcastPositionMap.keySet());
            for (int i = 10; i < keys.size(); i++) {
                podcastPositionMap.remove(keys.get(i));
            }
        }

        // Adds or overwrites this episode's position.
        podcastPositionMap.put(podcast.getCode(), podcast.getResumePositionInSec());

        String json = new Gson().toJson(podcastPositionMap);
        PreferenceHelper.setString(context, PreferenceHelper.KEY_PODCAST_POSITION, json);
    }

    @Nullable
    public Podcast getPreviousPodcastToPlay(@NonNull Podcast currentPodcast) {
        if (mPodcastsByCode == null || mPodcastsByCode.isEmpty()) return null;

        List<Podcast> podcastList = mPodcastsByCode.get(currentPodcast.getPodcastHeadCode());
        if (podcastList == null || podcastList.isEmpty()) return null;

        // indexOf relies on Podcast's equals. A result of -1 (absent) or 0 (first episode) both
        // fail the < 1 test and give null.
        int currentIndex = podcastList.indexOf(currentPodcast);
        if (currentIndex < 1) return null;
        return podcastList.get(currentIndex - 1);
    }

    @Nullable
    public Podcast getNextPodcastToPlay(@NonNull Podcast currentPodcast) {
        if (mPodcastsByCode == null || mPodcastsByCode.isEmpty()) return null;

        List<Podcast> podcastList = mPodcastsByCode.get(currentPodcast.getPodcastHeadCode());
        if (podcastList == null || podcastList.isEmpty()) return null;

        int currentIndex = podcastList.indexOf(currentPodcast);
        // Example: with three episodes, index 2 equals size minus one, so there is no next
        // episode. An absent episode (-1) also gives null.
        if (currentIndex < 0 || currentIndex >= podcastList.size() - 1) return null;
        return podcastList.get(currentIndex + 1);
    }

    public void loadPodcastByKey(final Context context, final PodcastHead podcastHead,
            final FirebaseLoaderListener listener) {
        // Memory or the saved preferences blob is tried first. A hit calls onSuccess with no
        // network read.
        if (getPodcastsIfAvailableLocally(context, podcastHead) != null) {
            if (listener != null) listener.onSuccess();
            return;
        }

        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        // The episodes live under the content node followed by the head code.
        String path = FirebaseUtil.DB_NODE_PODCAST_CONTENT + podcastHead.getCode();
        DatabaseReference databaseRef = firebaseDatabase.getReference(path);
        ValueEventListener valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The head's fields are copied onto each episode: show name, head code (which the
                // previous/next lookups use), cache and download flags, and the head image when
                // the episode has none.
                List<Podcast> podcastList = new ArrayList<>();
                for (DataSnapshot postSnapshot: dataSnapshot.getChildren()) {
                    Podcast podcast = postSnapshot.getValue(Podcast.class);
                    if (podcast != null) {
                        podcast.setName(podcastHead.getName());
                        podcast.setPodcastHeadCode(podcastHead.getCode());
                        podcast.setDisableCache(podcastHead.getDisableCache());
                        podcast.setDownloadNotSupport(podcastHead.getDownloadNotSupport());
                        if (TextUtils.isEmpty(podcast.getImageURL())) {
                            podcast.setImageURL(podcastHead.getImageURL());
                        }
                        podcastList.add(podcast);
                    }
                }
                // With no usable children nothing is cached, so the next call goes to the network
                // again.
                if (podcastList.isEmpty()) {
                    if (listener != null) listener.onUnAvailable();
                    return;
                }
                savePodcastsContentLocally(context, podcastHead, podcastList);
                if (listener != null) listener.onSuccess();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Every cancelled read is reported to the listener as onUnauthorized, whatever the
                // error.
                if (listener != null) listener.onUnauthorized();
            }
        };
        // Reads once and then detaches, so later remote changes are not pushed here.
        databaseRef.addListenerForSingleValueEvent(valueEventListener);
    }

    public void loadPodcasts(final Context context, long remoteVersion, final FirebaseLoaderListener listener) {
        final boolean isSameVersion = PreferenceHelper.isSameRemoteVersion(context, remoteVersion,
                PreferenceHelper.KEY_PODCAST_CONFIG_VERSION);
        // isSameRemoteVersion also stores remoteVersion when it differs, so a later call with the
        // same version takes the local path.
        if (isSameVersion) {
            loadPodcastsFromLocal(context, listener);
        } else {
            loadPodcastsOnline(context, listener);
        }

        // clear podcastsList
        mPodcastsByCode.clear();
    }

    /**
     * Falls back to the online load when the stored JSON is empty or lacks the language map or
     * categories. Other languages and recent codes may stay null on this path.
     */
    private void loadPodcastsFromLocal(Context context, final FirebaseLoaderListener listener) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String configJson = prefs.getString(PreferenceHelper.KEY_PODCAST_CONFIG, "");
        if (TextUtils.isEmpty(configJson)) {
            loadPodcastsOnline(context, listener);
            return;
        }

        PodcastConfigDTO podcastConfigDTO = new Gson().fromJson(configJson, PodcastConfigDTO.class);
        if (podcastConfigDTO == null || podcastConfigDTO.getPodcastsByLanguage() == null
                || podcastConfigDTO.getCategories() == null) {
            loadPodcastsOnline(context, listener);
            return;
        }

        mPodcastsByLanguage = podcastConfigDTO.getPodcastsByLanguage();
        mCategories = podcastConfigDTO.getCategories();
        mOtherLanguages = podcastConfigDTO.getOtherLanguages();
        mRecentlyAddedPodcasts = podcastConfigDTO.getRecentAddedPodcasts();
        if (listener != null) listener.onSuccess();
    }

    /**
     * load podcasts detail online
     * this will not fetch the complete detail contents
     */
    private void loadPodcastsOnline(final Context context, final FirebaseLoaderListener listener) {
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        // Reads the whole podcasts node once. Each child key is a language, except the
        // configuration and newly-added nodes.
        DatabaseReference databaseRef = firebaseDatabase.getReference(FirebaseUtil.DB_NODE_PODCASTS);
        ValueEventListener valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Map<String, List<PodcastHead>> podcastsByLanguage = new HashMap<>();
                List<Category> categories = new ArrayList<>();
                List<Language> otherLanguages = new ArrayList<>();
                List<String> recentlyAddedPodcasts = new ArrayList<>();

                for (DataSnapshot languageSnapshot: dataSnapshot.getChildren()) {
                    String language = languageSnapshot.getKey();
                    if (FirebaseUtil.DB_NODE_CONFIGURATION.equals(language)) {
                        for (DataSnapshot postSnapshot : languageSnapshot.getChildren()) {
                            String key = postSnapshot.getKey();
                            if (FirebaseUtil.DB_NODE_DISP_CATEGORIES.equals(key)) {
                                for (DataSnapshot snapshot : postSnapshot.getChildren()) {
                                    Category category = snapshot.getValue(Category.class);
                                    if (category != null) {
                                        categories.add(category);
                                    }
                                }
                            } else if (FirebaseUtil.DB_NODE_OTHER_LANGUAGES.equals(key)) {
                                for (DataSnapshot snapshot : postSnapshot.getChildren()) {
                                    Language otherLanguage = snapshot.getValue(Language.class);
                                    if (otherLanguage != null) {
                                        otherLanguages.add(otherLanguage);
                                    }
                                }
                            }
                        }
                        // The configuration node holds categories and other languages, not heads,
                        // so head parsing is skipped for it.
                        continue;
                    } else if (FirebaseUtil.DB_NODE_PODCASTS_NEWLY_ADDED.equals(language)) {
                        for (DataSnapshot snapshot : languageSnapshot.getChildren()) {
                            String code = snapshot.getValue(String.class);
                            // Empty or missing codes are skipped.
                            if (TextUtils.isEmpty(code)) continue;
                            recentlyAddedPodcasts.add(code);
                        }
                        continue;
                    }

                    List<PodcastHead> podcastHeads = new ArrayList<>();
                    for (DataSnapshot postSnapshot : languageSnapshot.getChildren()) {
                        PodcastHead podcastHead = postSnapshot.getValue(PodcastHead.class);
                        if (podcastHead != null) {
                            // The node key becomes the head's language. getAllFavoritesToDisplay
                            // reads it back through getLanguage to find the head's list.
                            podcastHead.setLanguage(language);
                            podcastHeads.add(podcastHead);
                        }
                    }

                    // Languages with no parsable heads are left out of the map entirely.
                    if (!podcastHeads.isEmpty()) {
                        podcastsByLanguage.put(language, podcastHeads);
                    }
                }
                // At least one language and one category are required. Otherwise the fields keep
                // their previous values and onUnAvailable is called.
                if (podcastsByLanguage.isEmpty() || categories.isEmpty()) {
                    if (listener != null) listener.onUnAvailable();
                    return;
                }

                // Fields are replaced only after the whole snapshot is parsed, so queries never
                // see a half-built catalogue.
                mPodcastsByLanguage = podcastsByLanguage;
                mCategories = categories;
                mOtherLanguages = otherLanguages;
                mRecentlyAddedPodcasts = recentlyAddedPodcasts;
                // Saved here so that loadPodcastsFromLocal can read the catalogue back when the
                // remote version has not changed.
                persistConfig(context);
                if (listener != null) listener.onSuccess();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (listener != null) listener.onUnauthorized();
            }

            private void persistConfig(Context context) {
                // Serialises the fields just assigned into the same config JSON key that the local
                // path parses.
                PodcastConfigDTO configDTO = new PodcastConfigDTO();
                configDTO.setPodcastsByLanguage(mPodcastsByLanguage);
                configDTO.setCategories(mCategories);
                configDTO.setOtherLanguages(mOtherLanguages);
                configDTO.setRecentAddedPodcasts(mRecentlyAddedPodcasts);

                String json = new Gson().toJson(configDTO);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                prefs.edit().putString(PreferenceHelper.KEY_PODCAST_CONFIG, json).apply();
            }
        };
        databaseRef.addListenerForSingleValueEvent(valueEventListener);
    }

    @Nullable
    private List<Podcast> getPodcastsIfAvailableLocally(Context context, PodcastHead podcastHead) {
        // A code already in memory returns that list, even if the head's content version has
        // changed since.
        if (mPodcastsByCode.containsKey(podcastHead.getCode())) {
            return mPodcastsByCode.get(podcastHead.getCode());
        }

        // Heads without a positive content version are never persisted, so only memory can satisfy
        // them.
        if (podcastHead.getContentVersion() <= 0) return null;

        List<Podcast> localSavedList = getSavedPodcastsIfAvailable(context, podcastHead);
        if (localSavedList == null || localSavedList.isEmpty()) return null;

        // A list read from preferences is cached in memory, so later calls skip parsing the blob.
        mPodcastsByCode.put(podcastHead.getCode(), localSavedList);
        return localSavedList;
    }

    private void savePodcastsContentLocally(Context context, PodcastHead podcastHead,
            List<Podcast> podcasts) {
        // Memory is always updated; the list is persisted only when the head has a positive
        // content version.
        mPodcastsByCode.put(podcastHead.getCode(), podcasts);

        if (podcastHead.getContentVersion() <= 0) return;

        String json =  PreferenceHelper.getString(context, PreferenceHelper.KEY_PODCAST_DTO);
        PodcastsDTO podcastsDTO;
        if (TextUtils.isEmpty(json)) {
            podcastsDTO = new PodcastsDTO();
        } else {
            // The blob holds every persisted show, so it is read, updated for this code and
            // rewritten whole.
            podcastsDTO = new Gson().fromJson(json, PodcastsDTO.class);
        }

        if (podcastsDTO.getPodcastMap() == null)
            podcastsDTO.setPodcastMap(new HashMap<String, List<Podcast>>());

        if (podcastsDTO.getPodcastHeadVersionMap() == null)
            podcastsDTO.setPodcastHeadVersionMap(new HashMap<String, Integer>());

        // The version is stored with the list so getSavedPodcastsIfAvailable can detect a stale
        // copy.
        podcastsDTO.getPodcastHeadVersionMap().put(podcastHead.getCode(), podcastHead.getContentVersion());
        podcastsDTO.getPodcastMap().put(podcastHead.getCode(), podcasts);
        PreferenceHelper.setString(context, PreferenceHelper.KEY_PODCAST_DTO,
                new Gson().toJson(podcastsDTO));
    }

    @Nullable
    private List<Podcast> getSavedPodcastsIfAvailable(Context context, PodcastHead podcastHead) {
        String json = PreferenceHelper.getString(context, PreferenceHelper.KEY_PODCAST_DTO);
        if (TextUtils.isEmpty(json)) return null;

        PodcastsDTO podcastsDTO = new Gson().fromJson(json, PodcastsDTO.class);
        String podcastCode = podcastHead.getCode();
        Map<String, Integer> podcastHeadCodeVersionMap = podcastsDTO.getPodcastHeadVersionMap();
        if (podcastHeadCodeVersionMap == null || podcastHeadCodeVersionMap.isEmpty() ||
                !podcastHeadCodeVersionMap.containsKey(podcastCode)) return null;

        // remote version is different from local version
        if (podcastHead.getContentVersion() != podcastHeadCodeVersionMap.get(podcastCode).intValue()) {
            // A stale entry is removed and the blob rewritten so it is not checked again; the null
            // result sends the caller to the network. Example: saved version 2 and head version 3
            // give null.
            podcastsDTO.getPodcastMap().remove(podcastCode);
            podcastsDTO.getPodcastHeadVersionMap().remove(podcastCode);
            PreferenceHelper.setString(context, PreferenceHelper.KEY_PODCAST_DTO,
                    new Gson().toJson(podcastsDTO));
            return null;
        }

        // Reached only when the stored and current versions are equal.
        return podcastsDTO.getPodcastMap().get(podcastCode);
    }

    @Nullable
    private PodcastHead getPodcastHeadByCode(@NonNull String code) {
        // Linear search across all languages; the first head with the code wins.
        for(Map.Entry<String, List<PodcastHead>> entry : mPodcastsByLanguage.entrySet()) {
            List<PodcastHead> podcastHeadList = entry.getValue();
            for (PodcastHead podcastHead : podcastHeadList) {
                if (code.equals(podcastHead.getCode())) {
                    return podcastHead;
                }
            }
        }
        return null;
    }
}
