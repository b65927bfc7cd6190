/*
 * Drives the app under Robolectric to check the sleep timer, the wake-up alarm and the Bluetooth
 * auto start, all through the timer dialog of the alarm menu item. Tests start the host through
 * AppHost, open HomeActivity from the launcher intent, and work the UI by tapping views, with a
 * wait through AppHost.idle after each tap. Scheduled alarms are read and fired through the shadow
 * AlarmManager, and playback is read from the activity's MediaController. Started activities are
 * taken from the application's shadow, which is how the tests check what the alarm and the
 * receiver launch.
 */
package com.telvatro.radiolite.alarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.activities.HomeActivity;
import com.telvatro.radiolite.activities.RadioPlayerActivity;
import com.telvatro.radiolite.activities.SearchStationsActivity;
import com.telvatro.radiolite.activities.SplashScreenActivity;
import com.telvatro.radiolite.host.AppHost;
import com.telvatro.radiolite.host.Ui;
import com.telvatro.radiolite.models.Station;
import com.telvatro.radiolite.service.AlarmReceiver;
import com.telvatro.radiolite.service.BluetoothReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sleep timer and the wake-up alarm, with the auto start by Bluetooth. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    /**
     * The one Application of the run, used for alarm lookups, preferences and checks on started
     * activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void sleepTimerStopsPlaybackWhenItRunsOut() throws Exception {
        HomeActivity home = startHome();
        click(home, "Bhakti Radio");
        RadioPlayerActivity player = (RadioPlayerActivity) AppHost.followNextStarted();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, playing(player));

        View dialog = openSleepTimer(player);
        // Before any timer is set, the remaining-time line is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.timer_remaining_tv).getVisibility());
        ListView list = dialog.findViewById(R.id.timer_list_lv);
        list.performItemClick(list.getChildAt(2), 2, 2); // "30 minutes"
        AppHost.idle(100);
        assertEquals(R.drawable.ic_alarm_on_white, alarmIcon(player));

        dialog = openSleepTimer(player);
        // The timer is just set to 30 minutes and a little time has passed, so the countdown reads
        // under 30:00, that is "29:..".
        assertTrue(text(dialog, R.id.timer_remaining_tv).startsWith("Stops in 29:"));
        // Cancel only closes the dialog; the stop below shows the timer keeps running.
        tap(dialog.findViewById(R.id.timer_cancel_button));

        // The end of the timer is checked from both sides: after 29 minutes playback continues,
        // and one more minute stops it.
        ShadowLooper.idleMainLooper(29, TimeUnit.MINUTES);
        AppHost.idle(100);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state(player));
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        AppHost.idle(100);
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state(player));
        // The play/stop button's tag must also read stopped, so the player screen agrees with the
        // session.
        assertEquals(PlaybackStateCompat.STATE_STOPPED, player.findViewById(R.id.player_play_stop_ib).getTag());
        assertEquals(R.drawable.ic_alarm_add_white, alarmIcon(player));
    }

    @Test
    public void sleepTimerCancelledFromHomeKeepsPlaying() throws Exception {
        HomeActivity home = startHome();
        click(home, "Cinema Hits");
        // The player screen is closed at once so the timer is set from the home page's own menu.
        AppHost.followNextStarted().finish();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, playing(home));
        ListView list = openSleepTimer(home).findViewById(R.id.timer_list_lv);
        list.performItemClick(list.getChildAt(0), 0, 0); // "15 minutes"
        AppHost.idle(100);
        // The home page uses the plain alarm icons, not the white ones of the player screen.
        assertEquals(R.drawable.ic_alarm_on, alarmIcon(home));

        View dialog = openSleepTimer(home);
        assertTrue(text(dialog, R.id.timer_remaining_tv).startsWith("Stops in 14:"));
        // Stop, unlike cancel, ends the timer: the icon reverts and the stop button is hidden when
        // the dialog is reopened.
        tap(dialog.findViewById(R.id.timer_stop_button));
        assertEquals(R.drawable.ic_alarm_add, alarmIcon(home));
        assertEquals(View.GONE, openSleepTimer(home).findViewById(R.id.timer_stop_button).getVisibility());

        // Sixteen minutes is one past the 15 that were set, so playback still on proves the timer
        // was dropped.
        ShadowLooper.idleMainLooper(16, TimeUnit.MINUTES);
        AppHost.idle(100);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state(home));
    }

    @Test
    public void wakeUpAlarmStartsTheAppAndPlaysTheChosenStation() throws Exception {
        HomeActivity home = startHome();
        View dialog = openWakeUp(home);
        pickStation(home, dialog, "Cinema Hits");
        assertEquals("Cinema Hits", text(dialog, R.id.timer_tv_select_station));
        // The target is two hours from now; near midnight it moves to the next day, for example
        // 23:10 becomes 01:10, which is why the day of year is compared too.
        Calendar later = Calendar.getInstance();
        later.add(Calendar.HOUR_OF_DAY, 2);
        TimePicker picker = dialog.findViewById(R.id.timer_tp_timer);
        picker.setHour(later.get(Calendar.HOUR_OF_DAY));
        picker.setMinute(later.get(Calendar.MINUTE));
        tap(dialog.findViewById(R.id.timer_button_wu_set_alarm));

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(later.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        assertEquals(later.get(Calendar.HOUR_OF_DAY), at.get(Calendar.HOUR_OF_DAY));
        assertEquals(later.get(Calendar.MINUTE), at.get(Calendar.MINUTE));
        // A reopened dialog still names the station saved with the alarm.
        assertEquals("Cinema Hits", text(openWakeUp(home), R.id.timer_tv_select_station));

        // Home is closed before firing, so the alarm has to start the app by itself: a splash
        // screen carrying the auto-start extra, followed until HomeActivity plays the chosen
        // station.
        home.finish();
        alarms().fireAlarm(alarm);
        AppHost.idle(100);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra(HomeActivity.EXTRA_AUTO_START, false));
        home = AppHost.launchUntil(started, HomeActivity.class, 20000);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, playing(home));
        assertEquals("Cinema Hits", text(home.getWindow().getDecorView(), R.id.list_player_tv));
        // After ringing, the alarm is no longer stored.
        assertFalse(AlarmReceiver.isAlarmExists(app));
    }

    @Test
    public void stopAlarmRemovesIt() throws Exception {
        HomeActivity home = startHome();
        View dialog = openWakeUp(home);
        pickStation(home, dialog, "Bhakti Radio");
        tap(dialog.findViewById(R.id.timer_button_wu_set_alarm));
        assertNotNull(alarms().peekNextScheduledAlarm());

        // Stop on a reopened dialog clears both the scheduled alarm and the stored one, and the
        // label returns to its default text.
        tap(openWakeUp(home).findViewById(R.id.timer_button_wu_stop_alarm));
        assertNull(alarms().peekNextScheduledAlarm());
        assertFalse(AlarmReceiver.isAlarmExists(app));
        assertEquals("Select a station", text(openWakeUp(home), R.id.timer_tv_select_station));
    }

    /** A time already past rings a day later; a later time rings at that time. */
    @Test
    public void alarmRingsAtTheNextOccurrenceOfTheTime() throws Exception {
        AppHost.startHost();
        // At 10:00, for example, -1 gives 09:00, already past, so 09:00 tomorrow is expected; +1
        // gives 11:00 today.
        for (int hours : new int[]{-1, 1}) {
            Calendar time = Calendar.getInstance();
            time.add(Calendar.HOUR_OF_DAY, hours);
            Calendar expected = (Calendar) time.clone();
            if (hours < 0) {
                expected.add(Calendar.DAY_OF_YEAR, 1);
            }
            // A blank Station is enough because only the time is checked; the stored alarm time
            // must equal the time given to AlarmManager.
            AlarmReceiver.setAlarm(app, new Station(), time);
            assertEquals(expected.getTimeInMillis(), alarms().peekNextScheduledAlarm().triggerAtTime);
            assertEquals(expected.getTimeInMillis(), AlarmReceiver.getAlarmTime(app).getTimeInMillis());
        }
    }

    @Test
    public void bluetoothConnectionStartsTheAppWhenTheSettingIsOn() throws Exception {
        AppHost.startHost();
        Intent connected = new Intent(BluetoothDevice.ACTION_ACL_CONNECTED);
        new BluetoothReceiver().onReceive(app, connected);
        // With the preference unset, the connection broadcast starts nothing.
        assertNull(shadowOf(app).peekNextStartedActivity());

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.key_auto_start_player_through_bluetooth), true).apply();
        new BluetoothReceiver().onReceive(app, connected);
        // With the preference on, the same broadcast opens the splash screen with the auto-start
        // extra.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra(HomeActivity.EXTRA_AUTO_START, false));
        HomeActivity home = AppHost.launchUntil(started, HomeActivity.class, 20000);
        // The extra must still be on HomeActivity's intent after the splash screen hands over.
        assertTrue(home.getIntent().getBooleanExtra(HomeActivity.EXTRA_AUTO_START, false));
    }

    // ---------------------------------------------------------------------------------------

    private HomeActivity startHome() throws Exception {
        // Waits until the launcher intent leads to HomeActivity, then gives the home page time
        // before tests tap it.
        AppHost.startHost();
        HomeActivity home = AppHost.launchUntil(AppHost.launcherIntent(), HomeActivity.class, 20000);
        AppHost.idle(300);
        return home;
    }

    /**
     * The shadow of the system alarm service, where scheduled alarms are read and fired.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** Chooses the station in SearchStationsActivity, turned once, which returns it to the dialog. */
    private static void pickStation(HomeActivity home, View dialog, String station) {
        // Tapping the station label starts the search screen for a result; that request is taken
        // back from home's shadow.
        dialog.findViewById(R.id.timer_tv_select_station).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        Activity search = Robolectric.buildActivity(SearchStationsActivity.class, pick.intent).setup().recreate().get();
        AppHost.idle(100);
        // After the rebuild the container must hold exactly one child, so restoring the screen
        // does not stack a second copy of its content.
        assertEquals(1, ((ViewGroup) search.findViewById(R.id.search_fl_container)).getChildCount());
        click(search, station);
        // The search screen's result code and intent are handed to home as the answer to the same
        // request, which is how the dialog learns the station.
        shadowOf(home).receiveResult(pick.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    /** Taps the alarm menu item and returns the timer dialog's view. */
    private static View openTimer(FragmentActivity activity) {
        tap(activity.findViewById(R.id.menu_alarm));
        // The dialog is found by its fragment tag, so the menu tap must already have shown it.
        return activity.getSupportFragmentManager().findFragmentByTag("TimerDialogFragment").getView();
    }

    private static View openSleepTimer(FragmentActivity activity) {
        View dialog = openTimer(activity);
        // Both openers reuse openTimer, then switch the dialog to one of its two modes.
        tap(dialog.findViewById(R.id.timer_button_sleep_timer));
        return dialog;
    }

    private static View openWakeUp(FragmentActivity activity) {
        View dialog = openTimer(activity);
        tap(dialog.findViewById(R.id.timer_button_wake_up_alarm));
        return dialog;
    }

    private static int alarmIcon(Activity activity) {
        ActionMenuItemView item = activity.findViewById(R.id.menu_alarm);
        // The icon's source resource id is read from the shadow, so it can be compared with
        // drawable ids.
        return shadowOf(item.getItemData().getIcon()).getCreatedFromResId();
    }

    /** Waits for the stand-in player to report playing (or anything else after 5 s). */
    private static int playing(Activity activity) {
        // Polls up to 100 times with idle(50) and returns whatever state it reached, so the
        // caller's assert shows the actual state.
        for (int i = 0; i < 100 && state(activity) != PlaybackStateCompat.STATE_PLAYING; i++) {
            AppHost.idle(50);
        }
        return state(activity);
    }

    private static int state(Activity activity) {
        return MediaControllerCompat.getMediaController(activity).getPlaybackState().getState();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void tap(View view) {
        view.performClick();
        // Each tap is followed by a wait so its effects have run before the next check.
        AppHost.idle(100);
    }

    /** Taps the nearest clickable view around the text shown. */
    private static void click(Activity activity, String text) {
        View view = Ui.find(activity.getWindow().getDecorView(), text);
        // Walks up from the view showing the text to the first ancestor that takes clicks, such as
        // a list cell, and taps that.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        tap(view);
    }

}
