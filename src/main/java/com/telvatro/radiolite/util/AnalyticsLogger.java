/*
 * Turns user actions and failure points across the app into named Firebase Analytics events
 * through static methods, so callers never build event names or bundles themselves. Each method
 * fetches the shared FirebaseAnalytics instance for the given Context and then logs exactly one
 * event. The exceptions are setPlayerType, which writes a user property instead, and the two
 * search methods, which return early on empty input. No state is kept in the class between calls,
 * only string constants. Most events carry no parameters. The news, search and selection methods
 * attach a single string parameter in a Bundle. Several methods pick one of two, three or four
 * fixed names from boolean or int arguments.
 */
package com.telvatro.radiolite.util;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * All members are static, so the class is used without creating an instance, and the only thing
 * calls share is the Firebase instance that getInstance hands back.
 */
public class AnalyticsLogger {
    /**
     * Each primary rate-us name here has a twin ending in _sec. The isPrimary flag of the rate-us
     * methods chooses between them, so the two prompts are counted as separate events.
     */
    private static final String LIKE_YOUR_APP_NO = "rate_us_like_your_app_no";
    private static final String SECONDARY_LIKE_YOUR_APP_NO = "rate_us_like_your_app_no_sec";

    private static final String RATE_US_RATE_NOW = "rate_us_rate_now";
    private static final String SECONDARY_RATE_US_RATE_NOW = "rate_us_rate_now_sec";

    private static final String RATE_US_MAYBE_LATER = "rate_us_maybe_later";
    private static final String SECONDARY_RATE_US_MAYBE_LATER = "rate_us_maybe_later_sec";

    /**
     * These two view names carry the primary or secondary marker in the middle rather than as a
     * _sec suffix, so a filter on _sec alone will not catch the secondary view.
     */
    private static final String RATE_US_PRIMARY_VIEW = "rate_us_primary_view";
    private static final String RATE_US_SECONDARY_VIEW = "rate_us_secondary_view";

    /**
     * Prefix for logPlayStoreSelected. The trailing underscore separates it from the caller's
     * name: passing radio_fragment gives play_store_radio_fragment.
     */
    private static final String PLAY_STORE_ = "play_store_";
    /**
     * Public, unlike the event names, so other classes can reuse these strings, for example as the
     * name given to logPlayStoreSelected.
     */
    public static final String ARTICLES_FRAGMENT = "articles_fragment";
    public static final String NEWS_FRAGMENT = "news_fragment";
    public static final String PODCAST_FRAGMENT = "podcast_fragment";
    public static final String RADIO_FRAGMENT = "radio_fragment";

    /**
     * Passing a null Bundle to logEvent sends the event with no parameters. The wake-up alarm has
     * its own pair of names, so the two alarm kinds are counted apart.
     */
    public static void logEventAlarmSet(@NonNull Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(ALARM_SET, null);
    }

    /**
     * Declared after the method that reads it. This is legal because a method body reads a static
     * final field only when it runs, and by then the class is initialized.
     */
    private static final String ALARM_SET = "alarm_set";

    public static void logEventAlarmCancelled(@NonNull Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(ALARM_CANCELLED, null);
    }

    private static final String ALARM_CANCELLED = "alarm_cancelled";

    /**
     * Wake-up names add the suffix _wake_up to the alarm_set and alarm_cancelled stems. A prefix
     * match on alarm_set therefore covers both alarm kinds.
     */
    public static void logEventWakeUpAlarmSet(@NonNull Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(WAKE_UP_ALARM_SET, null);
    }

    private static final String WAKE_UP_ALARM_SET = "alarm_set_wake_up";

    public static void logEventWakeUpAlarmCancelled(@NonNull Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(WAKE_UP_ALARM_CANCELLED, null);
    }

    private static final String WAKE_UP_ALARM_CANCELLED = "alarm_cancelled_wake_up";

    /**
     * The event name is built at call time from the prefix and name, so every distinct name
     * becomes a separate event type. name is used exactly as given, with no trimming or check.
     */
    public static void logPlayStoreSelected(@NonNull Context context, @NonNull String name) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(PLAY_STORE_ + name, null);
    }

    /**
     * isPrimary true logs rate_us_like_your_app_no; false logs the twin ending in _sec.
     */
    public static void logEventLikeYourAppNo(@NonNull Context context, boolean isPrimary) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        if (isPrimary) {
            mFirebaseAnalytics.logEvent(LIKE_YOUR_APP_NO, null);
        } else {
            mFirebaseAnalytics.logEvent(SECONDARY_LIKE_YOUR_APP_NO, null);
        }
    }

    /**
     * Two flags select one of four names. isPrimary picks the plain or _sec set, and isRateNow
     * picks rate now or maybe later within it. For example, isRateNow false with isPrimary true
     * logs rate_us_maybe_later.
     */
    public static void logEventRateUs(@NonNull Context context, boolean isRateNow, boolean isPrimary) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        if (isPrimary) {
            mFirebaseAnalytics.logEvent(isRateNow ? RATE_US_RATE_NOW : RATE_US_MAYBE_LATER, null);
        } else {
            mFirebaseAnalytics.logEvent(isRateNow ? SECONDARY_RATE_US_RATE_NOW : SECONDARY_RATE_US_MAYBE_LATER, null);
        }
    }

    /**
     * Only isPrimary matters here: true logs rate_us_primary_view and false logs
     * rate_us_secondary_view.
     */
    public static void logEventRateUsView(@NonNull Context context, boolean isPrimary) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(isPrimary ? RATE_US_PRIMARY_VIEW : RATE_US_SECONDARY_VIEW, null);
    }

    /**
     * The mini player has two events, one for its body and one for its play/stop control, so each
     * is counted separately.
     */
    public static void logEventMiniPlayerBodyClicked(@NonNull Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(MINI_PLAYER_BODY, null);
    }

    private static final String MINI_PLAYER_BODY = "mini_player_body";

    public static void logEventMiniPlayerPlayStopClicked(@NonNull Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(MINI_PLAYER_PLAY_STOP, null);
    }

    private static final String MINI_PLAYER_PLAY_STOP = "mini_player_play_stop";

    /**
     * Sends news_source with one string parameter under the key source. A fresh Bundle is built on
     * every call, so nothing carries over between calls.
     */
    public static void logEventNewsSourceSelected(@NonNull Context context, @NonNull String source) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString(SOURCE, source);
        mFirebaseAnalytics.logEvent(NEWS_SOURCE, bundle);
    }

    private static final String NEWS_SOURCE = "news_source";

    /**
     * Same shape as logEventNewsSourceSelected, but the event is news_category and the parameter
     * key is category.
     */
    public static void logEventNewsCategorySelected(@NonNull Context context, @NonNull String category) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString(CATEGORY, category);
        mFirebaseAnalytics.logEvent(NEWS_CATEGORY, bundle);
    }

    private static final String CATEGORY = "category";
    private static final String SOURCE = "source";
    private static final String NEWS_CATEGORY = "news_category";

    /**
     * The title travels under the category parameter key, the same key
     * logEventNewsCategorySelected uses, while the event name is news_selected.
     */
    public static void logEventNewsSelected(@NonNull Context context, @NonNull String title) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString(CATEGORY, title);
        mFirebaseAnalytics.logEvent(NEWS_SELECTED, bundle);
    }

    /**
     * Takes no article detail, unlike logEventNewsSelected, so news_article_selected records only
     * how often it is called.
     */
    public static void logEventArticlesSelected(@NonNull Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(NEWS_ARTICLES_SELECTED, null);
    }

    private static final String NEWS_ARTICLES_SELECTED = "news_article_selected";
    private static final String NEWS_SELECTED = "news_selected";

    public static void logEventDayToday(@NonNull Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(NEWS_DAY_TODAY_REFRESH, null);
    }

    private static final String NEWS_DAY_TODAY_REFRESH = "news_day_today_refresh";

    /**
     * news_load_failure and news_load_main_failure are two separate names, so the two failure
     * paths can be told apart in reports.
     */
    public static void logEventNewsLoadFailure(@NonNull Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(NEWS_LOAD_FAILURE, null);
    }

    private static final String NEWS_LOAD_FAILURE = "news_load_failure";

    public static void logEventNewsLoadMainFailed(@NonNull Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(NEWS_LOAD_MAIN_FAILURE, null);
    }

    private static final String NEWS_LOAD_MAIN_FAILURE = "news_load_main_failure";

    /**
     * The splash group gives every name a splash_ prefix: retry, config load failure, remote
     * config failure, and the update or update-later choice.
     */
    public static void logEventSplashRetry(@NonNull Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(SPLASH_RETRY, null);
    }

    private static final String SPLASH_RETRY = "splash_retry";

    public static void logEventConfigLoadFailed(@NonNull Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(SPLASH_CONFIG_LOAD_FAILED, null);
    }

    private static final String SPLASH_CONFIG_LOAD_FAILED = "splash_config_load_failed";

    public static void logEventRemoteConfigFailed(@NonNull Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(SPLASH_REMOTE_CONFIG_FAILED, null);
    }

    private static final String SPLASH_REMOTE_CONFIG_FAILED = "splash_remote_config_failed";

    /**
     * Update and update-later are two events rather than one event with a parameter, so each
     * choice shows as its own event count.
     */
    public static void logEventUpdateAppClicked(@NonNull Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(SPLASH_APP_UPDATE_SELECTED, null);
    }

    private static final String SPLASH_APP_UPDATE_SELECTED = "splash_app_update_selected";

    public static void logEventUpdateAppLaterClicked(@NonNull Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(SPLASH_APP_UPDATE_LATER_SELECTED, null);
    }

    private static final String SPLASH_APP_UPDATE_LATER_SELECTED = "splash_app_update_later_selected";

    /**
     * Each settings handler from here on logs one fixed settings_ name with no parameters, one
     * event per option.
     */
    public static void logEventClearApplication(@NonNull Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(SETTINGS_CLEAR_APPLICATION, null);
    }

    private static final String SETTINGS_CLEAR_APPLICATION = "settings_clear_application";

    public static void logEventEmail(@NonNull Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(SETTINGS_EMAIL, null);
    }

    private static final String SETTINGS_EMAIL = "settings_email";

    /**
     * Overload of the three-argument logEventRateUs. This one logs settings_rate_us, not any
     * rate-us dialog name, and the argument count decides which overload runs.
     */
    public static void logEventRateUs(@NonNull Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(SETTINGS_RATE_US, null);
    }

    private static final String SETTINGS_RATE_US = "settings_rate_us";

    public static void logEventAutoStart(@NonNull Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(SETTINGS_AUTO_START, null);
    }

    private static final String SETTINGS_AUTO_START = "settings_auto_start";

    public static void logEventAutoBluetoothStart(@NonNull Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(SETTINGS_AUTO_BLUETOOTH_START, null);
    }

    private static final String SETTINGS_AUTO_BLUETOOTH_START = "settings_auto_bluetooth_start";

    public static void logEventPauseDucking(@NonNull Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(SETTINGS_PAUSE_DUCKING, null);
    }

    private static final String SETTINGS_PAUSE_DUCKING = "settings_pause_ducking";

    public static void logEventLegal(@NonNull Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(SETTINGS_LEGAL, null);
    }

    private static final String SETTINGS_LEGAL = "settings_legal";

    public static void logEventPrivacy(@NonNull Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(SETTINGS_PRIVACY, null);
    }

    private static final String SETTINGS_PRIVACY = "settings_privacy";

    public static void logEventDisclaimer(@NonNull Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(SETTINGS_DISCLAIMER, null);
    }

    private static final String SETTINGS_DISCLAIMER = "settings_disclaimer";

    /**
     * Bulk-clear has two separate events: settings_podcast_all_cleared for podcasts and
     * settings_recorded_all_cleared for recorded files.
     */
    public static void logEventClearAllDownloadedPodcast(@NonNull Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(SETTINGS_PODCAST_ALL_CLEARED, null);
    }

    private static final String SETTINGS_PODCAST_ALL_CLEARED = "settings_podcast_all_cleared";

    public static void logEventClearAllRecordedFiles(@NonNull Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(SETTINGS_RECORDED_ALL_CLEARED, null);
    }

    private static final String SETTINGS_RECORDED_ALL_CLEARED = "settings_recorded_all_cleared";

    public static void logEventFeedback(@NonNull Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(SETTINGS_FEEDBACK, null);
    }

    private static final String SETTINGS_FEEDBACK = "settings_feedback";

    public static void logEventSettingsRewardedVideo(@NonNull Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(SETTINGS_REWARDED_VIDEO, null);
    }

    private static final String SETTINGS_REWARDED_VIDEO = "settings_rewarded_video";

    public static void logEventSettingsShareOption(@NonNull Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(SETTINGS_SHARE_APP, null);
    }

    private static final String SETTINGS_SHARE_APP = "settings_share_app";

    /**
     * TextUtils.isEmpty is true for null as well as for a zero-length string, so both return
     * before any event is logged. A string of only spaces is not empty and is logged as it stands.
     */
    public static void logEventStationSearch(@NonNull Context context, String searchWord) {
        if (TextUtils.isEmpty(searchWord))
            return;

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString(SEARCH_WORD, searchWord);
        mFirebaseAnalytics.logEvent(STATION_SEARCH, bundle);
    }

    /**
     * Station and podcast searches share the search_word parameter key and differ only by event
     * name.
     */
    private static final String STATION_SEARCH = "search_station";
    private static final String SEARCH_WORD = "search_word";

    /**
     * Same empty check and parameter key as logEventStationSearch, logged as search_podcast.
     */
    public static void logEventPodcastSearch(@NonNull Context context, String searchWord) {
        if (TextUtils.isEmpty(searchWord))
            return;

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString(SEARCH_WORD, searchWord);
        mFirebaseAnalytics.logEvent(PODCAST_SEARCH, bundle);
    }

    private static final String PODCAST_SEARCH = "search_podcast";

    /**
     * See-all for radios and for podcasts are separate parameterless names, see_all_radios and
     * see_all_podcast.
     */
    public static void logEventStationSeeAllSelected(@NonNull Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(SEE_ALL_RADIOS, null);
    }

    private static final String SEE_ALL_RADIOS = "see_all_radios";

    /**
     * The code string goes under the code parameter key. Radio, podcast and podcast group
     * selections all use that same key and differ only by event name.
     */
    public static void logEventRadioSelected(@NonNull Context context, String code) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString(CODE, code);
        mFirebaseAnalytics.logEvent(RADIO_SELECTED, bundle);
    }

    private static final String RADIO_SELECTED = "radio_selected";
    private static final String CODE = "code";

    public static void logEventPodcastSeeAllSelected(@NonNull Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(SEE_ALL_PODCAST, null);
    }

    private static final String SEE_ALL_PODCAST = "see_all_podcast";

    public static void logEventPodcastSelected(@NonNull Context context, String code) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString(CODE, code);
        mFirebaseAnalytics.logEvent(PODCAST_SELECTED, bundle);
    }

    public static void logEventPodcastGroupSelected(@NonNull Context context, String code) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString(CODE, code);
        mFirebaseAnalytics.logEvent(PODCAST_GROUP_SELECTED, bundle);
    }

    private static final String PODCAST_SELECTED = "podcast_selected";
    private static final String PODCAST_GROUP_SELECTED = "podcast_group_selected";

    /**
     * The favorite events for stations and for Mp3 take no argument, so only the call itself is
     * counted, not the favorite state that results.
     */
    public static void logEventStationFavoriteSetTo(@NonNull Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(RADIO_STATION_FAVORITE, null);
    }

    private static final String RADIO_STATION_FAVORITE = "radio_station_favorite";

    /**
     * Next and previous log radio_play_next and radio_play_previous. A next that comes through
     * logEventStationNextFromExternal has its own name, radio_next_from_external.
     */
    public static void logEventPlayNextStation(@NonNull Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(RADIO_PLAY_NEXT, null);
    }

    private static final String RADIO_PLAY_NEXT = "radio_play_next";

    public static void logEventPlayPreviousStation(@NonNull Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(RADIO_PLAY_PREVIOUS, null);
    }

    private static final String RADIO_PLAY_PREVIOUS = "radio_play_previous";

    public static void logEventTapToGoLive(@NonNull Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(RADIO_TAP_TO_GO_LIVE, null);
    }

    private static final String RADIO_TAP_TO_GO_LIVE = "radio_tap_to_go_live";

    /**
     * Main and secondary player controls are counted under two radio_ names. The Mp3 main control
     * logs podcast_main_control instead.
     */
    public static void logEventPlayerMainControl(@NonNull Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(RADIO_MAIN_CONTROL, null);
    }

    private static final String RADIO_MAIN_CONTROL = "radio_main_control";

    public static void logEventPlayerSecondaryControl(@NonNull Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(RADIO_SECONDARY_CONTROL, null);
    }

    private static final String RADIO_SECONDARY_CONTROL = "radio_secondary_control";

    /**
     * The Mp3 methods log podcast_ names, so method names and event names use different wording
     * for the same thing.
     */
    public static void logEventMp3FavoriteSetTo(@NonNull Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(PODCAST_STATION_FAVORITE, null);
    }

    private static final String PODCAST_STATION_FAVORITE = "podcast_station_favorite";

    public static void logEventMp3MainControl(@NonNull Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(PODCAST_MAIN_CONTROL, null);
    }

    private static final String PODCAST_MAIN_CONTROL = "podcast_main_control";

    public static void logEventStationNextFromExternal(@NonNull Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(RADIO_NEXT_FROM_EXTERNAL, null);
    }

    private static final String RADIO_NEXT_FROM_EXTERNAL = "radio_next_from_external";

    /**
     * The recording names share the record_ prefix: record_start, record_view_files and
     * record_view_dialog.
     */
    public static void logEventStartRecording(@NonNull Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(START_RECORDING, null);
    }

    private static final String START_RECORDING = "record_start";

    public static void logEventViewRecordedFiles(@NonNull Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(VIEW_RECORDED_FILES, null);
    }

    private static final String VIEW_RECORDED_FILES = "record_view_files";

    public static void logEventViewRecorded(@NonNull Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(VIEW_RECORDED_DIALOG, null);
    }

    private static final String VIEW_RECORDED_DIALOG = "record_view_dialog";

    /**
     * The three podcast storage events, for no space, download and delete, all carry the podcast_
     * prefix and no parameters.
     */
    public static void logEventNoStorageToDownload(@NonNull Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(NO_STORAGE_SPACE_TO_DOWNLOAD, null);
    }

    private static final String NO_STORAGE_SPACE_TO_DOWNLOAD = "podcast_no_storage_to_download";

    public static void logEventDownloadPodcast(@NonNull Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(DOWNLOAD_PODCAST, null);
    }

    private static final String DOWNLOAD_PODCAST = "podcast_download";

    public static void logEventDeletePodcast(@NonNull Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(DELETE_PODCAST, null);
    }

    private static final String DELETE_PODCAST = "podcast_delete";

    /**
     * player_error and total_player_failure are distinct events. The constant PLAYER_FAILURE holds
     * the longer name, total_player_failure.
     */
    public static void logEventPlayError(@NonNull Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(PLAYER_ERROR, null);
    }

    private static final String PLAYER_ERROR = "player_error";

    public static void logEventPlayerFailure(@NonNull Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(PLAYER_FAILURE, null);
    }

    private static final String PLAYER_FAILURE = "total_player_failure";

    /**
     * Maps the failure count onto three fixed names: 1 gives ads_failure_exception_1, and 2 gives
     * ads_failure_exception_2. Any other value, including 0, negatives and 3 or more, falls into
     * ads_failure_exception_3; for example, failures 7 logs ads_failure_exception_3. The count
     * itself is not sent as a parameter.
     */
    public static void logEventAdsLoadError(@NonNull Context context, int failures) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        String key;
        if (failures == 1)
            key = ADS_LOAD_FAILURE_1;
        else if (failures == 2)
            key = ADS_LOAD_FAILURE_2;
        else {
            key = ADS_LOAD_FAILURE_3;
        }
        mFirebaseAnalytics.logEvent(key, null);
    }

    private static final String ADS_LOAD_FAILURE_1 = "ads_failure_exception_1";
    private static final String ADS_LOAD_FAILURE_2 = "ads_failure_exception_2";
    private static final String ADS_LOAD_FAILURE_3 = "ads_failure_exception_3";

    /**
     * cast_connected is logged as a single event, while the kind of player in use is recorded
     * through setPlayerType instead.
     */
    public static void logEventCastConnected(@NonNull Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(CAST_CONNECTED, null);
    }

    private static final String CAST_CONNECTED = "cast_connected";

    /**
     * Writes the player_type user property rather than an event: cast when isCast is true,
     * otherwise exo_player. A user property stays set and is attached to later events until the
     * next call overwrites it.
     */
    public static void setPlayerType(@NonNull Context context, boolean isCast) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.setUserProperty(PLAYER_TYPE, isCast ? CAST : EXO_PLAYER);
    }

    private static final String PLAYER_TYPE = "player_type";
    private static final String EXO_PLAYER = "exo_player";
    private static final String CAST = "cast";
}
