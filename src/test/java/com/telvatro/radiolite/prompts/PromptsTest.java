/*
 * Tests StationManager's rate-us rules and full-screen ad counter, the rate-us and feedback
 * dialogs, ad banners that never fill, and PreferenceHelper's version rule. The state sits in
 * default SharedPreferences: the answer under preference_rate_us, the open count, and the rating
 * version. The answer is "DONE", "NO", a later-time in milliseconds, that time followed by
 * RESET_LATER, or RESET_DONE or RESET_NO after a version change. afterOpen writes one such state,
 * counts one open, and asks whether to prompt. open, tap, page, homeTab, dialog and useDatabase
 * come from the statically imported Ui.
 */
package com.telvatro.radiolite.prompts;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.telvatro.radiolite.R;
import com.telvatro.radiolite.activities.HomeActivity;
import com.telvatro.radiolite.activities.Mp3PlayerActivity;
import com.telvatro.radiolite.activities.RadioPlayerActivity;
import com.telvatro.radiolite.fragments.FeedbackFragment;
import com.telvatro.radiolite.fragments.PodcastsFragment;
import com.telvatro.radiolite.fragments.RadiosFragment;
import com.telvatro.radiolite.fragments.RateUsPrimaryDialog;
import com.telvatro.radiolite.fragments.RateUsSecondaryDialog;
import com.telvatro.radiolite.host.AppHost;
import com.telvatro.radiolite.managers.PreferenceHelper;
import com.telvatro.radiolite.managers.StationManager;
import com.telvatro.radiolite.managers.StationManager.Rating;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static com.telvatro.radiolite.host.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rate-us prompts and the ads that never fill, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class PromptsTest {

    private static final String RATE = "preference_rate_us";
    /**
     * One day in milliseconds, used to age the stored later-times.
     */
    private static final long DAY = Duration.ofDays(1).toMillis();

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @After
    public void tearDown() {
        System.clearProperty("radiolite.database");
    }

    private static String daysAgo(int days) {
        // days times the long DAY is computed as a long, so 30 days does not overflow.
        return String.valueOf(System.currentTimeMillis() - days * DAY);
    }

    /** Stores an earlier answer and the opens so far, as the app left them. */
    private void stored(String answer, long opens) {
        // The rating version written here must be the app's current one, or setAppOpenCount would
        // reset the answer and the count.
        prefs.edit().putString("key_app_rating_version", "2.1.0").putLong("key_app_open_count", opens)
                .putString(RATE, answer).apply();
    }

    /** The app opens once more (re-arming the once-per-run guard) and asks whether to prompt. */
    private Rating afterOpen(String answer, long opensBefore) {
        stored(answer, opensBefore);
        // Counts one more open: with opensBefore 6, this is the seventh open.
        StationManager.getInstance().setAppOpenCount(app);
        return StationManager.getInstance().isShowRateUs(app);
    }

    private static View prompt(FragmentActivity activity, Class<? extends DialogFragment> type) {
        // dialog returns the fragment's view, or null when that dialog is not shown.
        View view = dialog(activity.getSupportFragmentManager(), type);
        assertNotNull(type.getSimpleName() + " not shown", view);
        return view;
    }

    @Test
    public void rateUsPromptRecordsEachAnswer() throws Exception {
        stored(daysAgo(4), 6); // "later", four days ago; this is the seventh open
        HomeActivity home = open();
        home.showRateUsDialog();
        // Rate now stores DONE and starts a market intent for the app's own package.
        prompt(home, RateUsPrimaryDialog.class).findViewById(R.id.rate_us_button_rate_now).performClick();
        assertEquals("DONE", prefs.getString(RATE, ""));
        assertEquals("market://details?id=com.telvatro.radiolite", shadowOf(app).getNextStartedActivity().getDataString());

        stored(daysAgo(4), 9);
        home = open();
        home.showRateUsDialog();
        // No stores NO, then shows the feedback dialog.
        prompt(home, RateUsPrimaryDialog.class).findViewById(R.id.rate_us_button_no).performClick();
        assertEquals("NO", prefs.getString(RATE, ""));
        View feedback = prompt(home, FeedbackFragment.class);
        assertEquals("Please take a moment to tell us what we can do better.",
                ((TextView) feedback.findViewById(R.id.feedback_text_view)).getText().toString());

        stored(daysAgo(7) + "RESET_LATER", 9); // "later" to a prompt after a reset, a week ago
        home = open();
        // before is read before the dialog opens, so a stored time at or after it proves that
        // Later saved a fresh time and kept the RESET_LATER suffix.
        long before = System.currentTimeMillis();
        home.showRateUsDialog();
        prompt(home, RateUsSecondaryDialog.class).findViewById(R.id.rate_us_button_later).performClick();
        String later = prefs.getString(RATE, "");
        assertTrue(later, later.endsWith("RESET_LATER"));
        assertTrue(Long.parseLong(later.replace("RESET_LATER", "")) >= before);
    }

    /** Rules of StationManager.isShowRateUs and setAppOpenCount that draw no random number. */
    @Test
    public void rateUsRules() throws Exception {
        open();
        // A later-answer four days old with six opens before does not prompt; one more open
        // prompts as new. So the seventh open is the first to prompt.
        assertEquals(Rating.RATE_NO, afterOpen(daysAgo(4), 5)); // sixth open
        assertEquals(Rating.RATE_NEW, afterOpen(daysAgo(4), 6));
        // A second call in the same run, with no new open, never prompts.
        assertEquals(Rating.RATE_NO, StationManager.getInstance().isShowRateUs(app)); // once per run
        // A later-answer only two days old is too recent, even on the seventh open.
        assertEquals(Rating.RATE_NO, afterOpen(daysAgo(2), 6));
        assertEquals(Rating.RATE_NO, afterOpen("DONE", 40));
        assertEquals(Rating.RATE_NO, afterOpen("NO", 40));
        // After a reset, a later-answer five days old gives no prompt, and one seven days old
        // prompts again.
        assertEquals(Rating.RATE_NO, afterOpen(daysAgo(5) + "RESET_LATER", 40));
        assertEquals(Rating.RATE_AGAIN, afterOpen(daysAgo(7) + "RESET_LATER", 40));

        // A new rating version: done and no become their reset variants, later is dropped, opens restart.
        String[][] resets = {{"DONE", "RESET_DONE"}, {"NO", "RESET_NO"}, {daysAgo(1), ""}};
        for (String[] reset : resets) {
            // commit writes synchronously, so setAppOpenCount reads these values.
            prefs.edit().putString("key_app_rating_version", "2.0.0").putLong("key_app_open_count", 30)
                    .putString(RATE, reset[0]).commit();
            StationManager.getInstance().setAppOpenCount(app);
            assertEquals(reset[1], prefs.getString(RATE, ""));
            // The count restarts and this open is counted, giving 1, and the stored version
            // becomes the current one.
            assertEquals(1, prefs.getLong("key_app_open_count", 0));
            assertEquals("2.1.0", prefs.getString("key_app_rating_version", ""));
        }
    }

    /** The random branches, bounded by their share of prompts over many opens (four standard deviations). */
    @Test
    public void rateUsRandomBranchFrequencies() throws Exception {
        open();
        // Each case holds the stored answer, the prompt kind expected when one shows, and its
        // expected share.
        Object[][] cases = {{"", Rating.RATE_NEW, .40}, {"RESET_DONE", Rating.RATE_AGAIN, .10},
                {"RESET_NO", Rating.RATE_AGAIN, .25}};
        for (Object[] c : cases) {
            int shown = 0, opens = 400;
            for (int i = 0; i < opens; i++) {
                Rating rating = afterOpen((String) c[0], 20);
                if (rating != Rating.RATE_NO) {
                    assertEquals(c[1], rating);
                    shown++;
                }
            }
            double p = (double) c[2];
            // With p = .40 and 400 opens the tolerance is 4·sqrt(.24/400) ≈ .098, so between about
            // 121 and 199 prompts pass.
            assertEquals("share of prompts for '" + c[0] + "'", p, shown / (double) opens, 4 * Math.sqrt(p * (1 - p) / opens));
        }
    }

    /** adCount comes from the configuration (3 in this copy); showRateUs false never prompts. */
    @Test
    public void fullScreenAdCounterAndRateUsSwitchedOff() throws Exception {
        // The edit is applied to a copy of the data before the app opens, so the configuration is
        // read with these values.
        useDatabase(db -> {
            db.getAsJsonObject("configuration").addProperty("adCount", 3);
            db.getAsJsonObject("configuration").addProperty("showRateUs", false);
        });
        open();
        StationManager manager = StationManager.getInstance();
        // With adCount 3, every third call returns true and the count starts over.
        boolean[] expected = {false, false, true, false, false, true};
        for (boolean show : expected) assertEquals(show, manager.isTimeToShowFullScreenAd(app));
        // Station changes add to the same counter: two changes plus one call make the third step,
        // so it returns true.
        manager.adStationChanged(app);
        manager.adStationChanged(app);
        assertTrue(manager.isTimeToShowFullScreenAd(app));
        assertFalse(manager.isTimeToShowFullScreenAd(app));

        // With showRateUs off, even an answer 30 days old on the 51st open gives no prompt.
        assertEquals(Rating.RATE_NO, afterOpen(daysAgo(30), 50));
    }

    /** The ads stand-in never fills: no interstitial comes between a tap and the player, banners stay empty. */
    @Test
    public void adsThatNeverFillBreakNoJob() throws Exception {
        HomeActivity home = open();
        tap(page(home, RadiosFragment.class), "Bhakti Radio");
        assertBanner(AppHost.followNextStarted(), RadioPlayerActivity.class, R.id.player_main_ad_view);

        // Tab 1 is the podcasts tab.
        homeTab(home, 1);
        tap(page(home, PodcastsFragment.class), "Pravachanam");
        Activity detail = AppHost.followNextStarted();
        // The detail screen loads its episodes after starting, so the looper runs before the tap.
        AppHost.idle(300);
        tap(detail, "Sundara Kanda, part one");
        assertBanner(AppHost.followNextStarted(), Mp3PlayerActivity.class, R.id.mp3_main_ad_view);

        home.findViewById(R.id.list_player_container).performClick();
        assertEquals(Mp3PlayerActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(4, prefs.getInt("preference_key_ad_count", 0)); // three taps advanced the counter
    }

    private static void assertBanner(Activity player, Class<?> type, int container) {
        assertTrue(String.valueOf(player), type.isInstance(player));
        // Three seconds of looper time let the banner's load run. The container then holds one
        // AdView with no children, meaning no ad filled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ViewGroup banner = player.findViewById(container);
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertEquals(0, ((ViewGroup) banner.getChildAt(0)).getChildCount());
    }

    /** Rule: PreferenceHelper.isSameRemoteVersion stores a new positive version; zero or less is never the same. */
    @Test
    public void sameRemoteVersionRule() {
        String key = PreferenceHelper.KEY_SONGS_CONFIG_VERSION;
        // A first positive version is not the same but is stored, so asking again with 4 gives
        // true; 5 is then stored the same way.
        assertFalse(PreferenceHelper.isSameRemoteVersion(app, 4, key));
        assertTrue(PreferenceHelper.isSameRemoteVersion(app, 4, key));
        assertFalse(PreferenceHelper.isSameRemoteVersion(app, 5, key));
        assertTrue(PreferenceHelper.isSameRemoteVersion(app, 5, key));
        // Zero and negative versions return false and do not replace the stored 5, which still
        // matches afterwards.
        assertFalse(PreferenceHelper.isSameRemoteVersion(app, 0, key));
        assertFalse(PreferenceHelper.isSameRemoteVersion(app, -1, key));
        assertTrue(PreferenceHelper.isSameRemoteVersion(app, 5, key));
    }
}
