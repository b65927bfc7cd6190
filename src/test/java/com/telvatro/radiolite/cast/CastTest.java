/*
 * Checks casting through the Robolectric host: after the cast menu item is tapped and a station is
 * picked, the stream goes to the current cast session's RemoteMediaClient, and the player and list
 * screens show a casting banner. Each test calls AppHost.startHost() before launching Home, so the
 * shared CastContext and the managers start fresh. The first test follows one station from Home to
 * the player and the list screen, then disconnects. The second checks that moving to another
 * station, or playing a local recording, leaves the remote on the station it already had and shows
 * a toast.
 */
package com.telvatro.radiolite.cast;

import android.app.Activity;
import android.app.Application;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.telvatro.radiolite.R;
import com.telvatro.radiolite.activities.HomeActivity;
import com.telvatro.radiolite.activities.RadioPlayerActivity;
import com.telvatro.radiolite.host.AppHost;
import com.telvatro.radiolite.host.Ui;
import com.telvatro.radiolite.player.CacheUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Casting to the stand-in device. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CastTest {

    /**
     * Banner text that both the player and the list screen are expected to show while a session is
     * connected.
     */
    private static final String CASTING = "Casting to Living Room TV";

    /**
     * Used for the shared CastContext, the recordings folder and string lookups.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void playGoesToTheDeviceWhileConnected() throws Exception {
        // Nulls the static self-typed fields of CastContext and the managers, so no session
        // carries over from an earlier test in this JVM.
        AppHost.startHost();
        HomeActivity home = AppHost.launchUntil(AppHost.launcherIntent(), HomeActivity.class, 20000);
        AppHost.idle(300);
        // The cast menu item is tapped before any station is picked, so the remote() call below
        // finds a current session.
        tap(home.findViewById(R.id.menu_cast));
        click(home, "Bhakti Radio");
        // The station tap only asks for the player activity; it is built here from the intent the
        // app recorded.
        Activity player = AppHost.followNextStarted();
        AppHost.idle(300);
        RemoteMediaClient remote = remote();
        assertEquals("http://127.0.0.1:8089/live/te_bhakti", remote.getMediaInfo().getContentId());
        assertTrue(remote.isPlaying());
        // The local media session reports playing even though the audio goes to the remote client.
        assertEquals(PlaybackStateCompat.STATE_PLAYING,
                MediaControllerCompat.getMediaController(player).getPlaybackState().getState());
        assertEquals(View.VISIBLE, player.findViewById(R.id.player_ll_cast).getVisibility());
        assertEquals(CASTING, text(player, R.id.player_cast_tv));

        // The session stays connected after the player closes, as the list screen's banner shows
        // below.
        player.finish();
        click(home, "See all");
        Activity list = AppHost.followNextStarted();
        AppHost.idle(300);
        assertEquals(View.VISIBLE, list.findViewById(R.id.list_player_ll_cast).getVisibility());
        assertEquals(CASTING, text(list, R.id.list_player_tv_cast));
        assertEquals("Bhakti Radio", text(list, R.id.list_player_tv));

        // The same client fetched earlier is checked after the second menu tap, which ends the
        // session and hides the banner.
        tap(list.findViewById(R.id.menu_cast));
        assertEquals(View.GONE, list.findViewById(R.id.list_player_ll_cast).getVisibility());
        assertFalse(remote.isPlaying());
    }

    @Test
    public void stationsWithUserAgentAndRecordingsAreRefused() throws Exception {
        AppHost.startHost();
        // A 4096-byte .mp3 written before Home loads gives the Recorded screen one row to play.
        File recording = new File(CacheUtil.getRecordingsDir(app), "Morning show.mp3");
        try (FileOutputStream out = new FileOutputStream(recording)) {
            out.write(new byte[4096]);
        }
        HomeActivity home = AppHost.launchUntil(AppHost.launcherIntent(), HomeActivity.class, 20000);
        AppHost.idle(300);
        tap(home.findViewById(R.id.menu_cast));
        click(home, "Suprabhatam FM");
        RadioPlayerActivity player = (RadioPlayerActivity) AppHost.followNextStarted();
        AppHost.idle(300);
        // The first previous tap opens the dialog found by tag below; without "no thanks" the
        // second tap would not move to the previous station.
        tap(player.findViewById(R.id.player_previous_ib));
        tap(player.getSupportFragmentManager().findFragmentByTag("NextFromFavoriteDialog")
                .getView().findViewById(R.id.next_from_fav_button_no_thanks));
        tap(player.findViewById(R.id.player_previous_ib));

        assertEquals("Old Melodies", text(player, R.id.player_station_name_tv));
        assertEquals("Casting failed", text(player, R.id.player_station_description_tv));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(app.getString(R.string.disconnect_from_chromecast), ShadowToast.getTextOfLatestToast());
        // The remote still holds the station cast before the step back, so the refused station
        // never reached it.
        assertEquals("http://127.0.0.1:8089/live/te_suprabhatam", remote().getMediaInfo().getContentId());

        player.finish();
        ((RecyclerView) home.findViewById(R.id.secondary_tab_rv)).scrollBy(2000, 0);
        click(home, "Recorded");
        Activity records = AppHost.followNextStarted();
        AppHost.idle(300);
        // Clears the earlier toast, so the check below can only pass on a toast from the recording
        // tap.
        ShadowToast.reset();
        RecyclerView rv = records.findViewById(R.id.records_rv);
        // The first row is the file written at the start of this test.
        tap(rv.getChildAt(0).findViewById(R.id.local_source_iv_play));
        assertEquals(app.getString(R.string.disconnect_from_chromecast), ShadowToast.getTextOfLatestToast());
        assertEquals("http://127.0.0.1:8089/live/te_suprabhatam", remote().getMediaInfo().getContentId());
    }

    /**
     * getCurrentCastSession returns null when no session is connected, so calling this before the
     * cast menu tap ends in a NullPointerException.
     */
    private RemoteMediaClient remote() {
        return CastContext.getSharedInstance(app).getSessionManager().getCurrentCastSession().getRemoteMediaClient();
    }

    private static void tap(View view) {
        view.performClick();
        // Gives click handlers and background threads 200 ms to deliver before the next assertion.
        AppHost.idle(200);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the nearest clickable view around the first text shown. */
    private static void click(Activity activity, String text) {
        View view = Ui.find(activity.getWindow().getDecorView(), text);
        // Unlike Ui.tap, which climbs to a view with click listeners, this climbs to the first
        // ancestor marked clickable, since the matched text view inside a tile usually is not.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        tap(view);
    }

}
