/*
 * Checks the recordings flow in Robolectric. Two files are seeded in the recordings folder, dated
 * one and two days back. A station is opened from Home and recorded through the player's record
 * panel until a third, newer file holds over 4000 bytes. The recordings screen must then list the
 * three names without extension, newest first. The oldest row is played in the mini player and the
 * middle one is deleted through its confirm dialog.
 */
package com.telvatro.radiolite.recordings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.activities.HomeActivity;
import com.telvatro.radiolite.activities.RadioPlayerActivity;
import com.telvatro.radiolite.activities.RecordsActivity;
import com.telvatro.radiolite.host.AppHost;
import com.telvatro.radiolite.host.Ui;
import com.telvatro.radiolite.player.CacheUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.telvatro.radiolite.host.AppHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * A recording made through the radio player's record panel and the recorded files are
 * listed newest first; one plays in the mini player, one is deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {

    @Test
    public void recordingsAreListedPlayedAndDeleted() throws Exception {
        AppHost.startHost();
        Context context = RuntimeEnvironment.getApplication();
        File dir = CacheUtil.getRecordingsDir(context);
        // The live recording is stamped now, so the expected order is the new file, then Cinema
        // Hits (1 day back), then City FM (2 days back).
        File older = recording(dir, "City FM_20240101_080000.mp3", "tales_ep1.mp3", 2);
        File old = recording(dir, "Cinema Hits_20240102_080000.mp3", "katha_ep2.mp3", 1);

        HomeActivity home = AppHost.launchUntil(AppHost.launcherIntent(), HomeActivity.class, 20000);
        click(Ui.find(home.getWindow().getDecorView(), "Bhakti Radio"));
        RadioPlayerActivity player = (RadioPlayerActivity) AppHost.followNextStarted();
        // The icon only opens the record panel; recording starts with the panel's own button
        // below.
        player.findViewById(R.id.player_record_ib).performClick();
        AppHost.idle(100);
        assertEquals(View.VISIBLE, player.findViewById(R.id.radio_player_fl_frame).getVisibility());
        assertEquals("Bhakti Radio", ((TextView) player.findViewById(R.id.record_tv_station)).getText().toString());
        TextView record = player.findViewById(R.id.record_button_record);
        record.performClick();
        assertEquals(player.getString(R.string.record_stop), record.getText().toString());
        // Both seeded files are older, so once a third file exists the newest is the one being
        // written; over 4000 bytes shows data arrived, not just an empty file.
        waitFor("recorded bytes", () -> dir.listFiles().length == 3 && newest(dir).length() > 4000);
        record.performClick();
        assertEquals(player.getString(R.string.record_start), record.getText().toString());
        // Without the extension this is the name the list shows, and it begins with the station
        // name and an underscore like the seeded names.
        String recorded = newest(dir).getName().replace(".mp3", "");
        assertTrue(recorded, recorded.startsWith("Bhakti Radio_"));

        player.findViewById(R.id.record_button_recordings).performClick();
        RecordsActivity records = (RecordsActivity) AppHost.followNextStarted();
        // Opening the recordings screen finishes the player instead of leaving it beneath.
        assertTrue(player.isFinishing());
        ViewGroup list = records.findViewById(R.id.records_rv);
        assertEquals(Arrays.asList(recorded, "Cinema Hits_20240102_080000", "City FM_20240101_080000"), AppHost.texts(list));

        // Row 2 is City FM, the oldest, per the order just asserted.
        list.getChildAt(2).findViewById(R.id.local_source_iv_play).performClick();
        // Playback counts as started only once the mini player shows the file's name and its
        // button shows the pause icon.
        waitFor("recording playing", () -> "City FM_20240101_080000".equals(((TextView) records.findViewById(R.id.list_player_tv)).getText().toString())
                && shadowOf(((ImageView) records.findViewById(R.id.list_player_ib)).getDrawable())
                        .getCreatedFromResId() == R.drawable.ic_pause_vector_enabled);

        list.getChildAt(1).findViewById(R.id.local_source_iv_delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Cinema Hits_20240102_080000", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(200);
        // Only the confirmed file leaves the disk and the list.
        assertFalse(old.exists());
        assertTrue(older.exists());
        assertEquals(Arrays.asList(recorded, "City FM_20240101_080000"), AppHost.texts(list));
    }

    /** A recorded file, made from an episode of the web server, modified the given days ago. */
    private static File recording(File dir, String name, String source, int daysAgo) throws Exception {
        File file = new File(dir, name);
        Files.copy(new File("stubs/www/podcasts/" + source).toPath(), file.toPath());
        // One day is 86,400,000 ms, so daysAgo 2 moves the time back 172,800,000 ms;
        // setLastModified returns false on failure, hence the assert.
        assertTrue(file.setLastModified(System.currentTimeMillis() - daysAgo * 86400000L));
        return file;
    }

    private static File newest(File dir) {
        File newest = null;
        for (File file : dir.listFiles()) {
            // Strictly greater, so on equal times the file listed first stays; an empty folder
            // gives null.
            if (newest == null || file.lastModified() > newest.lastModified()) {
                newest = file;
            }
        }
        return newest;
    }

    private static void click(View view) {
        // A label found by text may have its listener on a parent row, so this climbs the parents
        // until one handles clicks.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppHost.idle(100);
    }
}
