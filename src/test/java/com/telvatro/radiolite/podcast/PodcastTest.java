/*
 * Drives the app's podcast screens under Robolectric and checks the PodcastManager and
 * DownloadHelper rules behind them. Each UI test starts the host and opens the home screen's
 * second tab. It then walks rows, the detail screen and the mp3 player by clicking views found by
 * their text, and waits for the player's play/pause tag to reach a playback state. Tests that need
 * other data edit a parsed copy of stubs/database.json and point the radiolite.database system
 * property at it through useDatabase. The @After method clears that property again. Time moves
 * only through ShadowLooper and AppHost.idle, so every position and wait depends on advance and
 * idle.
 */
package com.telvatro.radiolite.podcast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telvatro.radiolite.R;
import com.telvatro.radiolite.activities.HomeActivity;
import com.telvatro.radiolite.activities.Mp3PlayerActivity;
import com.telvatro.radiolite.activities.PodcastDetailActivity;
import com.telvatro.radiolite.activities.RefreshListActivity;
import com.telvatro.radiolite.activities.SearchActivity;
import com.telvatro.radiolite.activities.SelectableListActivity;
import com.telvatro.radiolite.host.AppHost;
import com.telvatro.radiolite.host.Ui;
import com.telvatro.radiolite.managers.DownloadHelper;
import com.telvatro.radiolite.managers.PodcastManager;
import com.telvatro.radiolite.managers.PreferenceHelper;
import com.telvatro.radiolite.models.Podcast;
import com.telvatro.radiolite.models.PodcastHead;
import com.telvatro.radiolite.models.Selectable;
import com.telvatro.radiolite.player.CacheUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.telvatro.radiolite.host.AppHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * The podcasts tab, the podcast detail and the mp3 player, and downloads, and the rules of
 * PodcastManager and DownloadHelper they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PodcastTest {

    /**
     * The player screen keeps its playback state as an Integer tag on the play/pause button, and
     * waitState and waitPlaying compare that tag with these constants.
     */
    private static final int PLAYING = PlaybackStateCompat.STATE_PLAYING;
    private static final int PAUSED = PlaybackStateCompat.STATE_PAUSED;

    @After
    public void restoreDatabase() {
        // System properties are process-wide, so without this an edited copy of the data from one
        // test would still be read by the next.
        System.clearProperty("radiolite.database");
    }

    // The podcasts tab: language tabs, category rows, the newly added row, see all, search and
    // favorites.
    @Test
    public void podcastsTabShowsRowsPerLanguageWithSeeAllSearchAndFavorites() throws Exception {
        HomeActivity home = podcastsTab();
        // The language strip is looked up through the parent of podcasts_main, so the search stays
        // inside the podcasts tab's layout.
        View strip = ((View) home.findViewById(R.id.podcasts_main).getParent()).findViewById(R.id.secondary_tab_rv);
        // The languages come first in order, followed by the two fixed entries.
        assertEquals(Arrays.asList("Telugu", "English", "Search", "Favorites"), AppHost.texts(strip));
        // Telugu is selected on opening, so its heads fill the rows. Each entry is built by rows
        // as "title: names".
        assertEquals(Arrays.asList("Newly added: Katha Samayam", "Stories: Katha Samayam", "Talks: Pravachanam"),
                rows(home));

        // Choosing English rebuilds all three rows from the English heads, including the newly
        // added row.
        click(Ui.find(strip, "English"));
        assertEquals(Arrays.asList("Newly added: Science Minute", "Stories: Bedtime Tales", "Talks: Science Minute"),
                rows(home));

        click(Ui.find(row(home, "Newly added"), "See all"));
        // followNextStarted brings up the activity the click started, so the assertions read its
        // real views.
        Activity seeAll = (SelectableListActivity) AppHost.followNextStarted();
        assertTrue(AppHost.texts(seeAll).contains("Newly added"));
        assertEquals(Arrays.asList("Science Minute"), AppHost.texts(seeAll.findViewById(R.id.selectable_list_rv)));
        click(Ui.find(row(home, "Stories"), "See all"));
        seeAll = (SelectableListActivity) AppHost.followNextStarted();
        assertTrue(AppHost.texts(seeAll).contains("Stories"));
        assertEquals(Arrays.asList("Bedtime Tales"), AppHost.texts(seeAll.findViewById(R.id.selectable_list_rv)));

        click(Ui.find(strip, "Search"));
        Activity search = (SearchActivity) AppHost.followNextStarted();
        // The search results cover the heads of both languages, in the order asserted here.
        assertEquals(Arrays.asList("Bedtime Tales", "Katha Samayam", "Pravachanam", "Science Minute"),
                AppHost.texts(search.findViewById(R.id.search_rv_results)));

        // The favorite is set through the manager, not the like button, so this step checks only
        // how the Favorites screen reads it.
        PodcastManager.getInstance().setPodcastFavorite(home, "en_tales", true);
        click(Ui.find(strip, "Favorites"));
        Activity favorites = (RefreshListActivity) AppHost.followNextStarted();
        assertEquals(Arrays.asList("Bedtime Tales"), AppHost.texts(favorites.findViewById(R.id.selectable_list_rv)));
    }

    // Podcast detail: the episodes of a head load; without its node an error with retry shows.
    @Test
    public void podcastDetailLoadsEpisodesAfterARetry() throws Exception {
        HomeActivity home = podcastsTab();
        JsonObject db = database();
        // Without its node under podcastContent, the te_katha head has no episodes to load, so the
        // detail screen shows its retry panel and hides the list.
        db.getAsJsonObject("podcastContent").remove("te_katha");
        useDatabase(db);
        PodcastDetailActivity detail = openDetail(home, "Stories", "Katha Samayam");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.podcast_detail_ll_tap_to_retry).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.podcast_detail_rv).getVisibility());

        // Clearing the property returns to the default data, which holds te_katha, so the retry
        // now succeeds.
        System.clearProperty("radiolite.database");
        detail.findViewById(R.id.podcast_detail_button_tap_to_retry).performClick();
        // The reload runs after the click, so the looper must run before the views change.
        AppHost.idle(200);
        assertEquals(View.GONE, detail.findViewById(R.id.podcast_detail_ll_tap_to_retry).getVisibility());
        assertEquals("2 segments", text(detail, R.id.podcast_detail_tv_count));
        assertEquals(Arrays.asList("The clever crow", "The merchant and the river"),
                AppHost.texts(detail.findViewById(R.id.podcast_detail_rv)));
    }

    // The mp3 player: play/pause, seek, -30/+30 (to the end, so the next episode follows),
    // previous and next episode, stop and like.
    @Test
    public void mp3PlayerControlsTheEpisode() throws Exception {
        PodcastDetailActivity detail = openDetail(podcastsTab(), "Stories", "Katha Samayam");
        Mp3PlayerActivity mp3 = playEpisode(detail, "The clever crow");
        ImageView playPause = mp3.findViewById(R.id.mp3_play_pause_ib);
        assertEquals("Katha Samayam", text(mp3, R.id.mp3_station_name_tv));
        assertEquals(R.drawable.ic_pause_enabled, res(playPause));
        assertFalse(mp3.findViewById(R.id.mp3_player_previous_ib).isEnabled());
        assertTrue(mp3.findViewById(R.id.mp3_player_next_ib).isEnabled());

        playPause.performClick();
        waitState(mp3, PAUSED);
        assertEquals(R.drawable.ic_play_enabled, res(playPause));
        playPause.performClick();
        waitState(mp3, PLAYING);

        // The seek bar is a percentage: the middle of 2.5 s is 1.25 s.
        SeekBar seekBar = mp3.findViewById(R.id.mp3_seek_to_sb);
        // The listener is taken from the shadow and called in the order a real drag would: start,
        // move, stop. The seek is made when tracking stops.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        seekBar.setProgress(50);
        drag.onStopTrackingTouch(seekBar);
        // Pausing first keeps the position still, and one poll then writes it into the labels.
        pauseAndPoll(mp3);
        // 50% of 2.5 s is 1.25 s, shown as 00:01, and the 2.5 s total shows as 00:02, so the
        // labels show whole seconds rounded down.
        assertEquals("00:01", text(mp3, R.id.mp3_current_time_tv));
        assertEquals("00:02", text(mp3, R.id.mp3_total_time_tv));
        assertEquals(50, seekBar.getProgress());

        // Going back 30 s from 1.25 s runs past the start. After a poll the current time shows
        // --:-- and the bar reads 0.
        mp3.findViewById(R.id.mp3_reply_30_ib).performClick();
        waitState(mp3, PLAYING);
        pauseAndPoll(mp3);
        assertEquals("--:--", text(mp3, R.id.mp3_current_time_tv));
        assertEquals(0, seekBar.getProgress());

        // Jumping 30 s from near 0 passes the 2.5 s end, so the second episode starts on its own.
        mp3.findViewById(R.id.mp3_forward_30_ib).performClick();
        waitPlaying(mp3, "The merchant and the river");
        // On the last of the two episodes, previous is enabled and next is not.
        assertTrue(mp3.findViewById(R.id.mp3_player_previous_ib).isEnabled());
        assertFalse(mp3.findViewById(R.id.mp3_player_next_ib).isEnabled());
        mp3.findViewById(R.id.mp3_player_previous_ib).performClick();
        waitPlaying(mp3, "The clever crow");
        mp3.findViewById(R.id.mp3_player_next_ib).performClick();
        waitPlaying(mp3, "The merchant and the river");

        mp3.findViewById(R.id.mp3_stop_ib).performClick();
        // After stop the tag reads STATE_STOPPED, the icon returns to play, and stop itself is
        // disabled.
        waitState(mp3, PlaybackStateCompat.STATE_STOPPED);
        assertEquals(R.drawable.ic_play_enabled, res(playPause));
        assertFalse(mp3.findViewById(R.id.mp3_stop_ib).isEnabled());

        ImageView like = mp3.findViewById(R.id.mp3_like_ib);
        // The like button marks the episode's head, Katha Samayam, not the episode. A second tap
        // removes it and leaves the favorites empty.
        like.performClick();
        assertEquals(R.drawable.ic_liked, res(like));
        assertEquals("Katha Samayam", PodcastManager.getInstance().getAllFavoritesToDisplay(mp3).get(0).getName());
        like.performClick();
        assertEquals(R.drawable.ic_like, res(like));
        assertTrue(PodcastManager.getInstance().getAllFavoritesToDisplay(mp3).isEmpty());
    }

    // The mp3 player: a stopped episode resumes where it was; at its end the next one follows and
    // the ended one starts over next time.
    @Test
    public void episodeResumesItsPositionAndTheNextFollowsAtTheEnd() throws Exception {
        PodcastDetailActivity detail = openDetail(podcastsTab(), "Stories", "Katha Samayam");
        Mp3PlayerActivity mp3 = playEpisode(detail, "The clever crow");
        // 1200 ms into a 2.5 s episode, so the label reads 00:01.
        advance(1200);
        assertEquals("00:01", text(mp3, R.id.mp3_current_time_tv));
        mp3.findViewById(R.id.mp3_stop_ib).performClick();
        waitState(mp3, PlaybackStateCompat.STATE_STOPPED);
        // The position is stored in whole seconds when playback stops: 1.2 s is saved as 1.
        assertEquals(1, PodcastManager.getInstance().getResumePosition(mp3, episode("te_katha_1", 0)));

        // Play resumes from the saved second, so after a pause and a poll the label still reads
        // 00:01.
        mp3.findViewById(R.id.mp3_play_pause_ib).performClick();
        waitState(mp3, PLAYING);
        pauseAndPoll(mp3);
        assertEquals("00:01", text(mp3, R.id.mp3_current_time_tv));

        mp3.findViewById(R.id.mp3_play_pause_ib).performClick();
        waitState(mp3, PLAYING);
        // 1600 ms more from about 1 s passes the 2.5 s end. The next episode follows, and the
        // first one's saved position is reset to 0.
        advance(1600);
        waitPlaying(mp3, "The merchant and the river");
        assertEquals(0, PodcastManager.getInstance().getResumePosition(mp3, episode("te_katha_1", 0)));
    }

    // Downloads: download, the downloading and downloaded marks, play from the file, delete.
    @Test
    public void episodeDownloadsPlaysFromTheFileAndIsDeleted() throws Exception {
        PodcastDetailActivity detail = openDetail(podcastsTab(), "Stories", "Katha Samayam");
        RecyclerView list = detail.findViewById(R.id.podcast_detail_rv);
        // This is the first te_katha episode as PodcastManager holds it. Its row is row 0 of the
        // list, which rowView reads.
        Podcast episode = PodcastManager.getInstance().getPodcastList(head("te_katha")).get(0);
        assertEquals(R.drawable.ic_list_download, res(rowView(list, R.id.podcast_item_iv_download)));

        rowView(list, R.id.podcast_item_iv_download).performClick();
        assertEquals(R.drawable.ic_list_downloading, res(rowView(list, R.id.podcast_item_iv_download)));
        assertEquals("Downloading…", ShadowToast.getTextOfLatestToast());
        // While its download is still running, initialize for the same episode returns -1.
        assertEquals(-1, DownloadHelper.getInstance().initialize(detail, episode));

        // waitFor polls until the row's icon becomes the downloaded mark.
        waitFor("downloaded", () -> res(rowView(list, R.id.podcast_item_iv_download)) == R.drawable.ic_list_downloaded);
        assertEquals(View.VISIBLE, rowView(list, R.id.podcast_item_iv_delete).getVisibility());
        // The file is named by the episode code, and its size must match the source mp3 byte for
        // byte.
        File file = CacheUtil.getPodcastDownloadFile(detail, "te_katha_1");
        assertEquals(new File("stubs/www/podcasts/katha_ep1.mp3").length(), file.length());

        // Gone from the server, it still plays from the file.
        episode.setStreamURL("http://127.0.0.1:8089/podcasts/removed.mp3");
        // playEpisode waits for the playing state, so it only passes if playback comes from the
        // saved file rather than the changed URL.
        playEpisode(detail, "The clever crow");

        rowView(list, R.id.podcast_item_iv_delete).performClick();
        // The delete button asks first. The dialog shows the episode's description, and only the
        // positive button deletes the file.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The clever crow", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(50);
        assertFalse(file.exists());
        // After deletion the row goes back to the download icon and hides its delete button.
        assertEquals(R.drawable.ic_list_download, res(rowView(list, R.id.podcast_item_iv_download)));
        assertEquals(View.GONE, rowView(list, R.id.podcast_item_iv_delete).getVisibility());
    }

    // PodcastManager.loadPodcasts: the stored list while the version is the same (online when
    // none is stored), the database when it changed.
    @Test
    public void podcastListIsReadOnlineOnlyWhenItsVersionChanges() throws Exception {
        // The first launch stores the podcast list together with its version.
        podcastsTab();
        JsonObject db = database();
        // The head is renamed but the version stays the same, so a relaunch still shows the stored
        // name.
        rename(db, "Katha Samayam Two");
        useDatabase(db);
        assertTrue(rows(relaunch()).contains("Stories: Katha Samayam"));

        // With the stored config emptied there is no list to reuse, so the relaunch reads the
        // renamed head online.
        PreferenceHelper.setString(RuntimeEnvironment.getApplication(), PreferenceHelper.KEY_PODCAST_CONFIG, "");
        assertTrue(rows(relaunch()).contains("Stories: Katha Samayam Two"));

        rename(db, "Katha Samayam Three");
        // Raising podcastVersion to 3 makes the manager treat the list as changed and read the
        // database again.
        db.getAsJsonObject("configuration").addProperty("podcastVersion", 3);
        useDatabase(db);
        assertTrue(rows(relaunch()).contains("Stories: Katha Samayam Three"));
    }

    // PodcastManager favorites: newest first, at most 30, no duplicates, removable.
    @Test
    public void favoritesKeepTheThirtyNewestFirst() throws Exception {
        JsonObject db = database();
        JsonArray telugu = db.getAsJsonObject("podcasts").getAsJsonArray("telugu");
        // Adds 31 extra heads, fav0 to fav30, one more than the favorites cap.
        for (int i = 0; i <= 30; i++) {
            JsonObject head = new JsonObject();
            head.addProperty("code", "fav" + i);
            head.addProperty("name", "Favorite " + i);
            head.addProperty("type", "stories");
            telugu.add(head);
        }
        useDatabase(db);
        HomeActivity home = podcastsTab();
        PodcastManager manager = PodcastManager.getInstance();
        // Favoriting 31 heads in order keeps the newest first and drops the oldest. The list runs
        // from fav30 down to fav1, and fav0 falls off.
        for (int i = 0; i <= 30; i++) {
            manager.setPodcastFavorite(home, "fav" + i, true);
        }
        List<String> codes = favoriteCodes(home);
        assertEquals(30, codes.size());
        assertEquals("fav30", codes.get(0));
        assertEquals("fav1", codes.get(29));

        // Favoriting a head that is already in the list moves it to the front without a second
        // copy, so the size stays 30.
        manager.setPodcastFavorite(home, "fav10", true);
        codes = favoriteCodes(home);
        assertEquals(30, codes.size());
        assertEquals("fav10", codes.get(0));
        assertEquals(codes.indexOf("fav10"), codes.lastIndexOf("fav10"));

        manager.setPodcastFavorite(home, "fav10", false);
        assertFalse(favoriteCodes(home).contains("fav10"));
        assertEquals(29, favoriteCodes(home).size());

        // A favorite of a language that a new version drops is left out.
        manager.setPodcastFavorite(home, "en_tales", true);
        // English and otherLanguages are removed, and the version is raised so the relaunch
        // reloads. en_tales is stored as a favorite, giving 30, but only 29 are shown.
        db.getAsJsonObject("podcasts").remove("english");
        db.getAsJsonObject("podcasts").getAsJsonObject("configuration").remove("otherLanguages");
        db.getAsJsonObject("configuration").addProperty("podcastVersion", 3);
        useDatabase(db);
        codes = favoriteCodes(relaunch());
        assertEquals(29, codes.size());
        assertFalse(codes.contains("en_tales"));
    }

    // PodcastManager resume positions: read back (onto the episode), replaced when saved again;
    // the map is trimmed to ten before each save, so it never holds more than eleven.
    @Test
    public void resumePositionsAreReadBackAndAtMostElevenKept() throws Exception {
        // Only the host is started. The positions are read and written through the application
        // context, with no screen.
        AppHost.startHost();
        Context context = RuntimeEnvironment.getApplication();
        PodcastManager manager = PodcastManager.getInstance();
        // Fifteen saves at positions 10, 20 … 150. After each save at most 11 remain, and after
        // the last exactly 11.
        for (int i = 1; i <= 15; i++) {
            manager.setResumePosition(context, episode("ep" + i, i * 10));
            assertTrue(storedPositions(context).size() <= 11);
        }
        assertEquals(11, storedPositions(context).size());
        Podcast last = episode("ep15", 0);
        // Reading a saved position returns it and also writes it onto the episode passed in.
        assertEquals(150, manager.getResumePosition(context, last));
        assertEquals(150, last.getResumePositionInSec());

        // Saving again under the same code replaces 150 with 42 and adds no entry.
        manager.setResumePosition(context, episode("ep15", 42));
        assertEquals(42, manager.getResumePosition(context, episode("ep15", 0)));

        // For a code that was never saved the manager returns 0, but the episode keeps its own
        // value of 7.
        Podcast unknown = episode("never-played", 7);
        assertEquals(0, manager.getResumePosition(context, unknown));
        assertEquals(7, unknown.getResumePositionInSec());
    }

    // PodcastManager previous/next: an equal copy finds its neighbours; an unknown episode or one
    // of a head whose episodes are not loaded has none.
    @Test
    public void previousAndNextEpisodeOfUnknownEpisodesAreNull() throws Exception {
        // Opening the detail loads te_katha's episodes into the manager, which the neighbour
        // lookups need.
        openDetail(podcastsTab(), "Stories", "Katha Samayam");
        PodcastManager manager = PodcastManager.getInstance();
        List<Podcast> episodes = manager.getPodcastList(head("te_katha"));
        // A fresh Podcast with the same code and head code is matched by equality. Its next is the
        // second episode, and previous is null because it is the first.
        Podcast copy = episode("te_katha_1", 0);
        copy.setPodcastHeadCode("te_katha");
        assertEquals(episodes.get(1), manager.getNextPodcastToPlay(copy));
        assertNull(manager.getPreviousPodcastToPlay(copy));

        Podcast unknown = episode("te_katha_9", 0);
        unknown.setPodcastHeadCode("te_katha");
        assertNull(manager.getNextPodcastToPlay(unknown));
        assertNull(manager.getPreviousPodcastToPlay(unknown));

        // en_science's episodes are never loaded in this test, so neither neighbour is found.
        Podcast notLoaded = episode("en_science_2", 0);
        notLoaded.setPodcastHeadCode("en_science");
        assertNull(manager.getNextPodcastToPlay(notLoaded));
        assertNull(manager.getPreviousPodcastToPlay(notLoaded));
    }

    private static HomeActivity podcastsTab() throws IOException {
        AppHost.startHost();
        return relaunch();
    }

    private static HomeActivity relaunch() {
        // launchUntil waits, up to the given limit of 20000, for HomeActivity to start. Child 1 of
        // the tab strip inside station_tab_layout is the podcasts tab.
        HomeActivity home = AppHost.launchUntil(AppHost.launcherIntent(), HomeActivity.class, 20000);
        ((ViewGroup) ((ViewGroup) home.findViewById(R.id.station_tab_layout)).getChildAt(0)).getChildAt(1).performClick();
        // The podcasts tab builds its rows after the click, so the looper runs before they are
        // read.
        AppHost.idle(100);
        return home;
    }

    private static View row(Activity home, String title) {
        ViewGroup main = home.findViewById(R.id.podcasts_main);
        for (int i = 0; i < main.getChildCount(); i++) {
            // A row's first text is its title. If no row matches, the AssertionError names the
            // missing title.
            if (title.equals(AppHost.texts(main.getChildAt(i)).get(0))) {
                return main.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Each row as "title: names", without its "See all". */
    private static List<String> rows(Activity home) {
        ViewGroup main = home.findViewById(R.id.podcasts_main);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < main.getChildCount(); i++) {
            List<String> texts = AppHost.texts(main.getChildAt(i));
            // Index 1 is skipped because it is taken to be "See all", so every row needs at least
            // two texts or subList throws.
            rows.add(texts.get(0) + ": " + String.join(", ", texts.subList(2, texts.size())));
        }
        return rows;
    }

    private static PodcastDetailActivity openDetail(Activity home, String row, String name) {
        click(Ui.find(row(home, row), name));
        PodcastDetailActivity detail = (PodcastDetailActivity) AppHost.followNextStarted();
        // The episodes load after the detail screen starts, so the looper runs before the screen
        // is returned.
        AppHost.idle(200);
        return detail;
    }

    private static Mp3PlayerActivity playEpisode(PodcastDetailActivity detail, String description) {
        click(Ui.find(detail.findViewById(R.id.podcast_detail_rv), description));
        Mp3PlayerActivity mp3 = (Mp3PlayerActivity) AppHost.followNextStarted();
        // Both the description and the PLAYING tag must match, so a tag left over from an earlier
        // episode cannot pass.
        waitPlaying(mp3, description);
        return mp3;
    }

    private static void waitPlaying(Activity mp3, String description) {
        waitFor(description + " playing", () -> description.equals(text(mp3, R.id.mp3_station_description_tv))
                && Integer.valueOf(PLAYING).equals(mp3.findViewById(R.id.mp3_play_pause_ib).getTag()));
    }

    private static void waitState(Activity mp3, int state) {
        waitFor("state " + state, () -> Integer.valueOf(state).equals(mp3.findViewById(R.id.mp3_play_pause_ib).getTag()));
    }

    /** Pauses, then lets the player screen's one-second status poll show the position. */
    private static void pauseAndPoll(Activity mp3) {
        mp3.findViewById(R.id.mp3_play_pause_ib).performClick();
        waitState(mp3, PAUSED);
        // 1000 ms is one poll interval, enough for the screen to write the paused position into
        // its labels.
        advance(1000);
    }

    /** Moves the clock the player follows, running what falls due. */
    private static void advance(long ms) {
        // Runs the main-looper tasks that fall due within ms. AppHost.idle then lets the work they
        // post run as well.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        AppHost.idle(50);
    }

    /** A view of the first episode row, once the list is laid out as the next frame would. */
    private static ImageView rowView(RecyclerView list, int id) {
        // Forces a measure and layout at the list's current size, so row 0's view holder reflects
        // the latest adapter change.
        list.requestLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // Returns null, and so throws here, if row 0 has no bound holder.
        return list.findViewHolderForAdapterPosition(0).itemView.findViewById(id);
    }

    private static int res(ImageView view) {
        // Compares icons by the resource id they were created from, which the shadow records.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the view: the nearest of it and its parents that takes clicks. */
    private static void click(View view) {
        assertNotNull(view);
        // Ui.find often returns a text inside the clickable row, so the click goes to the nearest
        // ancestor that has a listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // The click's effects are posted, so the looper runs before the caller asserts.
        AppHost.idle(100);
    }

    private static PodcastHead head(String code) {
        // Looks a head up by code among all the heads the manager holds.
        for (PodcastHead head : PodcastManager.getInstance().getAllPodcasts()) {
            if (code.equals(head.getCode())) {
                return head;
            }
        }
        throw new AssertionError("no head " + code);
    }

    private static Podcast episode(String code, int positionInSec) {
        // Builds a bare episode with only a code and a position. The manager's position and
        // neighbour lookups match on these.
        Podcast podcast = new Podcast();
        podcast.setCode(code);
        podcast.setResumePositionInSec(positionInSec);
        return podcast;
    }

    private static List<String> favoriteCodes(Context context) {
        List<String> codes = new ArrayList<>();
        for (Selectable head : PodcastManager.getInstance().getAllFavoritesToDisplay(context)) {
            codes.add(head.getCode());
        }
        return codes;
    }

    private static Map<?, ?> storedPositions(Context context) {
        // The positions preference holds a JSON object, parsed here only to count its entries.
        return new Gson().fromJson(PreferenceHelper.getString(context, PreferenceHelper.KEY_PODCAST_POSITION), Map.class);
    }

    private static JsonObject database() throws IOException {
        // Each call parses the file anew, so edits to one copy never touch the file or the other
        // copies.
        try (FileReader reader = new FileReader("stubs/database.json")) {
            return new JsonParser().parse(reader).getAsJsonObject();
        }
    }

    private static void rename(JsonObject db, String name) {
        // Renames the first Telugu head, which the tests expect to be Katha Samayam.
        db.getAsJsonObject("podcasts").getAsJsonArray("telugu").get(0).getAsJsonObject().addProperty("name", name);
    }

    /** Points the database stand-in at a copy of the data. */
    private static void useDatabase(JsonObject db) throws IOException {
        File file = File.createTempFile("podcast-db", ".json");
        // The temp file is removed when the JVM exits, and the property tells the app where to
        // read it.
        file.deleteOnExit();
        Files.write(file.toPath(), db.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("radiolite.database", file.getPath());
    }
}
