/*
 * A one-shot wake-up alarm for a chosen station. setAlarm stores the station as Gson JSON and the
 * trigger time in the default preferences, then schedules a broadcast back to this receiver. The
 * stored time key is what marks an alarm as existing, and getAlarmTime and getAlarmStation read
 * the two keys back. When the alarm fires, onReceive reads the station, clears both keys, makes
 * the station the selected one and launches the splash screen with auto-start. cancelAlarm clears
 * the keys and also cancels the scheduled broadcast, which it can find because getPendingIntent
 * builds the same intent and request code each time.
 */
package com.telvatro.radiolite.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.telvatro.radiolite.activities.HomeActivity;
import com.telvatro.radiolite.activities.SplashScreenActivity;
import com.telvatro.radiolite.managers.RadioManager;
import com.telvatro.radiolite.managers.StationManager;
import com.telvatro.radiolite.models.Station;
import com.telvatro.radiolite.util.LogUtil;
import com.google.gson.Gson;

import java.util.Calendar;

/**
 * The wake-up alarm: keeps the chosen station and time in the default preferences, schedules
 * itself with the AlarmManager, and when it fires starts the app, which plays that station.
 */
public class AlarmReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = AlarmReceiver.class.getSimpleName();

    private static final String KEY_ALARM_STATION = "key_alarm_station";
    private static final String KEY_ALARM_TIME = "key_alarm_time";
    /**
     * setAlarm and cancelAlarm rely on this shared request code and the same intent to target one
     * PendingIntent.
     */
    private static final int ALARM_REQUEST_CODE = 1451;

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d(LOG_TAG, "onReceive - wake-up alarm");
        // The station must be read before clearAlarm removes its key; after that, isAlarmExists
        // reports false.
        Station station = getAlarmStation(context);
        clearAlarm(context);
        // With no stored station, the alarm is already cleared and nothing is launched.
        if (station == null) {
            return;
        }

        // The station becomes the last selected one, which Home plays on start.
        RadioManager.getInstance().setRecentlySelectedRadios(context, station);
        // A running app may still hold another now-playing item.
        StationManager.getInstance().setTemporaryPlayableSelected(station);

        Intent splashIntent = new Intent(context, SplashScreenActivity.class);
        // A receiver context is not an activity, so NEW_TASK is required; CLEAR_TASK makes the
        // splash screen start a fresh task.
        splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        splashIntent.putExtra(HomeActivity.EXTRA_AUTO_START, true);
        context.startActivity(splashIntent);
    }

    /**
     * Schedules the alarm at the calendar's time; a time already past today means tomorrow.
     */
    public static void setAlarm(Context context, Station station, Calendar calendar) {
        // The caller's calendar is changed in place. For example, an alarm for 07:00 set at 08:00
        // moves to 07:00 the next day, and a time equal to now also moves by one day.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        long time = calendar.getTimeInMillis();

        // The adjusted time is what gets stored, so getAlarmTime returns the time that was
        // actually scheduled.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(KEY_ALARM_STATION, new Gson().toJson(station))
                .putLong(KEY_ALARM_TIME, time)
                .apply();

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = getPendingIntent(context);
        // From KitKat on, set may deliver the alarm late, so setExact is used to fire at the exact
        // time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }
    }

    public static boolean isAlarmExists(Context context) {
        // Only the time key is checked; the station key is written and removed together with it.
        return PreferenceManager.getDefaultSharedPreferences(context).contains(KEY_ALARM_TIME);
    }

    /**
     * The alarm time, or null when no alarm is set.
     */
    @Nullable
    public static Calendar getAlarmTime(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (!prefs.contains(KEY_ALARM_TIME)) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        // The default 0 is never used, because the key was checked above.
        calendar.setTimeInMillis(prefs.getLong(KEY_ALARM_TIME, 0L));
        return calendar;
    }

    /**
     * The alarm station, or null when no alarm is set.
     */
    @Nullable
    public static Station getAlarmStation(Context context) {
        String stationJSON = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_ALARM_STATION, "");
        // A missing key gives the default "", which means no alarm.
        if (TextUtils.isEmpty(stationJSON)) {
            return null;
        }
        return new Gson().fromJson(stationJSON, Station.class);
    }

    public static void cancelAlarm(Context context) {
        clearAlarm(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getPendingIntent(context));
    }

    /**
     * Only the stored keys are removed; any scheduled broadcast stays, which is all onReceive
     * needs once the alarm has fired.
     */
    private static void clearAlarm(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .remove(KEY_ALARM_STATION)
                .remove(KEY_ALARM_TIME)
                .apply();
    }

    private static PendingIntent getPendingIntent(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        // With FLAG_UPDATE_CURRENT, every call yields the same PendingIntent, so scheduling again
        // replaces the earlier alarm.
        return PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
