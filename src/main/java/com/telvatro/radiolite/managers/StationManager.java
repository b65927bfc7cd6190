/*
 * Tracks the currently playing item and drives station stepping, full-screen ad pacing and rate-us
 * prompting, keeping counters and rating state in default shared preferences. The now-playing item
 * is held in memory and seeded from the radio manager's most recent selection. Previous and next
 * either cycle through the user's favorites or walk a station list sorted by name, wrapping at
 * both ends. Rating is a small state machine stored as one string: setAppOpenCount adjusts it when
 * the stored version string differs, isShowRateUs reads it with a random draw or a saved
 * timestamp, and rateNowSelection records the user's answer.
 */
package com.telvatro.radiolite.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.telvatro.radiolite.models.Playable;
import com.telvatro.radiolite.models.Podcast;
import com.telvatro.radiolite.models.RadioRecord;
import com.telvatro.radiolite.models.Settings;
import com.telvatro.radiolite.models.Station;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

/**
 * Singleton Manager to handle station switching and also currently played Playable
 */

public class StationManager {

    /**
     * Values stored under the rate-us key. The RESET_ variants mark an earlier answer carried over
     * after a version change.
     */
    public static final String RATING_DONE = "DONE";
    private static final String RATING_DONE_RESET = "RESET_DONE";
    public static final String RATING_LATER = "LATER";
    public static final String RATING_LATER_RESET = "RESET_LATER";
    public static final String RATING_NO = "NO";
    private static final String RATING_NO_RESET = "RESET_NO";
    /**
     * Counter of station changes, shared by isTimeToShowFullScreenAd and adStationChanged; it is
     * read as 1 when unset.
     */
    protected static final String AD_COUNT_PREFERENCE_KEY = "preference_key_ad_count";

    /**
     * One hour: a session counts as timed out once this much time has passed since startTimeout.
     */
    private static final long APP_TIME_OUT = DateUtils.HOUR_IN_MILLIS;

    /**
     * RATE_NEW means a first prompt, RATE_AGAIN a prompt after a reset or a postponed retry, and
     * RATE_NO no prompt.
     */
    public enum Rating{

        RATE_NO,
        RATE_NEW,
        RATE_AGAIN
    }

    private static StationManager sStationManager;

    public static StationManager getInstance() {
        if (sStationManager == null) {
            sStationManager = new StationManager();
        }

        return sStationManager;
    }

    /**
     * Set on the first isShowRateUs call so later calls return RATE_NO; setAppOpenCount clears it.
     */
    private boolean mRateUsValue;
    /**
     * Zero until startTimeout runs, which isSessionTimedOut treats as timed out.
     */
    private long mCurrentTimeInMilliSec;
    private Playable mNowPlaying;

    private StationManager() {
    }

    /**
     * True only when radios, podcasts and the ads key are all loaded.
     */
    public boolean isInitialized() {
        return RadioManager.getInstance().getRadiosByLanguage() != null
                && PodcastManager.getInstance().getPodcastsByLanguage() != null
                && AdMobManager.getInstance().getAdsKey() != null;
    }

    public void startTimeout() {
        mCurrentTimeInMilliSec = System.currentTimeMillis();
    }

    public boolean isSessionTimedOut() {
        if (mCurrentTimeInMilliSec <= 0) {
            return true;
        }

        // Example: a session started at t and checked at t plus 3,600,000 ms gives exactly
        // APP_TIME_OUT and counts as timed out.
        long timediff = System.currentTimeMillis()-mCurrentTimeInMilliSec;

        return timediff >= APP_TIME_OUT;
    }

    public boolean isTimeToShowFullScreenAd(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        int count = pref.getInt(AD_COUNT_PREFERENCE_KEY, 1);

        // Every call either advances the counter or resets it to 1. With the default ad count of
        // 5, calls see 1, 2, 3, 4 and return false; the fifth sees 5, returns true and stores 1.
        if (count>= SettingsManager.getInstance().getSettings().getAdCount()){
            pref.edit().putInt(AD_COUNT_PREFERENCE_KEY, 1).apply();
            return true;
        }else {
            pref.edit().putInt(AD_COUNT_PREFERENCE_KEY, count+1).apply();
            return false;
        }
    }

    public void adStationChanged(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        int count = pref.getInt(AD_COUNT_PREFERENCE_KEY, 1);

        // Advances the same counter without checking it, which brings the next full-screen ad one
        // call closer.
        pref.edit().putInt(AD_COUNT_PREFERENCE_KEY, count+1).apply();
    }

    public void setAppOpenCount(Context context) {
        mRateUsValue = false;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        String storedVersion = pref.getString(PreferenceHelper.KEY_APP_RATING_VERSION, "");

        // With the same stored version string, open counting is delegated to the preference
        // helper. Otherwise DONE and NO answers become their RESET variants, any other value is
        // cleared, and the open count restarts at 1.
        if ("2.1.0".equals(storedVersion)) {
            //same version
            PreferenceHelper.setAppOpenCount(context);

        } else {
            //different version
            String value = pref.getString(PreferenceHelper.KEY_RATE_US_VALUE, "");

            if (RATING_DONE.equals(value)) {
                pref.edit().putString(PreferenceHelper.KEY_RATE_US_VALUE, RATING_DONE_RESET).apply();
            } else if (RATING_NO.equals(value)) {
                pref.edit().putString(PreferenceHelper.KEY_RATE_US_VALUE, RATING_NO_RESET).apply();
            } else {
                // Storing null removes the key, so later reads get the "" default and take the
                // first-time branch of isShowRateUs.
                pref.edit().putString(PreferenceHelper.KEY_RATE_US_VALUE, null).apply();
            }

            pref.edit().putString(PreferenceHelper.KEY_APP_RATING_VERSION, "2.1.0").apply();
            pref.edit().putLong(PreferenceHelper.KEY_APP_OPEN_COUNT, 1).apply();
        }
    }

    public Rating isShowRateUs(Context context) {
        // Allows at most one real evaluation until setAppOpenCount clears the flag.
        if (mRateUsValue) {
            return Rating.RATE_NO;
        }
        mRateUsValue = true;

        long appOpenCount = PreferenceHelper.getAppOpenCount(context);

        // No prompt is shown before seven recorded app opens.
        if (appOpenCount < 7) {
            return Rating.RATE_NO;
        }

        Settings config = SettingsManager.getInstance().getSettings();
        if (!config.isShowRateUs()) {
            return Rating.RATE_NO;
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String value = pref.getString(PreferenceHelper.KEY_RATE_US_VALUE, "");

        boolean isShow = false;
        boolean isReset = false;
        // The default threshold gives a first-time user about a 40% chance, since Math.random must
        // exceed 0.6.
        double threshold = 0.6;
        double coinToss = Math.random();

        if (RATING_DONE.equals(value)) {
            //already rated
        } else if (RATING_NO.equals(value)) {
            //already said no
        } else if (RATING_DONE_RESET.equals(value)) {
            // After a version change, earlier raters are asked again with about a 10% chance;
            // earlier refusers, in the next branch, with about 25%.
            threshold = 0.9;
            isReset = true;
            isShow = coinToss > threshold;
        } else if (RATING_NO_RESET.equals(value)) {
            threshold = 0.75;
            isReset = true;
            isShow = (coinToss > threshold);

        } else if (!TextUtils.isEmpty(value)) {

            boolean isRetry = false;

            // A postponed value is a millisecond timestamp, optionally followed by RESET_LATER.
            // Stripping the suffix leaves the number, so "1000RESET_LATER" parses as 1000 with
            // isRetry set.
            if (value.contains(RATING_LATER_RESET)) {
                value = value.replace(RATING_LATER_RESET, "");
                isRetry = true;
            }

            Calendar savedTime = new GregorianCalendar();
            savedTime.setTimeInMillis(Long.parseLong(value));

            // A retry waits six days from the saved time; a first postponement waits three.
            savedTime.add(Calendar.DATE, isRetry ? 6 : 3);

            Calendar today = new GregorianCalendar();
            boolean isTime = today.after(savedTime);

            // A due retry gives RATE_AGAIN, a due first postponement gives RATE_NEW, and otherwise
            // RATE_NO; this path uses no random draw.
            return isTime ? isRetry ? Rating.RATE_AGAIN : Rating.RATE_NEW : Rating.RATE_NO;
        } else {
            isShow = coinToss > threshold;
        }

        if (isShow) {
            return isReset ? Rating.RATE_AGAIN : Rating.RATE_NEW;
        } else {
            return Rating.RATE_NO;
        }
    }

    public void rateNowSelection(Context context, String value) {
        // LATER and RESET_LATER are turned into the current time, with RESET_LATER kept as a
        // suffix so isShowRateUs can recognise a retry. Other values are stored as passed.
        if (RATING_LATER.equals(value)) {
            value = String.valueOf(System.currentTimeMillis());
        } else if (RATING_LATER_RESET.equals(value)) {
            value = System.currentTimeMillis() + RATING_LATER_RESET;
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putString(PreferenceHelper.KEY_RATE_US_VALUE, value).apply();
    }

    /**
     * Dropping the singleton also drops now-playing, the rate-us flag and the session start; the
     * next getInstance builds a fresh instance.
     */
    public void clearInstance() {
        sStationManager = null;
    }

    /**
     * This returns the playable which is currently playing in the app
     */
    @Nullable
    public Playable getNowPlaying(Context context) {
        // Falls back to the most recently selected radio when nothing is set. A null result is
        // tried again on the next call.
        if (mNowPlaying == null) {
            mNowPlaying = RadioManager.getInstance().getNowPlaying(context);
        }

        return mNowPlaying;
    }

    /**
     * This returns current playable's previous station among user favorites if {@link #isPlayFavoritesOnNextSelection(Context)} returns true.
     * If the user has at most one favorite, or favorites are not used, the alphabetically previous station is returned:
     * from the now playing station's language if it is a station, otherwise from across all languages.
     */
    @Nullable
    public Station getPreviousStation(Context context) {
        Playable nowPlaying = getNowPlaying(context);

        if (isPlayFavoritesOnNextSelection(context)) {

            List<Station> favorites = RadioManager.getInstance().getAllFavoritesToDisplay(context);

            if (favorites.size() <= 1) {
                return getPreviousStationToNowPlaying(context);

            } else {

                // A non-station playable, or a station not among the favorites, starts from index
                // 0, so previous wraps to the last favorite. indexOf relies on Station.equals.
                int currentStationIndex = nowPlaying instanceof Station ? favorites.indexOf(nowPlaying) : 0;
                currentStationIndex = currentStationIndex >= 0 ? currentStationIndex : 0;

                int previousStation;
                if (currentStationIndex == 0) {
                    // Example with 3 favorites: index 0 goes to 2, and index 2 goes to 1.
                    previousStation = favorites.size() - 1;
                } else {
                    previousStation = currentStationIndex - 1;
                }

                return favorites.get(previousStation);
            }
        } else {
            return getPreviousStationToNowPlaying(context);
        }
    }

    @Nullable
    private Station getPreviousStationToNowPlaying(Context context) {
        Playable nowPlaying = getNowPlaying(context);

        Map<String, List<Station>> stationMap = RadioManager.getInstance().getRadiosByLanguage();

        if (stationMap == null || stationMap.isEmpty()) {
            return null;
        }

        List<Station> stations;

        if (nowPlaying instanceof Station) {
            // Copies the list for the playing station's language, so sorting does not reorder the
            // catalogue's own list. That language key must be present in the map.
            stations = new ArrayList<>(stationMap.get(((Station) nowPlaying).getLanguage()));
        } else {
            stations = new ArrayList<>(RadioManager.getInstance().getAllRadios());
        }

        // Sorts by name with String.compareTo, which is case-sensitive, so uppercase initials sort
        // before lowercase ones.
        Collections.sort(stations, new Comparator<Station>() {
            @Override
            public int compare(Station station1, Station station2) {
                return station1.getName().compareTo(station2.getName());
            }
        });

        // Example: with names sorted A, B, C and B playing, the index is 1 and previous is A; with
        // A playing, it wraps to C.
        int currentStationIndex = nowPlaying instanceof Station ? stations.indexOf(nowPlaying) : 0;
        currentStationIndex = currentStationIndex >= 0 ? currentStationIndex : 0;

        int previousStation;
        if (currentStationIndex == 0) {
            previousStation = stations.size() - 1;
        } else {
            previousStation = currentStationIndex - 1;
        }

        return stations.get(previousStation);

    }

    /**
     * This returns current playable's next station among user favorites if {@link #isPlayFavoritesOnNextSelection(Context)} returns true.
     * If the user has at most one favorite, or favorites are not used, the alphabetically next station is returned:
     * from the now playing station's language if it is a station, otherwise from across all languages.
     */
    @Nullable
    public Station getNextStation(Context context) {
        Playable nowPlaying = getNowPlaying(context);

        if (isPlayFavoritesOnNextSelection(context)) {

            List<Station> favorites = RadioManager.getInstance().getAllFavoritesToDisplay(context);

            if (favorites.size() <= 1) {
                return getNextStationToNowPlaying(context);

            } else {
                // The last favorite wraps to index 0. A non-station playable counts as index 0, so
                // the second favorite is returned.
                int currentStationIndex = nowPlaying instanceof Station ? favorites.indexOf(nowPlaying) : 0;
                currentStationIndex = currentStationIndex >= 0 ? currentStationIndex : 0;

                int nextStation;
                if (currentStationIndex == favorites.size() - 1) {
                    nextStation = 0;
                } else {
                    nextStation = currentStationIndex + 1;
                }

                return favorites.get(nextStation);
            }
        } else {
            return getNextStationToNowPlaying(context);
        }
    }

    @Nullable
    private Station getNextStationToNowPlaying(Context context) {
        Playable nowPlaying = getNowPlaying(context);

        Map<String, List<Station>> stationMap = RadioManager.getInstance().getRadiosByLanguage();

        if (stationMap == null || stationMap.isEmpty()) {
            return null;
        }

        List<Station> stations;

        if (nowPlaying instanceof Station) {
            stations = new ArrayList<>(stationMap.get(((Station) nowPlaying).getLanguage()));
        } else {
            stations = new ArrayList<>(RadioManager.getInstance().getAllRadios());
        }

        Collections.sort(stations, new Comparator<Station>() {
            @Override
            public int compare(Station station1, Station station2) {
                return station1.getName().compareTo(station2.getName());
            }
        });

        int currentStationIndex = nowPlaying instanceof Station ? stations.indexOf(nowPlaying) : 0;
        currentStationIndex = currentStationIndex >= 0 ? currentStationIndex : 0;

        int nextStation;
        // Example: with names sorted A, B, C and C playing, next wraps to A. A station missing
        // from the list counts as index 0 and yields B.
        if (currentStationIndex == stations.size() - 1) {
            nextStation = 0;
        } else {
            nextStation = currentStationIndex + 1;
        }

        return stations.get(nextStation);
    }

    /**
     * This is the temporarily selected playable in the UI, without updating the recently selected radio list.
     * @param now NonNull, should not pass null
     */
    public void setTemporaryPlayableSelected(@NonNull Playable now) {
        // setSelectedPlayable compares by identity, so a later call to it with this same object
        // returns early without touching the recent list.
        mNowPlaying = now;
    }

    /**
     * This is the actual selected playable in the UI.
     * NOTE:
     * - Sets the passed playable if not already set.
     * - Updates the recently selected radio list
     * @param now NonNull, should not pass null
     */
    public void setSelectedPlayable(Context context, @NonNull Playable now) {
        // This is an identity check, not equals: a different object equal to the current one is
        // still recorded.
        if (mNowPlaying == now) {
            return;
        }

        mNowPlaying = now;

        // Only stations go to the recent list; other playables are kept only in memory.
        if (mNowPlaying instanceof Station) {
            RadioManager.getInstance().setRecentlySelectedRadios(context, (Station) mNowPlaying);
        }
    }

    public boolean isNowPlayingAPodcastStream() {
        return mNowPlaying instanceof Podcast;
    }

    public boolean isNowPlayingARecordedStream() {
        return mNowPlaying instanceof RadioRecord;
    }

    public boolean isPlayFavoritesOnNextSelection(Context context) {

        // Defaults to false, so stepping uses the sorted station list until the user opts in.
        return PreferenceManager
                .getDefaultSharedPreferences(context)
                .getBoolean(PreferenceHelper.KEY_NEXT_VALUE, false);
    }

    public void setPlayNextSelectionAsFavorites(Context context, boolean isFavorite) {
        PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(PreferenceHelper.KEY_NEXT_VALUE, isFavorite)
                .apply();
    }

    public boolean canShowNextSelectionConfigDialog(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns true only when the dialog was never marked as shown, and marks it in the same
        // call, so later calls return false.
        boolean isAlreadyShown = preferences.getBoolean(PreferenceHelper.KEY_NEXT_DIALOG_VALUE, false);

        if (!isAlreadyShown) {
            preferences.edit().putBoolean(PreferenceHelper.KEY_NEXT_DIALOG_VALUE, true).apply();
            return true;
        } else {
            return false;
        }
    }

}
