/*
 * Robolectric tests that drive the app through AppHost, the way a user would: start the host,
 * launch the launcher intent, open each activity the app asks for, then click views and check
 * texts, drawables and the state of RadioManager and StationManager. Each activity is opened by
 * popping the next started intent and building it with a controller, so intents are consumed in
 * the order they were started. The DB system property is shared between tests: database() points
 * it at an edited copy of stubs/database.json, and useDefaultDatabase clears it after every test.
 * Most steps run the main looper for a fixed time, or poll with until(), because playback, loading
 * and dialogs settle asynchronously.
 */
package com.telvatro.radiolite.radio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.*;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.*;
import com.telvatro.radiolite.R;
import com.telvatro.radiolite.activities.*;
import com.telvatro.radiolite.fragments.PodcastsFragment;
import com.telvatro.radiolite.fragments.RadiosFragment;
import com.telvatro.radiolite.host.AppHost;
import com.telvatro.radiolite.managers.*;
import com.telvatro.radiolite.models.Station;
import com.telvatro.radiolite.player.CacheUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start, the radios tab, playing a station, search, the lists and next from favorites, and
 * the rules of RadioManager and StationManager they rest on, through the host.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioJobsTest {

    /**
     * Description text the player and mini player show while a stream connects;
     * assertBufferingThen requires it among the recorded texts before the final one.
     */
    private static final String BUFFERING = "Connecting, buffering…";
    /**
     * Name of the system property holding the path of the JSON database file the app reads; when
     * it is cleared, the tests expect the app to fall back to its default data.
     */
    private static final String DB = "radiolite.database";
    /**
     * Key in the media session extras that the stream-status custom action fills; the test reads
     * it as whole seconds.
     */
    private static final String FROM_PLAY = "com.telvatro.radiolite.total_time_from_play";

    /**
     * A fresh folder for each test holds the edited database copies, so no test sees another
     * test's file.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Runs after every test, so a broken or edited database set by one test never reaches the next
     * one.
     */
    @After
    public void useDefaultDatabase() {
        System.clearProperty(DB);
    }

    @Test
    public void startOpensHomeWithFourTabsAndRetriesAfterUnreadableData() throws Exception {
        // Points the app at a file in the temporary folder that is never created, so the splash
        // cannot read any data.
        System.setProperty(DB, new File(tmp.getRoot(), "missing.json").getPath());
        AppHost.startHost();
        // Launching the launcher intent shows the splash; 300 ms of looper time lets its load
        // attempt finish before the error is checked.
        Activity splash = AppHost.launch(AppHost.launcherIntent());
        AppHost.idle(300);
        assertSplashError(splash);
        // Readable, but without radios: still the error.
        database(root -> root.remove("radios"));
        // After the edit the file parses but has no "radios" object, and retry still ends in the
        // error state with no activity started.
        click(splash.findViewById(R.id.splash_button_retry));
        assertSplashError(splash);

        // With the property cleared, the app reads its default data; performClick is used without
        // idling because open() polls until Home is started.
        System.clearProperty(DB);
        splash.findViewById(R.id.splash_button_retry).performClick();
        HomeActivity home = open(HomeActivity.class).get();
        // The splash finishes itself once Home is started, so Back cannot return to it.
        assertTrue(splash.isFinishing());
        // texts() walks the tab layout depth first and keeps only visible non-empty texts, giving
        // the tab labels in their on-screen order.
        assertEquals(asList("Radios", "Podcasts", "News", "Articles"), texts(home.findViewById(R.id.station_tab_layout)));
    }

    @Test
    public void radiosTabShowsCategoryAndLanguageRowsPlayStoreCardAndTabs() throws Exception {
        AppHost.startHost();
        // home() launches the app again and opens a new HomeActivity; fragment() returns the view
        // of the RadiosFragment it holds.
        View radios = fragment(home().get(), RadiosFragment.class);
        // The depth-first walk yields each row title, then its "See all" label, then the row's
        // station names; the "Other languages" heading comes before its language rows, and the
        // Play Store card's text and button come last.
        assertEquals(asList("Devotional", "See all", "Bhakti Radio", "Annamayya Keerthanalu",
                "Suprabhatam FM", "Film Music", "See all", "Cinema Hits", "Old Melodies", "Mass Beats",
                "Other languages", "English", "See all", "City FM", "Classic Rock",
                "Hindi", "See all", "Bollywood Gold", "Ghazal Raat",
                "Listen to more Hindi radio stations in our Hindi radio app.", "Get it on Play Store"),
                texts(radios.findViewById(R.id.radios_ll_main)));
        // items() binds every adapter position, so rows scrolled out of view are included.
        assertEquals(asList("Search", "Recently played", "Favorites"), items(radios.findViewById(R.id.secondary_tab_rv)));

        // tap() finds the text and climbs to the nearest ancestor with a click listener, which
        // here starts a market intent for the Hindi app.
        tap(radios, "Get it on Play Store");
        assertEquals("market://details?id=com.telvatro.radiohindi", next().getDataString());
        // seeAll() finds the row by its title and clicks the "See all" view of that row, which
        // opens the list of that language.
        seeAll(radios, "Hindi");
        SelectableListActivity hindi = open(SelectableListActivity.class).get();
        assertEquals("Hindi", title(hindi));
        assertEquals(asList("Bollywood Gold", "Ghazal Raat"), items(hindi.findViewById(R.id.selectable_list_rv)));

        // A recording adds the Recorded tab the next time the page is built.
        assertTrue(new File(CacheUtil.getRecordingsDir(app()), "Morning show.mp3").createNewFile());
        // The fragment is fetched from a newly opened Home, because the tab list is built when the
        // page is built and the existing page was built before the file existed.
        radios = fragment(home().get(), RadiosFragment.class);
        View tabs = radios.findViewById(R.id.secondary_tab_rv);
        assertEquals(asList("Search", "Recently played", "Favorites", "Recorded"), items(tabs));
        // performClick is enough here because next() reads the queued intent without needing the
        // activity to start.
        item(tabs, "Recorded").performClick();
        assertEquals(RecordsActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void stationPlaysThroughServiceWithPlayerAndMiniPlayerControls() throws Exception {
        AppHost.startHost();
        // The controller is kept so Home can be stopped while the player covers it and then
        // restarted to check the mini player.
        ActivityController<HomeActivity> homeController = home();
        HomeActivity home = homeController.get();
        View mini = home.findViewById(R.id.list_player_container);
        assertEquals(View.GONE, mini.getVisibility());
        tap(fragment(home, RadiosFragment.class), "Cinema Hits");
        // Home is paused and stopped before the player opens, so the later restart().resume()
        // follows a valid lifecycle order.
        homeController.pause().stop();
        ActivityController<RadioPlayerActivity> playerController = open(RadioPlayerActivity.class);
        RadioPlayerActivity player = playerController.get();
        // The player has a LIVE label, a main play/stop button and a second pause/stop button; the
        // steps below check how each changes the other two.
        View live = player.findViewById(R.id.player_live_tv);
        View main = player.findViewById(R.id.player_play_stop_ib);
        View second = player.findViewById(R.id.player_pause_stop_ib);
        assertEquals("Cinema Hits", text(player, R.id.player_station_name_tv));
        // assertPlaying waits for the station's description, then expects the stop icon on the
        // main button and the pause icon on the second one.
        assertPlaying(player, "The latest film songs");

        // Pausing with the second button turns the label into "GO LIVE" and the main button into
        // play.
        click(second);
        assertEquals("GO LIVE", text(player, R.id.player_live_tv));
        assertEquals(R.drawable.ic_play_enabled, image(main));
        // Tapping "GO LIVE" resumes the stream, and the label and both buttons return to the
        // playing state.
        click(live);
        assertEquals("LIVE", text(player, R.id.player_live_tv));
        assertPlaying(player, "The latest film songs");
        // Pause and then the main button also resume playing, so play works from the paused state
        // as well.
        click(second);
        click(main);
        assertPlaying(player, "The latest film songs");

        // The main button while playing stops the stream: it shows play and the second button is
        // disabled, because there is nothing to pause.
        click(main);
        assertEquals(R.drawable.ic_play_enabled, image(main));
        assertFalse(second.isEnabled());
        // record() collects every text set on the description view from now on, so the buffering
        // text can be seen even though it is replaced quickly.
        List<String> shown = record(player.findViewById(R.id.player_station_description_tv));
        // Asked while it buffers, before any start, the time from play counts from zero.
        Bundle[] status = new Bundle[1];
        // Only the first extras carrying the key are kept, so later status updates cannot
        // overwrite the value read during buffering.
        MediaControllerCompat.getMediaController(player).registerCallback(new MediaControllerCompat.Callback() {
            public void onExtrasChanged(Bundle extras) {
                if (status[0] == null && extras.containsKey(FROM_PLAY)) {
                    status[0] = extras;
                }
            }
        });
        // Play is pressed without idling, so the custom action below reaches the service while it
        // is still buffering, before any start is reported.
        main.performClick();
        // Asks the service through the session's transport controls to publish its stream status
        // in the session extras.
        MediaControllerCompat.getMediaController(player).getTransportControls().sendCustomAction("com.telvatro.radiolite.stream-status", null);
        AppHost.idle(300);
        // The value is compared with the current epoch seconds within five: if the clock reads
        // 1,000,000,000,000 ms, then 1,000,000,000 s is expected, and anything from 999,999,995 to
        // 1,000,000,005 passes.
        assertEquals(System.currentTimeMillis() / 1000, status[0].getInt(FROM_PLAY), 5);
        assertBufferingThen(shown, "The latest film songs");
        assertPlaying(player, "The latest film songs");

        // The first next shows the next-from-favorites dialog instead of changing the station.
        skipNextDialog(player);
        assertEquals("Cinema Hits", text(player, R.id.player_station_name_tv));
        // The recorded texts are cleared so the buffering check below applies only to the change
        // to the new station.
        shown.clear();
        click(player.findViewById(R.id.player_next_ib));
        // With favorites off, next moves alphabetically inside the language: after Cinema Hits
        // comes Mass Beats.
        assertEquals("Mass Beats", text(player, R.id.player_station_name_tv));
        assertBufferingThen(shown, "Dance numbers non-stop");
        // Two presses of previous go from Mass Beats back past Cinema Hits to Bhakti Radio; only
        // the second press idles, so both clicks are handled before the check.
        player.findViewById(R.id.player_previous_ib).performClick();
        click(player.findViewById(R.id.player_previous_ib));
        assertEquals("Bhakti Radio", text(player, R.id.player_station_name_tv));
        assertPlaying(player, "Devotional songs and stotras");

        View like = player.findViewById(R.id.player_like_ib);
        // Like toggles the favorite: the first press adds the station, shows a toast and the
        // filled icon, and the second press removes it again.
        like.performClick();
        assertEquals("Added to your favorites", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_liked, image(like));
        assertEquals("Bhakti Radio", RadioManager.getInstance().getAllFavoritesToDisplay(player).get(0).getName());
        like.performClick();
        assertEquals("Removed from your favorites", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_like, image(like));
        assertTrue(RadioManager.getInstance().getAllFavoritesToDisplay(player).isEmpty());

        // Back on Home the mini player follows the service: stop, then play again.
        playerController.pause().stop().destroy();
        homeController.restart().resume();
        View miniButton = home.findViewById(R.id.list_player_ib);
        assertEquals(View.VISIBLE, mini.getVisibility());
        // The mini player's title is set asynchronously, so the test waits until it shows the
        // playing station.
        until(() -> "Bhakti Radio".equals(text(home, R.id.list_player_tv)));
        assertEquals(R.drawable.ic_stop_vector_enabled, image(miniButton));
        // The mini button stops playback and switches to the play icon; pressing it again shows
        // the buffering text and then the station name.
        click(miniButton);
        assertEquals(R.drawable.ic_play_vector_enabled, image(miniButton));
        shown = record(home.findViewById(R.id.list_player_tv));
        click(miniButton);
        assertBufferingThen(shown, "Bhakti Radio");
        assertEquals(R.drawable.ic_stop_vector_enabled, image(miniButton));
        // The test expects a player activity intent to have been queued during the mini player
        // steps above.
        assertEquals(RadioPlayerActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void unreachableStreamShowsErrorState() throws Exception {
        // The edited database points Mass Beats at a loopback URL that the test expects to fail to
        // connect.
        database(root -> station(root, "telugu", "te_mass_beats").addProperty("streamURL", "http://127.0.0.1:8089/missing"));
        AppHost.startHost();
        tap(fragment(home().get(), RadiosFragment.class), "Cinema Hits");
        RadioPlayerActivity player = open(RadioPlayerActivity.class).get();
        // The dialog is answered first so that next moves to Mass Beats instead of asking about
        // favorites again.
        skipNextDialog(player);
        click(player.findViewById(R.id.player_next_ib));
        assertEquals("Mass Beats", text(player, R.id.player_station_name_tv));
        // The error dialog appears asynchronously, once the connection has failed.
        until(() -> ShadowAlertDialog.getLatestDialog() != null);
        assertEquals("Station not reachable", text(player, R.id.player_station_description_tv));
        // Pause is disabled in the error state, while play stays enabled to try the station again.
        assertFalse(player.findViewById(R.id.player_pause_stop_ib).isEnabled());
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(player.getString(R.string.station_not_reachable_detail_message), shadowOf(alert).getMessage().toString());
        // Play, enabled in the error state, tries the station again.
        alert.cancel();
        List<String> shown = record(player.findViewById(R.id.player_station_description_tv));
        click(player.findViewById(R.id.player_play_stop_ib));
        // Waits for a dialog other than the cancelled one, meaning the retry has failed again.
        until(() -> ShadowAlertDialog.getLatestDialog() != alert);
        // The retry shows the buffering text and then the error description again.
        assertBufferingThen(shown, "Station not reachable");
        // The positive button of the error dialog finishes the player.
        click(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(player.isFinishing());
    }

    @Test
    public void searchFiltersStationsThatPlayAndPodcastsThatOpenTheirDetail() throws Exception {
        AppHost.startHost();
        HomeActivity home = home().get();
        tap(fragment(home, RadiosFragment.class), "Search");
        SearchActivity search = open(SearchActivity.class).get();
        View results = search.findViewById(R.id.search_rv_results);
        // The unfiltered results list every station of every language, sorted by name.
        List<String> all = items(results);
        assertEquals(asList("Annamayya Keerthanalu", "Bhakti Radio", "Bollywood Gold", "Cinema Hits", "City FM",
                "Classic Rock", "Ghazal Raat", "Mass Beats", "Old Melodies", "Suprabhatam FM"), all);
        // " CL " finds only Classic Rock, so the filter ignores case and the surrounding spaces;
        // City FM has no "cl" and is left out.
        query(search, " CL ");
        assertEquals(asList("Classic Rock"), items(results));
        // An empty query brings back the full list.
        query(search, "");
        assertEquals(all, items(results));
        // The row is found only after filtering; tapping it opens the player on that station with
        // its description.
        query(search, "gold");
        item(results, "Bollywood Gold").performClick();
        RadioPlayerActivity player = open(RadioPlayerActivity.class).get();
        assertEquals("Bollywood Gold", text(player, R.id.player_station_name_tv));
        assertEquals("Hindi film songs", text(player, R.id.player_station_description_tv));

        // The same Search tab on the podcasts page opens SearchActivity listing podcasts instead,
        // and a podcast row opens its detail page.
        tap(fragment(home, PodcastsFragment.class), "Search");
        search = open(SearchActivity.class).get();
        results = search.findViewById(R.id.search_rv_results);
        assertEquals(asList("Bedtime Tales", "Katha Samayam", "Pravachanam", "Science Minute"), items(results));
        query(search, "tales");
        assertEquals(asList("Bedtime Tales"), items(results));
        item(results, "Bedtime Tales").performClick();
        assertEquals("Bedtime Tales", text(open(PodcastDetailActivity.class).get(), R.id.podcast_detail_tv_title));
    }

    @Test
    public void seeAllAndFavoriteAndRecentListsReloadOnReturn() throws Exception {
        AppHost.startHost();
        HomeActivity home = home().get();
        View radios = fragment(home, RadiosFragment.class);
        // See all for a row opens a list titled with the row's name, holding the row's stations in
        // the row's order.
        seeAll(radios, "Film Music");
        SelectableListActivity seeAll = open(SelectableListActivity.class).get();
        assertEquals("Film Music", title(seeAll));
        View list = seeAll.findViewById(R.id.selectable_list_rv);
        assertEquals(asList("Cinema Hits", "Old Melodies", "Mass Beats"), items(list));
        // Picking a station from the list opens the player on it and records it as recently
        // played.
        item(list, "Old Melodies").performClick();
        assertEquals("Old Melodies", text(open(RadioPlayerActivity.class).get(), R.id.player_station_name_tv));

        tap(radios, "Recently played");
        // Recently played holds only the station played above.
        assertEquals(asList("Old Melodies"), items(open(RefreshListActivity.class).get().findViewById(R.id.selectable_list_rv)));

        tap(radios, "Favorites");
        ActivityController<RefreshListActivity> favoritesController = open(RefreshListActivity.class);
        RefreshListActivity favorites = favoritesController.get();
        list = favorites.findViewById(R.id.selectable_list_rv);
        // There are no favorites yet, but the list's mini player already shows the station that
        // was played.
        assertTrue(items(list).isEmpty());
        assertEquals("Old Melodies", text(favorites, R.id.list_player_tv));
        // Clicking the mini player opens the player, where like makes the station a favorite.
        favorites.findViewById(R.id.list_player_container).performClick();
        favoritesController.pause().stop();
        ActivityController<RadioPlayerActivity> playerController = open(RadioPlayerActivity.class);
        playerController.get().findViewById(R.id.player_like_ib).performClick();
        playerController.pause().stop().destroy();
        // Restarting the favorites screen reloads its list, so the new favorite appears without
        // reopening the screen.
        favoritesController.restart().resume();
        AppHost.idle(300);
        assertEquals(asList("Old Melodies"), items(list));

        // The podcast favorite is set directly through PodcastManager, and its favorites list
        // opens the podcast's detail page.
        PodcastManager.getInstance().setPodcastFavorite(home, "en_tales", true);
        tap(fragment(home, PodcastsFragment.class), "Favorites");
        list = open(RefreshListActivity.class).get().findViewById(R.id.selectable_list_rv);
        assertEquals(asList("Bedtime Tales"), items(list));
        item(list, "Bedtime Tales").performClick();
        assertEquals(PodcastDetailActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void nextFromFavoritesIsChosenInTheDialogAndCyclesThroughMarkedStations() throws Exception {
        AppHost.startHost();
        tap(fragment(home().get(), RadiosFragment.class), "Cinema Hits");
        ActivityController<RadioPlayerActivity> playerController = open(RadioPlayerActivity.class);
        RadioPlayerActivity player = playerController.get();
        // With no choice saved yet, the first press of next opens the next-from-favorites dialog.
        click(player.findViewById(R.id.player_next_ib));
        View content = dialog(player).getView();
        // Choosing the favorites option saves the preference at once, even though there are no
        // favorites yet.
        click(content.findViewById(R.id.next_from_fav_rb_fav));
        // Saved even without favorites; the warning asks for two.
        assertTrue(StationManager.getInstance().isPlayFavoritesOnNextSelection(player));
        assertEquals(View.VISIBLE, content.findViewById(R.id.next_from_fav_tv_warning).getVisibility());
        // The add-favorites link closes the dialog and starts AddFavoritesActivity.
        click(content.findViewById(R.id.next_from_fav_tv_add_fav));
        assertNull(dialog(player));
        playerController.pause().stop();
        ActivityController<AddFavoritesActivity> addController = open(AddFavoritesActivity.class);
        View list = addController.get().findViewById(R.id.search_rv_results);
        // Each tap on a row marks that station as a favorite, and its heart icon turns on.
        for (String station : new String[] {"Annamayya Keerthanalu", "Bhakti Radio", "City FM"}) {
            item(list, station).performClick();
            assertEquals(R.drawable.ic_list_favorite_on, image(item(list, station).findViewById(R.id.search_item_iv_favorite)));
        }
        // A station that was not tapped keeps the off icon.
        assertEquals(R.drawable.ic_list_favorite_off, image(item(list, "Cinema Hits").findViewById(R.id.search_item_iv_favorite)));
        addController.pause().stop().destroy();
        // Restarting the player lets it pick up the favorites added while it was stopped.
        playerController.restart().resume();
        AppHost.idle(300);

        // Favorites newest first: City FM, Bhakti Radio, Annamayya Keerthanalu.
        List<String> names = new ArrayList<>();
        // In favorites order (City FM, Bhakti Radio, Annamayya Keerthanalu), next goes from Bhakti
        // (index 1) to Annamayya (index 2), wraps from index 2 to City FM (index 0), and previous
        // wraps from City FM back to Annamayya.
        for (int id : new int[] {R.id.player_next_ib, R.id.player_next_ib, R.id.player_next_ib, R.id.player_previous_ib}) {
            click(player.findViewById(id));
            names.add(text(player, R.id.player_station_name_tv));
        }
        assertEquals(asList("Bhakti Radio", "Annamayya Keerthanalu", "City FM", "Annamayya Keerthanalu"), names);
        // The description follows the last station chosen.
        assertEquals("Keerthanas around the clock", text(player, R.id.player_station_description_tv));
    }

    @Test
    public void radiosComeFromStoredJsonUntilTheVersionChanges() throws Exception {
        AppHost.startHost();
        assertNotNull(find(fragment(home().get(), RadiosFragment.class), "Cinema Hits"));
        // A Hindi station is stored as recent and as a favorite, so the test can check what
        // happens to them once Hindi is removed.
        RadioManager.getInstance().setRecentlySelectedRadios(app(), loaded("hindi", "hi_ghazal"));
        RadioManager.getInstance().setRadioAsFavorite(app(), loaded("hindi", "hi_ghazal"), true);
        // The file is renamed without a version change, and Home still shows the old name, because
        // the app keeps the copy it stored earlier.
        database(root -> station(root, "telugu", "te_cinema_hits").addProperty("name", "Cinema Hits Two"));
        assertNotNull(find(fragment(home().get(), RadiosFragment.class), "Cinema Hits"));
        // The new version also drops Hindi: its recent and favorite stations are left out.
        database(root -> {
            station(root, "telugu", "te_cinema_hits").addProperty("name", "Cinema Hits Two");
            // Raising radioVersion makes the app replace its stored radios with this file's
            // content.
            root.getAsJsonObject("configuration").addProperty("radioVersion", 4);
            root.getAsJsonObject("radios").remove("hindi");
            // Index 1 of otherLanguages is the second entry, the one the test treats as Hindi; it
            // is removed together with the language itself.
            root.getAsJsonObject("radios").getAsJsonObject("configuration").getAsJsonArray("otherLanguages").remove(1);
        });
        View radios = fragment(home().get(), RadiosFragment.class);
        assertNull(find(radios, "Cinema Hits"));
        assertNotNull(find(radios, "Cinema Hits Two"));
        // Recents and favorites whose language is gone are left out of both lists.
        assertTrue(RadioManager.getInstance().getRecentlySelectedRadiosForDisplay(app()).isEmpty());
        assertTrue(RadioManager.getInstance().getAllFavoritesToDisplay(app()).isEmpty());
    }

    @Test
    public void favoritesKeepThirtyAndRecentsFifteenNewestFirst() throws Exception {
        database(root -> {
            // Thirty-one copies of the first Telugu station are appended with codes extra_0 to
            // extra_30, so there are enough stations to pass both limits.
            JsonArray telugu = root.getAsJsonObject("radios").getAsJsonArray("telugu");
            for (int i = 0; i < 31; i++) {
                JsonObject station = telugu.get(0).getAsJsonObject().deepCopy();
                station.addProperty("code", "extra_" + i);
                telugu.add(station);
            }
        });
        AppHost.startHost();
        home();
        Application app = app();
        RadioManager radios = RadioManager.getInstance();
        List<Station> stations = radios.getRadiosByLanguage().get("telugu");
        // Thirty-one favorites are added in order, one more than the limit.
        for (int i = 0; i < 31; i++) {
            radios.setRadioAsFavorite(app, stations.get(i), true);
        }
        List<Station> favorites = radios.getAllFavoritesToDisplay(app);
        // The list keeps 30, newest first, so stations[30] leads and stations[0], the oldest, has
        // been dropped.
        assertEquals(asList(30, stations.get(30)), asList(favorites.size(), favorites.get(0)));
        assertFalse(favorites.contains(stations.get(0)));
        // Marking an existing favorite again moves it to the front without a duplicate: the size
        // stays 30 and stations[30] moves to second place.
        radios.setRadioAsFavorite(app, stations.get(10), true);
        favorites = radios.getAllFavoritesToDisplay(app);
        assertEquals(asList(30, stations.get(10), stations.get(30)), asList(favorites.size(), favorites.get(0), favorites.get(1)));
        // Unmarking removes it, leaving 29.
        radios.setRadioAsFavorite(app, stations.get(10), false);
        assertFalse(radios.isRadioSetAsFavorite(app, stations.get(10)));
        assertEquals(29, radios.getAllFavoritesToDisplay(app).size());

        // Sixteen recents, one more than the limit of 15, push out stations[0]; stations[15]
        // leads.
        for (int i = 0; i < 16; i++) {
            radios.setRecentlySelectedRadios(app, stations.get(i));
        }
        List<Station> recents = radios.getRecentlySelectedRadiosForDisplay(app);
        assertEquals(asList(15, stations.get(15)), asList(recents.size(), recents.get(0)));
        assertFalse(recents.contains(stations.get(0)));
        // Selecting stations[3] again moves it to the front, keeps the size at 15, and it appears
        // only once.
        radios.setRecentlySelectedRadios(app, stations.get(3));
        recents = radios.getRecentlySelectedRadiosForDisplay(app);
        assertEquals(asList(15, stations.get(3), stations.get(15)), asList(recents.size(), recents.get(0), recents.get(1)));
        assertEquals(recents.indexOf(stations.get(3)), recents.lastIndexOf(stations.get(3)));
        // After a restart the last selected station is the one playing.
        assertEquals(stations.get(3), StationManager.getInstance().getNowPlaying(app));
    }

    @Test
    public void nextAndPreviousGoAlphabeticallyInTheLanguageUnlessTwoFavoritesExist() throws Exception {
        AppHost.startHost();
        home();
        StationManager manager = StationManager.getInstance();
        // Suprabhatam FM is last alphabetically in Telugu, so next wraps around to Annamayya
        // Keerthanalu, and previous is Old Melodies.
        assertEquals(asList("Annamayya Keerthanalu", "Old Melodies"), neighbours("telugu", "te_suprabhatam"));
        // Annamayya Keerthanalu is first, so next is Bhakti Radio and previous wraps around to
        // Suprabhatam FM.
        assertEquals(asList("Bhakti Radio", "Suprabhatam FM"), neighbours("telugu", "te_annamayya"));
        // From City FM, with Classic Rock as the only other English station shown, both directions
        // land on Classic Rock.
        assertEquals(asList("Classic Rock", "Classic Rock"), neighbours("english", "en_city_fm"));

        // The favorites preference is on but there is only one favorite, so next and previous stay
        // alphabetical in Telugu.
        manager.setPlayNextSelectionAsFavorites(app(), true);
        RadioManager.getInstance().setRadioAsFavorite(app(), loaded("hindi", "hi_ghazal"), true);
        assertEquals(asList("Mass Beats", "Bhakti Radio"), neighbours("telugu", "te_cinema_hits"));
        RadioManager.getInstance().setRadioAsFavorite(app(), loaded("english", "en_city_fm"), true);
        RadioManager.getInstance().setRadioAsFavorite(app(), loaded("telugu", "te_mass_beats"), true);
        // Favorites newest first: Mass Beats, City FM, Ghazal Raat.
        assertEquals(asList("City FM", "Ghazal Raat"), neighbours("telugu", "te_mass_beats"));
        // From Ghazal Raat (index 2), next wraps around to Mass Beats and previous is City FM.
        assertEquals(asList("Mass Beats", "City FM"), neighbours("hindi", "hi_ghazal"));
    }

    @Test
    public void sessionTimesOutBeforeStartAndAfterAnHour() throws Exception {
        AppHost.startHost();
        StationManager manager = StationManager.getInstance();
        // No session has started before Home opens, so the session counts as timed out.
        assertTrue(manager.isSessionTimedOut());
        ActivityController<HomeActivity> home = home();
        assertFalse(manager.isSessionTimedOut());
        // The manager reads System.currentTimeMillis, which Robolectric's clock does not move:
        // the session start is set back instead.
        long now = System.currentTimeMillis();
        ReflectionHelpers.setField(manager, "mCurrentTimeInMilliSec", now - 59 * 60000L);
        // Fifty-nine minutes after the start, a Home restart does not send the user to the splash.
        home.pause().stop().restart().resume();
        assertFalse(manager.isSessionTimedOut());
        assertNull(shadowOf(app()).peekNextStartedActivity());
        // With the start set back a full hour, a little more time has passed by the check, and the
        // session counts as timed out.
        ReflectionHelpers.setField(manager, "mCurrentTimeInMilliSec", now - 60 * 60000L);
        assertTrue(manager.isSessionTimedOut());
        // Resuming Home after the timeout starts the splash with FLAG_ACTIVITY_CLEAR_TASK, so the
        // old task is dropped.
        home.pause().stop().restart().resume();
        Intent splash = next();
        assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches the app as the launcher does and opens Home when the splash asks for it. */
    private static ActivityController<HomeActivity> home() {
        AppHost.launch(AppHost.launcherIntent());
        return open(HomeActivity.class);
    }

    /** Opens the activity the app asked for last, checking its class, keeping its controller. */
    private static <T extends Activity> ActivityController<T> open(Class<T> type) {
        // Polls for up to 100 rounds of 50 ms of looper time until the app starts an activity.
        for (int i = 0; i < 100 && shadowOf(app()).peekNextStartedActivity() == null; i++) {
            AppHost.idle(50);
        }
        // next() pops the intent, so each started intent is used once; intents that are not
        // consumed stay queued and are returned by later next() calls.
        Intent intent = next();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs create, start, resume and the visible step; the extra 300 ms lets
        // asynchronous loading finish before the caller checks views.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        AppHost.idle(300);
        return controller;
    }

    private static Intent next() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return intent;
    }

    /**
     * Returns the view of the first attached fragment of the type, and fails the test if there is
     * none.
     */
    private static View fragment(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static DialogFragment dialog(FragmentActivity activity) {
        // The dialog is found by its tag, so this returns null once the dialog has been dismissed.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("NextFromFavoriteDialog");
    }

    private static void skipNextDialog(FragmentActivity player) {
        click(player.findViewById(R.id.player_next_ib));
        click(dialog(player).getView().findViewById(R.id.next_from_fav_button_no_thanks));
        assertNull(dialog(player));
        assertFalse(StationManager.getInstance().isPlayFavoritesOnNextSelection(player));
    }

    private static void assertSplashError(Activity splash) {
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_tv_error).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_button_retry).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.splash_pb).getVisibility());
        // An error splash must not have started any activity.
        assertNull(shadowOf(app()).peekNextStartedActivity());
    }

    private static void assertPlaying(Activity player, String description) {
        // Waits first and then asserts, so a timeout fails with the texts that were actually
        // shown.
        until(() -> description.equals(text(player, R.id.player_station_description_tv)));
        assertEquals(description, text(player, R.id.player_station_description_tv));
        assertEquals(R.drawable.ic_stop_enabled, image(player.findViewById(R.id.player_play_stop_ib)));
        assertEquals(R.drawable.ic_pause_enabled, image(player.findViewById(R.id.player_pause_stop_ib)));
    }

    private static void assertBufferingThen(List<String> shown, String last) {
        // Waits until the last recorded text is the expected one, then checks that the buffering
        // text was shown at some point before it.
        until(() -> last.equals(shown.get(shown.size() - 1)));
        assertTrue(shown.toString(), shown.contains(BUFFERING));
        assertEquals(last, shown.get(shown.size() - 1));
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    private static void until(BooleanSupplier condition) {
        // At most 100 rounds of 50 ms is five seconds of looper time; a timeout returns silently,
        // and callers assert afterwards.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            AppHost.idle(50);
        }
    }

    private static int image(View view) {
        // Robolectric's drawable shadow remembers the resource id the drawable was made from, so
        // buttons can be compared with R.drawable ids.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String title(Activity activity) {
        return ((AppCompatActivity) activity).getSupportActionBar().getTitle().toString();
    }

    private static List<String> record(TextView view) {
        final List<String> shown = new ArrayList<>();
        // afterTextChanged sees each text set on the view, so repeated texts are recorded again.
        view.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        return shown;
    }

    private static void query(Activity search, String text) {
        ((SearchView) search.findViewById(R.id.search_sv)).setQuery(text, false);
        AppHost.idle(200);
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A subtree that is GONE or INVISIBLE adds nothing, which keeps hidden labels out of the
        // expected lists.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Buttons are TextViews too, so labels such as "See all" are collected along with plain
        // texts.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** The names a list shows, scrolled from its first to its last item. */
    @SuppressWarnings("unchecked")
    private static List<String> items(View list) {
        // The adapter is used directly: each position gets a new holder, so the result does not
        // depend on which rows are laid out.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = ((RecyclerView) list).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder((RecyclerView) list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            // Every visible text of a row is added, so a row with two texts adds two entries.
            names.addAll(texts(holder.itemView));
        }
        return names;
    }

    /** The row of the list that shows the name, scrolled into view. */
    private static View item(View list, String name) {
        // indexOf on the flattened texts equals the adapter position only when each row before it
        // adds exactly one text.
        int position = items(list).indexOf(name);
        assertTrue(name + " not listed", position >= 0);
        ((RecyclerView) list).scrollToPosition(position);
        // The list needs a layout pass after scrolling before the holder for the position can be
        // found.
        AppHost.idle(200);
        return ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView;
    }

    private static View find(View view, String text) {
        // Unlike texts(), this also matches views that are not visible, returning the first
        // depth-first match or null.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void click(View view) {
        view.performClick();
        // Every click gives the looper 300 ms, so the views reflect the click before the next
        // step.
        AppHost.idle(300);
    }

    /** Clicks the clickable view that shows the text. */
    private static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull(text + " not shown", view);
        // Station rows and tabs put their click listener on a container, not on the TextView
        // itself.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        click(view);
    }

    private static void seeAll(View root, String row) {
        // The row title's grandparent is the row container that holds its "See all" view.
        click(((View) find(root, row).getParent().getParent()).findViewById(R.id.horizontal_tv_see_all));
    }

    private static Station loaded(String language, String code) {
        // Returns the loaded Station object, as the managers hold it, rather than a new one built
        // from JSON.
        for (Station station : RadioManager.getInstance().getRadiosByLanguage().get(language)) {
            if (station.getCode().equals(code)) {
                return station;
            }
        }
        throw new AssertionError(code);
    }

    /** The names of the next and the previous station while the given one plays. */
    private static List<String> neighbours(String language, String code) {
        StationManager manager = StationManager.getInstance();
        // The station is selected without playing it; the assertions expect next and previous to
        // be relative to this station.
        manager.setTemporaryPlayableSelected(loaded(language, code));
        return asList(manager.getNextStation(app()).getName(), manager.getPreviousStation(app()).getName());
    }

    /** Writes a copy of stubs/database.json changed by the edit and makes the app read it. */
    private void database(Consumer<JsonObject> edit) throws Exception {
        JsonObject root;
        // The path is relative to the working directory the tests run in.
        try (FileReader reader = new FileReader("stubs/database.json")) {
            root = new JsonParser().parse(reader).getAsJsonObject();
        }
        edit.accept(root);
        // Each call writes a new file, so files from earlier calls stay as they were; the app
        // reads the new file the next time it loads its data.
        File file = tmp.newFile();
        Files.write(file.toPath(), root.toString().getBytes("UTF-8"));
        System.setProperty(DB, file.getPath());
    }

    private static JsonObject station(JsonObject root, String language, String code) {
        // Searches the language's array by code, and fails the test if no station has that code.
        for (JsonElement station : root.getAsJsonObject("radios").getAsJsonArray(language)) {
            if (code.equals(station.getAsJsonObject().get("code").getAsString())) {
                return station.getAsJsonObject();
            }
        }
        throw new AssertionError(code);
    }
}
