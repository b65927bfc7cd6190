/*
 * Drives the settings screen opened from Home's menu. Each test opens Home with open(), taps
 * preferences by title and checks what follows: started intents, stored preferences, the Bluetooth
 * receiver's enabled state, playback after audio-focus changes, deleted files, toasts and reported
 * errors. Reports are read back from the Android log, where the Crashlytics stub writes them under
 * its tag. Dialogs are reached through the preference fragment's child fragment manager. Playback
 * state comes from the activity's media controller, polled until it reports playing.
 */
package com.telvatro.radiolite.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.activities.HomeActivity;
import com.telvatro.radiolite.activities.SettingsActivity;
import com.telvatro.radiolite.activities.SplashScreenActivity;
import com.telvatro.radiolite.activities.WebActivity;
import com.telvatro.radiolite.exception.AppIssueException;
import com.telvatro.radiolite.exception.SuggestionException;
import com.telvatro.radiolite.fragments.FeedbackFragment;
import com.telvatro.radiolite.fragments.NextFromFavoriteDialog;
import com.telvatro.radiolite.fragments.RadiosFragment;
import com.telvatro.radiolite.fragments.SuggestionFragment;
import com.telvatro.radiolite.host.AppHost;
import com.telvatro.radiolite.player.CacheUtil;
import com.telvatro.radiolite.service.BluetoothReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.telvatro.radiolite.host.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen opened from Home's menu, and the checks of its dialogs' fields. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static final int PLAYING = PlaybackStateCompat.STATE_PLAYING;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default shared preferences, where the screen's switches store keys such as
     * key_auto_start_player.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private static SettingsActivity settings(HomeActivity home) {
        shadowOf(home).clickMenuItem(R.id.menu_settings);
        // The menu tap only queues the settings intent; following it creates the activity, and the
        // idle lets it run before its fragment is looked up.
        SettingsActivity settings = (SettingsActivity) AppHost.followNextStarted();
        AppHost.idle(300);
        return settings;
    }

    private static PreferenceFragmentCompat fragment(SettingsActivity settings) {
        // Null if no fragment was added under this tag, in which case the callers fail on first
        // use.
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentByTag("SettingsPreference");
    }

    /** Scrolls the list to the preference of this title and taps it. */
    private static void tapPref(SettingsActivity settings, String title) {
        RecyclerView list = fragment(settings).getListView();
        // Starting from the top each time means a title above the current scroll position is still
        // found.
        list.scrollToPosition(0);
        ShadowLooper.idleMainLooper();
        // At most 20 steps of 300 px, about 6000 px; if the title is still missing, tap is called
        // anyway.
        for (int i = 0; i < 20 && find(list, title) == null; i++) list.scrollBy(0, 300);
        tap(list, title);
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(200);
    }

    private static void type(View dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static void click(View dialog, int id) {
        dialog.findViewById(id).performClick();
        AppHost.idle(200);
    }

    private static boolean reported(Class<?> type, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Crashlytics")) {
            // Entries logged without a throwable fail isInstance and are skipped; an empty text
            // matches any message of the type, which the field-check test uses to assert nothing
            // was reported.
            if (type.isInstance(item.throwable) && item.throwable.getMessage().contains(text)) return true;
        }
        return false;
    }

    private static void playFirstStation(HomeActivity home) {
        tap(page(home, RadiosFragment.class), "Bhakti Radio");
        // Consumes the player's start intent so later followNextStarted calls see the settings
        // screen.
        AppHost.followNextStarted(); // the radio player screen
        awaitPlaying(home);
    }

    private static void awaitPlaying(Activity activity) {
        // Up to 50 rounds of 100 ms, about 5 s; the assert afterwards makes a timeout fail showing
        // the actual state.
        for (int i = 0; i < 50 && state(activity) != PLAYING; i++) AppHost.idle(100);
        assertEquals(PLAYING, state(activity));
    }

    private static int state(Activity activity) {
        return MediaControllerCompat.getMediaController(activity).getPlaybackState().getState();
    }

    @Test
    public void pagesRateShareAndContact() throws Exception {
        SettingsActivity settings = settings(open());
        tapPref(settings, "Rate RadioLite");
        // The rate item opens the store page for the app's own package.
        assertEquals("market://details?id=com.telvatro.radiolite", shadowOf(app).getNextStartedActivity().getDataString());

        String[][] pages = {{"Legal", "legal.html"}, {"Privacy policy", "privacy_policy.html"}, {"Disclaimer", "disclaimer.html"}};
        for (String[] page : pages) {
            tapPref(settings, page[0]);
            webPage(WebActivity.class, page[0], "file:///android_asset/" + page[1]);
        }

        // The device's share sheet, which the app looks for before asking for it.
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Without a registered chooser the share item would find no share sheet.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chooser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chooser, filter);
        tapPref(settings, "Share the app");
        // The started activity is the chooser; the send intent travels inside it as EXTRA_INTENT.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text ends with the app page served by the local test server.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://127.0.0.1:8089/app.html"));

        tapPref(settings, "Contact us");
        assertNotNull(find(settings.getWindow().getDecorView(), "contact@mail.example"));
    }

    @Test
    public void bluetoothAndPauseInsteadOfDuckingSwitches() throws Exception {
        HomeActivity home = open();
        playFirstStation(home);
        SettingsActivity settings = settings(home);
        ComponentName receiver = new ComponentName(app, BluetoothReceiver.class);
        // One tap stores the switch and enables the receiver component; the second tap disables it
        // again.
        tapPref(settings, "Auto start on Bluetooth");
        assertTrue(prefs.getBoolean("key_auto_start_player_through_bluetooth", false));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
        tapPref(settings, "Auto start on Bluetooth");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(receiver));

        // Another app's short sound: the running service now pauses instead of lowering the volume.
        tapPref(settings, "Pause instead of ducking");
        assertTrue(prefs.getBoolean("key_pause_instead_of_ducking", false));
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf(app.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        AppHost.idle(300);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state(home));

        // Focus comes back: a pause that the loss made ends, and one that the user made stays.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        awaitPlaying(home);
        // A user pause through the transport controls, unlike the pause the focus loss caused
        // above.
        MediaControllerCompat.getMediaController(home).getTransportControls().pause();
        AppHost.idle(300);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        AppHost.idle(300);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state(home));
    }

    @Test
    public void autoStartOnOpenPlaysTheLastStation() throws Exception {
        HomeActivity home = open();
        playFirstStation(home);
        // Stopped first, so playing after the reopen can only come from auto start.
        MediaControllerCompat.getMediaController(home).getTransportControls().stop();
        tapPref(settings(home), "Auto start on open");
        assertTrue(prefs.getBoolean("key_auto_start_player", false));

        home = open(); // the app opens again
        awaitPlaying(home);
        // The mini player names the station played last.
        assertNotNull(find(home.findViewById(R.id.list_player_container), "Bhakti Radio"));
    }

    @Test
    public void clearRecordingsPodcastCacheAndApplicationData() throws Exception {
        HomeActivity home = open();
        File recording = new File(CacheUtil.getRecordingsDir(app), "Bhakti Radio 1.mp3");
        File download = CacheUtil.getPodcastDownloadFile(app, "te_katha_1");
        File cached = CacheUtil.getPodcastCacheFile(app, "te_katha_2");
        // createNewFile returns false if the file already exists, so the assert checks each one
        // starts fresh.
        for (File file : new File[]{recording, download, cached}) assertTrue(file.createNewFile());
        SettingsActivity settings = settings(home);

        tapPref(settings, "Clear recordings");
        confirm();
        assertFalse(recording.exists());
        // Clearing recordings leaves both podcast files.
        assertTrue(download.exists() && cached.exists());
        assertEquals("All cleared", ShadowToast.getTextOfLatestToast());

        tapPref(settings, "Clear podcast cache");
        confirm();
        // The podcast clear removes downloaded and cached episodes alike.
        assertFalse(download.exists() || cached.exists());

        // Turns the switch on so that a key exists for the data clear to remove.
        tapPref(settings, "Auto start on open");
        tapPref(settings, "Clear application data");
        confirm();
        assertFalse(prefs.contains("key_auto_start_player"));
        assertTrue(settings.isFinishing());
        // Peek leaves the intent queued; launchUntil takes it below to check the app restarts to
        // Home.
        Intent restart = shadowOf(app).peekNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), restart.getComponent().getClassName());
        // The flags must be exactly these two, so the restart drops the old task.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags());
        AppHost.launchUntil(shadowOf(app).getNextStartedActivity(), HomeActivity.class, 20000);
    }

    @Test
    public void feedbackSuggestionAndNextSelectionDialogs() throws Exception {
        SettingsActivity settings = settings(open());
        FragmentManager dialogs = fragment(settings).getChildFragmentManager();
        tapPref(settings, "Feedback");
        // The dialog view is null once the dialog is dismissed, as the asserts below rely on.
        View feedback = dialog(dialogs, FeedbackFragment.class);
        type(feedback, R.id.feedback_edit_text, "More Telugu talk stations please");
        click(feedback, R.id.feedback_submit);
        assertNull(dialog(dialogs, FeedbackFragment.class));
        assertEquals("Thanks for the feedback", ShadowToast.getTextOfLatestToast());
        // Submitted feedback is reported as an AppIssueException carrying the typed text.
        assertTrue(reported(AppIssueException.class, "More Telugu talk stations please"));

        tapPref(settings, "Suggest a station or podcast");
        View suggestion = dialog(dialogs, SuggestionFragment.class);
        type(suggestion, R.id.suggestion_et_name, "Vizag FM");
        type(suggestion, R.id.suggestion_et_website, "vizagfm.example");
        click(suggestion, R.id.suggestion_button_submit);
        assertNull(dialog(dialogs, SuggestionFragment.class));
        assertEquals("Submitted successfully", ShadowToast.getTextOfLatestToast());
        // The suggestion is reported as a SuggestionException whose message carries the website.
        assertTrue(reported(SuggestionException.class, "vizagfm.example"));

        tapPref(settings, "Next and previous");
        View next = dialog(dialogs, NextFromFavoriteDialog.class);
        // The favorites choice is stored even though the warning shows, so the dialog stays open.
        click(next, R.id.next_from_fav_rb_fav); // saved, but without two favorites the warning shows
        assertTrue(prefs.getBoolean("key_next_pref_value", false));
        assertEquals(View.VISIBLE, next.findViewById(R.id.next_from_fav_tv_warning).getVisibility());
        click(next, R.id.next_from_fav_rb_rand);
        // Choosing random stores false, closes the dialog and confirms with a toast.
        assertFalse(prefs.getBoolean("key_next_pref_value", true));
        assertNull(dialog(dialogs, NextFromFavoriteDialog.class));
        assertEquals("Next and previous now play any station", ShadowToast.getTextOfLatestToast());
    }

    /** Rules: blank feedback is refused; a suggestion needs a name of 2 and a website of 5 characters, trimmed. */
    @Test
    public void feedbackAndSuggestionFieldChecks() throws Exception {
        SettingsActivity settings = settings(open());
        FragmentManager dialogs = fragment(settings).getChildFragmentManager();
        tapPref(settings, "Feedback");
        View feedback = dialog(dialogs, FeedbackFragment.class);
        // Only spaces counts as blank and is refused with a toast, leaving the dialog open.
        type(feedback, R.id.feedback_edit_text, "   ");
        click(feedback, R.id.feedback_submit);
        assertEquals("Please enter your feedback", ShadowToast.getTextOfLatestToast());
        assertNotNull(dialog(dialogs, FeedbackFragment.class));
        click(feedback, R.id.feedback_no_thanks);
        // Closing with no thanks reports nothing at all.
        assertFalse(reported(AppIssueException.class, ""));

        tapPref(settings, "Suggest a station or podcast");
        View suggestion = dialog(dialogs, SuggestionFragment.class);
        TextInputLayout name = suggestion.findViewById(R.id.suggestion_til_name);
        TextInputLayout website = suggestion.findViewById(R.id.suggestion_til_website);
        // Submitting empty fields sets both errors.
        click(suggestion, R.id.suggestion_button_submit);
        assertEquals("Name is required (at least 2 characters)", String.valueOf(name.getError()));
        assertEquals("Website is required (at least 5 characters)", String.valueOf(website.getError()));
        type(suggestion, R.id.suggestion_et_name, " a ");
        type(suggestion, R.id.suggestion_et_website, "ab.io"); // checked as it is typed
        // " a " trims to 1 character, under 2, so the name error stays; "ab.io" has 5, enough to
        // clear the website error.
        assertNotNull(name.getError());
        assertNull(website.getError());
        type(suggestion, R.id.suggestion_et_name, "ab");
        type(suggestion, R.id.suggestion_et_website, " a.io ");
        click(suggestion, R.id.suggestion_button_submit);
        assertNull(name.getError());
        // " a.io " trims to 4 characters, under 5, so submit is refused even though the name "ab"
        // now passes.
        assertNotNull(website.getError());
        assertNotNull(dialog(dialogs, SuggestionFragment.class));
        assertFalse(reported(SuggestionException.class, ""));
    }
}
