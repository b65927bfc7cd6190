/*
 * Keeps the news data in memory for the whole process, loaded from the Firebase Realtime Database.
 * The main configuration has two paths. When the remote version matches, the cached JSON is parsed
 * with Gson into NewsMainConfigDTO. Otherwise the database node is read, and a successful read
 * both sets the seven fields and is written back as JSON by persistConfig, so a later call with a
 * matching version can take the local path. Articles are cached per category name, and loadNews
 * skips the network for a cached name unless reload is set. Every loader reports through the
 * listener: onSuccess, onUnAvailable when nothing parsable arrived, and onUnauthorized when the
 * read is cancelled. Database reads call back later, while the local and cached paths call back
 * before returning.
 */
package com.telvatro.radiolite.managers;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.telvatro.radiolite.models.Category;
import com.telvatro.radiolite.models.NewsArticle;
import com.telvatro.radiolite.models.NewsSource;
import com.telvatro.radiolite.util.FirebaseUtil;
import com.telvatro.radiolite.util.LogUtil;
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
 * Singleton for the news: the main configuration (categories and paper sources), the articles of
 * each category and the live TV sources.
 */
public class NewsManager {

    /**
     * Used only by the log line of the online config load.
     */
    private static final String LOG_TAG = NewsManager.class.getSimpleName();

    /**
     * Created lazily by getInstance and never cleared, so every field below lives as long as the
     * process.
     */
    private static NewsManager sManager;

    /**
     * Null until a local or online load of the main configuration succeeds. Each successful load
     * replaces all of them together.
     */
    private List<Category> mNewsMainCategories;
    /**
     * Unlike the main and article categories, these five are never checked. After an online load
     * they can be empty lists. After a local load they can be null when the cached JSON lacks
     * them, because only two fields are checked there.
     */
    private List<Category> mNewsSecondaryCategories;
    private List<Category> mNewsCountriesExtra;
    private List<Category> mArticlesCategoryList;
    private List<NewsSource> mNewsWebSourcesMain;
    private List<NewsSource> mNewsWebSourcesMainExtra;
    private List<NewsSource> mNewsWebSourcesSec;

    /**
     * Null until loadVideos succeeds.
     */
    private List<NewsSource> mNewsVideoSource;

    /**
     * Loaded articles keyed by category name, kept for the life of the process.
     */
    private Map<String, List<NewsArticle>> mNewsArticlesByCategory = new HashMap<>();

    /**
     * Lazy creation: the first call builds the instance and each later call returns that same
     * object.
     */
    public static NewsManager getInstance() {
        if (sManager == null) {
            sManager = new NewsManager();
        }
        return sManager;
    }

    private NewsManager() {}

    /**
     * Each getter returns the held list itself, not a copy, or null before the matching load has
     * succeeded.
     */
    public List<Category> getNewsMainCategories() {
        return mNewsMainCategories;
    }

    public List<Category> getNewsSecondaryCategories() {
        return mNewsSecondaryCategories;
    }

    public List<Category> getNewsCountriesExtra() {
        return mNewsCountriesExtra;
    }

    public List<Category> getArticlesCategoryList() {
        return mArticlesCategoryList;
    }

    public List<NewsSource> getNewsWebSourcesMain() {
        return mNewsWebSourcesMain;
    }

    public List<NewsSource> getNewsWebSourcesMainExtra() {
        return mNewsWebSourcesMainExtra;
    }

    public List<NewsSource> getNewsWebSourcesSec() {
        return mNewsWebSourcesSec;
    }

    public List<NewsSource> getNewsVideoSource() {
        return mNewsVideoSource;
    }

    /**
     * Null until loadNews has succeeded for a category of this name.
     */
    @Nullable
    public List<NewsArticle> getNewsArticles(@NonNull Category category) {
        // The lookup uses the name only, so two Category objects with the same name share one
        // entry; a null name maps to HashMap's null key.
        return mNewsArticlesByCategory.get(category.getName());
    }

    /**
     * Reads "news/<category name>". Without reload, articles already held for the category are
     * reused and onSuccess is called before this method returns.
     */
    public void loadNews(@NonNull final Category category, boolean reload, final FirebaseLoaderListener listener) {
        // Only non-empty lists are ever put in the map, so containsKey is true only after a load
        // that found at least one article. For example, a first call reads the database, and a
        // second call with reload false returns at once.
        if (!reload && mNewsArticlesByCategory.containsKey(category.getName())) {
            if (listener != null) listener.onSuccess();
            return;
        }

        // A single-value event reads the node once and then detaches, so later changes in the
        // database do not update the map.
        FirebaseDatabase
                .getInstance()
                .getReference(FirebaseUtil.DB_NODE_NEWS_CONTENT + category.getName())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // The list is built fresh on each read, so a reload replaces the old list
                        // rather than appending to it.
                        List<NewsArticle> articles = new ArrayList<>();
                        for (DataSnapshot articleSnap : dataSnapshot.getChildren()) {
                            NewsArticle article = articleSnap.getValue(NewsArticle.class);
                            // A child that maps to null is skipped instead of failing the whole
                            // category.
                            if (article != null) {
                                articles.add(article);
                            }
                        }

                        // Articles held from an earlier load are kept when nothing parsable came.
                        if (articles.isEmpty()) {
                            if (listener != null) listener.onUnAvailable();
                            return;
                        }

                        // The put replaces the whole list for that name; getNewsArticles returns
                        // it from now on.
                        mNewsArticlesByCategory.put(category.getName(), articles);
                        if (listener != null) listener.onSuccess();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // The map is left untouched on cancel, so any earlier articles stay
                        // available.
                        if (listener != null) listener.onUnauthorized();
                    }
                });
    }

    /**
     * Reads the live TV sources under "news/liveTvs".
     */
    public void loadVideos(final FirebaseLoaderListener listener) {
        // There is no cache check here: each call reads the database again.
        FirebaseDatabase
                .getInstance()
                .getReference(FirebaseUtil.DB_NODE_NEWS_CONTENT + FirebaseUtil.NAME_NEWS_VIDEO)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        List<NewsSource> sources = parseNewsSources(dataSnapshot);
                        // On an empty result the earlier list is kept, which is still null if no
                        // load has succeeded yet.
                        if (sources.isEmpty()) {
                            if (listener != null) listener.onUnAvailable();
                            return;
                        }

                        mNewsVideoSource = sources;
                        if (listener != null) listener.onSuccess();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        if (listener != null) listener.onUnauthorized();
                    }
                });
    }

    /**
     * A matching remote version reuses the cached config JSON; any other version fetches
     * "newsMain" from the database.
     */
    public void loadNewsMainConfig(Context context, long remoteVersion, FirebaseLoaderListener listener) {
        // The stored version decides the path. A mismatch always goes online, even when a cached
        // JSON exists.
        if (PreferenceHelper.isSameRemoteVersion(context, remoteVersion,
                PreferenceHelper.KEY_NEWS_MAIN_CONFIG_VERSION)) {
            loadNewsMainConfigFromLocal(context, listener);
        } else {
            loadNewsMainConfigOnline(context, listener);
        }
    }

    private void loadNewsMainConfigFromLocal(Context context, FirebaseLoaderListener listener) {
        // This reads the JSON that persistConfig wrote after the last successful online load.
        String configJson = PreferenceHelper.getString(context, PreferenceHelper.KEY_NEWS_MAIN_CONFIG);

        // An empty or incomplete cache falls through to an online fetch.
        if (TextUtils.isEmpty(configJson)) {
            loadNewsMainConfigOnline(context, listener);
            return;
        }

        NewsMainConfigDTO configDTO = new Gson().fromJson(configJson, NewsMainConfigDTO.class);
        // These are the same two lists the online path requires to be non-empty; a cache without
        // either of them is treated like no cache.
        if (configDTO == null || configDTO.newsMainCategories == null
                || configDTO.articleCategories == null) {
            loadNewsMainConfigOnline(context, listener);
            return;
        }

        // All seven fields are replaced together, so they always come from one stored snapshot.
        mNewsMainCategories = configDTO.newsMainCategories;
        mNewsSecondaryCategories = configDTO.newsSecondaryCategories;
        mNewsCountriesExtra = configDTO.newsCountriesExtra;
        mArticlesCategoryList = configDTO.articleCategories;
        mNewsWebSourcesMain = configDTO.newsWebSourcesMain;
        mNewsWebSourcesMainExtra = configDTO.newsWebSourcesMainExtra;
        mNewsWebSourcesSec = configDTO.newsWebSourcesSec;

        // This runs before loadNewsMainConfig returns, unlike the online path, whose callback
        // comes later.
        if (listener != null) listener.onSuccess();
    }

    private void loadNewsMainConfigOnline(final Context context, final FirebaseLoaderListener listener) {
        FirebaseDatabase
                .getInstance()
                .getReference(FirebaseUtil.DB_NODE_NEWS_MAIN)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Absent nodes give empty lists, not null.
                        List<Category> mainCategories = new ArrayList<>();
                        List<Category> secondaryCategories = new ArrayList<>();
                        List<Category> countriesExtra = new ArrayList<>();
                        List<Category> articleCategories = new ArrayList<>();
                        List<NewsSource> webSourcesMain = new ArrayList<>();
                        List<NewsSource> webSourcesMainExtra = new ArrayList<>();
                        List<NewsSource> webSourcesSec = new ArrayList<>();

                        // Each direct child is matched by its key against the seven node names; a
                        // child with any other key is ignored.
                        for (DataSnapshot nodeSnap : dataSnapshot.getChildren()) {
                            String key = nodeSnap.getKey();
                            if (FirebaseUtil.DB_NODE_NEWS_CATEGORIES_MAIN.equals(key)) {
                                mainCategories = parseCategories(nodeSnap);
                            } else if (FirebaseUtil.DB_NODE_NEWS_CATEGORIES_SECONDARY.equals(key)) {
                                secondaryCategories = parseCategories(nodeSnap);
                            } else if (FirebaseUtil.DB_NODE_NEWS_CATEGORIES_COUNTRIES_EXTRA.equals(key)) {
                                countriesExtra = parseCategories(nodeSnap);
                            } else if (FirebaseUtil.DB_NODE_ARTICLES_CATEGORIES.equals(key)) {
                                articleCategories = parseCategories(nodeSnap);
                            } else if (FirebaseUtil.DB_NODE_NEWS_WEB_SOURCE_MAIN.equals(key)) {
                                webSourcesMain = parseNewsSources(nodeSnap);
                            } else if (FirebaseUtil.DB_NODE_NEWS_WEB_SOURCE_MAIN_EXTRA.equals(key)) {
                                webSourcesMainExtra = parseNewsSources(nodeSnap);
                            } else if (FirebaseUtil.DB_NODE_NEWS_WEB_SOURCE_SEC.equals(key)) {
                                webSourcesSec = parseNewsSources(nodeSnap);
                            }
                        }

                        // The news grid and the articles tab cannot show without their
                        // categories. The previously loaded fields are kept then.
                        if (mainCategories.isEmpty() || articleCategories.isEmpty()) {
                            // The log line marks this case, since the listener alone cannot tell
                            // it apart from an empty node.
                            LogUtil.d(LOG_TAG, "news main config unavailable");
                            if (listener != null) listener.onUnAvailable();
                            return;
                        }

                        // All seven fields are assigned only after the check passes, so a partial
                        // read never mixes new lists with old ones.
                        mNewsMainCategories = mainCategories;
                        mNewsSecondaryCategories = secondaryCategories;
                        mNewsCountriesExtra = countriesExtra;
                        mArticlesCategoryList = articleCategories;
                        mNewsWebSourcesMain = webSourcesMain;
                        mNewsWebSourcesMainExtra = webSourcesMainExtra;
                        mNewsWebSourcesSec = webSourcesSec;

                        // persistConfig reads the fields, so it must run after the assignments
                        // above; called earlier, it would store the previous config.
                        persistConfig(context);

                        // The listener is told of success only after the JSON is stored, so a
                        // caller reacting to it finds the cache already written.
                        if (listener != null) listener.onSuccess();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // On cancel, none of the fields or the stored JSON change.
                        if (listener != null) listener.onUnauthorized();
                    }
                });
    }

    /**
     * Writes the fields as JSON under the key that loadNewsMainConfigFromLocal reads.
     */
    private void persistConfig(Context context) {
        // Gson names JSON keys after the DTO fields, so renaming a DTO field stops an already
        // stored config from being read back into it.
        NewsMainConfigDTO configDTO = new NewsMainConfigDTO();
        configDTO.newsMainCategories = mNewsMainCategories;
        configDTO.newsSecondaryCategories = mNewsSecondaryCategories;
        configDTO.newsCountriesExtra = mNewsCountriesExtra;
        configDTO.articleCategories = mArticlesCategoryList;
        configDTO.newsWebSourcesMain = mNewsWebSourcesMain;
        configDTO.newsWebSourcesMainExtra = mNewsWebSourcesMainExtra;
        configDTO.newsWebSourcesSec = mNewsWebSourcesSec;

        PreferenceHelper.setString(context, PreferenceHelper.KEY_NEWS_MAIN_CONFIG,
                new Gson().toJson(configDTO));
    }

    @NonNull
    private static List<Category> parseCategories(DataSnapshot listSnap) {
        // The result is never null. Children that map to null are dropped, and the rest keep the
        // order in which the snapshot lists them.
        List<Category> categories = new ArrayList<>();
        for (DataSnapshot categorySnap : listSnap.getChildren()) {
            Category category = categorySnap.getValue(Category.class);
            if (category != null) {
                categories.add(category);
            }
        }
        return categories;
    }

    @NonNull
    private static List<NewsSource> parseNewsSources(DataSnapshot listSnap) {
        // The same shape as parseCategories, used both for the web source nodes and for the live
        // TV node.
        List<NewsSource> sources = new ArrayList<>();
        for (DataSnapshot sourceSnap : listSnap.getChildren()) {
            NewsSource source = sourceSnap.getValue(NewsSource.class);
            if (source != null) {
                sources.add(source);
            }
        }
        return sources;
    }

    /**
     * The local copy of the "newsMain" node, stored as JSON in the preferences.
     */
    private static class NewsMainConfigDTO {
        /**
         * Each field name is a JSON key of the cached config, shared by persistConfig and
         * loadNewsMainConfigFromLocal.
         */
        List<Category> newsMainCategories;
        List<Category> newsSecondaryCategories;
        List<Category> newsCountriesExtra;
        List<Category> articleCategories;
        List<NewsSource> newsWebSourcesMain;
        List<NewsSource> newsWebSourcesMainExtra;
        List<NewsSource> newsWebSourcesSec;
    }
}
