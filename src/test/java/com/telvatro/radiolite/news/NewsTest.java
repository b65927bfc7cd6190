/*
 * Robolectric tests of Home's News tab (index 2) and Articles tab (index 3). Each test opens the
 * app through Ui.open, selects the tab, and checks which exact texts are shown through Ui.find.
 * Taps that start a screen are followed by hand, and web screens are checked by activity type,
 * action bar title and last loaded URL. Some tests point the app at an edited copy of the database
 * JSON through useDatabase, which sets the radiolite.database system property. Edits made before
 * Home opens change the first load, and edits made later are seen only by a reload.
 */
package com.telvatro.radiolite.news;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.activities.HomeActivity;
import com.telvatro.radiolite.activities.NewsActivity;
import com.telvatro.radiolite.activities.NewsWebActivity;
import com.telvatro.radiolite.activities.YouTubePlayerActivity;
import com.telvatro.radiolite.fragments.ArticlesFragment;
import com.telvatro.radiolite.fragments.NewsFragment;
import com.telvatro.radiolite.host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static com.telvatro.radiolite.host.Ui.*;
import static org.junit.Assert.*;

/** The News tab and the Articles tab. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @After
    public void tearDown() {
        // useDatabase sets this property, and leaving it set would make the next test read this
        // test's edited copy.
        System.clearProperty("radiolite.database");
    }

    private static HomeActivity home(int tab) throws Exception {
        // Starts a fresh host each time; homeTab then taps the tab and idles 500 ms.
        HomeActivity home = open();
        homeTab(home, tab);
        return home;
    }

    private static boolean shown(View root, String text) {
        // True only for a visible text view whose text equals this string exactly.
        return find(root, text) != null;
    }

    @Test
    public void newsTabSwitchesLanguagesAndOpensCategoriesPapersAndLiveTv() throws Exception {
        View page = page(home(2), NewsFragment.class);
        View card = page.findViewById(R.id.news_day_today_cv);
        // The tab opens on the same papers, categories and live TV that the Telugu tab shows again
        // below.
        assertTrue(shown(page, "Politics") && shown(page, "Godavari Times") && shown(page, "Deccan Evening"));
        assertTrue("live TV loads when the tab shows", shown(page, "Telugu News Live"));
        assertFalse(shown(page, "National") || shown(page, "City Times"));
        // The day-today card is hidden in this language and shown only after the switch to
        // English.
        assertEquals(View.GONE, card.getVisibility());

        tap(page, "English");
        assertTrue(shown(page, "National") && shown(page, "Business") && shown(page, "City Times"));
        assertFalse(shown(page, "Politics") || shown(page, "Godavari Times") || shown(page, "Telugu News Live"));
        assertEquals(View.VISIBLE, card.getVisibility());
        assertTrue(((TextView) page.findViewById(R.id.news_day_today_text)).getText().toString()
                .startsWith("Day today: clear skies over Hyderabad"));

        tap(page, "National");
        // The category tap only records the intent; the screen is built here and its title must be
        // the category.
        NewsActivity news = (NewsActivity) AppHost.followNextStarted();
        AppHost.idle(300);
        assertEquals("National", news.getSupportActionBar().getTitle());
        tap(news, "Monsoon reaches the southern coast early");
        // The article screen is titled with the paper's name, not the category's.
        webPage(NewsWebActivity.class, "Deccan Evening", "http://127.0.0.1:8089/news/en_national_1.html");

        // The page view still belongs to Home, so it can be tapped after other screens were
        // started.
        tap(page, "City Times");
        webPage(NewsWebActivity.class, "City Times", "http://127.0.0.1:8089/papers/city_times.html");

        tap(page, "USA"); // the tab of the device's country (en_US)
        Activity usa = AppHost.followNextStarted();
        AppHost.idle(300);
        // The country screen's list is checked by one of its headlines.
        assertTrue(shown(usa.getWindow().getDecorView(), "City council approves new bike lanes"));

        tap(page, "Telugu");
        assertTrue(shown(page, "Politics") && shown(page, "Godavari Times") && !shown(page, "City Times"));
        assertEquals(View.GONE, card.getVisibility());
        // The live TV entry is back after the switch to Telugu and opens its own player screen
        // with the entry's name as title.
        tap(page, "Telugu News Live");
        webPage(YouTubePlayerActivity.class, "Telugu News Live", "http://127.0.0.1:8089/tv/telugu_news_live.html");
    }

    /** Without a row of papers or the day-today card the language tabs still switch. */
    @Test
    public void newsTabSwitchesLanguagesWithoutExtraPapersOrDayToday() throws Exception {
        // Both edits are made before Home opens, so the first load reads the edited copy.
        useDatabase(db -> {
            db.getAsJsonObject("newsMain").remove("newsWebSourcesMainExtra");
            db.getAsJsonObject("configuration").addProperty("dayTodayEnabled", false);
        });
        View page = page(home(2), NewsFragment.class);
        tap(page, "English");
        // The English papers still replace the Telugu ones with the extra row removed.
        assertTrue(shown(page, "City Times") && !shown(page, "Godavari Times"));
        assertEquals(View.GONE, page.findViewById(R.id.news_day_today_cv).getVisibility());
        tap(page, "Telugu");
        assertTrue(shown(page, "Godavari Times") && !shown(page, "City Times"));
    }

    /** Pull to refresh reloads the category; a reload that finds nothing keeps the articles shown. */
    @Test
    public void newsCategoryPullToRefresh() throws Exception {
        tap(page(home(2), NewsFragment.class), "Sports");
        NewsActivity news = (NewsActivity) AppHost.followNextStarted();
        AppHost.idle(300);
        View root = news.getWindow().getDecorView();
        SwipeRefreshLayout refresh = news.findViewById(R.id.refresh_layout);
        assertTrue(shown(root, "State team wins the inter-zonal final"));
        assertFalse(refresh.isRefreshing());

        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener"); // what the pull gesture calls
        // The listener field is private, so it has to be made accessible before it is read.
        field.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener pull = (SwipeRefreshLayout.OnRefreshListener) field.get(refresh);
        // The edit comes after the page has loaded, so only the reload can show the changed first
        // title.
        useDatabase(db -> db.getAsJsonObject("news").getAsJsonArray("te_sports").get(0).getAsJsonObject()
                .addProperty("title", "Chess champion returns home"));
        pull.onRefresh();
        // Lets the reload's background work deliver before the list is checked.
        AppHost.idle(300);
        assertTrue(shown(root, "Chess champion returns home"));
        assertFalse(shown(root, "State team wins the inter-zonal final"));

        // With the category removed, the next reload finds nothing.
        useDatabase(db -> db.getAsJsonObject("news").remove("te_sports"));
        pull.onRefresh();
        AppHost.idle(300);
        assertFalse(refresh.isRefreshing());
        // The spinner stops, and the list keeps what the previous reload showed.
        assertTrue(shown(root, "Chess champion returns home"));
    }

    @Test
    public void articlesTabSwitchesCategoriesAndOpensAnArticle() throws Exception {
        // The first category's articles show without a tap; the retry test below empties this load
        // by removing "health".
        View page = page(home(3), ArticlesFragment.class);
        assertTrue(shown(page, "Five habits for better sleep"));
        tap(page, "Technology");
        assertTrue(shown(page, "Keeping your phone battery healthy"));
        assertFalse(shown(page, "Five habits for better sleep"));
        // The article's screen is titled with the category, Technology, not with the article.
        tap(page, "A short guide to podcasts");
        webPage(NewsWebActivity.class, "Technology", "http://127.0.0.1:8089/news/technology_2.html");
    }

    @Test
    public void articlesRetryAfterFailedLoad() throws Exception {
        // Removed before Home opens, so the tab's first load finds nothing and shows the retry
        // text without the image.
        useDatabase(db -> db.getAsJsonObject("news").remove("health"));
        View page = page(home(3), ArticlesFragment.class);
        assertEquals(View.VISIBLE, page.findViewById(R.id.article_refresh_tv).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.article_refresh_image).getVisibility());
        assertFalse(shown(page, "Five habits for better sleep"));

        // Back to the default database file, so the retry finds the category again.
        System.clearProperty("radiolite.database");
        page.findViewById(R.id.article_refresh_button).performClick();
        AppHost.idle(300);
        // A successful retry hides the whole retry block and shows the articles.
        assertEquals(View.GONE, page.findViewById(R.id.article_refresh_ll_main).getVisibility());
        assertTrue(shown(page, "Five habits for better sleep"));
    }
}
